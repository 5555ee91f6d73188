/*
 * A custom view that draws a colour-wheel image resource scaled to the view's width and reports
 * the pixel colour under the user's finger to a registered listener. init reads only the image's
 * dimensions, so onMeasure can size the view from them before any pixels are decoded. onDraw
 * decodes and scales the full image once, caches it and sizes the destination rectangle to it.
 * onTouchEvent samples that cached bitmap, so touch handling relies on onDraw having run first,
 * since the cache is null until then.
 */
package com.galderio.wifi.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.galderio.R;

public class ColorPickerView extends View {

    private static final String TAG = ColorPickerView.class.getSimpleName();

    /**
     * Receives each sampled colour; while it is null, touches are still processed but nothing is
     * reported.
     */
    private OnUpdateColorListener onUpdateColorListener;

    /**
     * Set by onMeasure and both zero until then; onDraw uses mTotalWidth as the target width when
     * scaling the image.
     */
    private int mTotalWidth = 0;
    private int mTotalHeight = 0;

    private Paint mPaint;

    private Rect mDestRect;

    /**
     * Scaled image cached on first draw and drawn at the view's top-left, so a touch point maps
     * directly to a pixel of this bitmap.
     */
    private Bitmap mBackgroundBitmap1;

    /**
     * After init this holds only the image's outWidth and outHeight, which onMeasure reads for its
     * wrap and unspecified cases.
     */
    private BitmapFactory.Options options;

    public void setOnUpdateColorListener(OnUpdateColorListener onUpdateColorListener) {
        this.onUpdateColorListener = onUpdateColorListener;
    }

    public ColorPickerView(Context context) {
        super(context);
        init();
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        //创建画笔
        mPaint = new Paint();
        //打开抗锯齿
        mPaint.setAntiAlias(true);
        //准备绘制目标区域
        mDestRect = new Rect();

        options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeResource fills in the dimensions without allocating
        // any pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.mipmap.colorpan, options);//此时返回的bitmap为null
        Log.e(TAG, "options.outWidth = " + options.outWidth + ", options.outHeight = " + options.outHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //  widthMeasureSpec MyView中传过来的宽测量值(由父布局计算出来的)
        int width_mode = MeasureSpec.getMode(widthMeasureSpec);     //widthMeasureSpec的模式（精确、至多、未知）
        int width_specValue = MeasureSpec.getSize(widthMeasureSpec);//widthMeasureSpec的解析数值

        Log.e("onMeasure", "width_mode: " + width_mode + "width_specValue: " + width_specValue);

        switch (width_mode) {
            case MeasureSpec.EXACTLY:    //精确模式（即xml布局中的 match_parents 和 精确值，比如100dp）
                mTotalWidth = width_specValue;
                Log.e(TAG, "2.mTotalWidth = " + mTotalWidth);
                break;
            case MeasureSpec.AT_MOST:   //至多模式（即xml布局中的 warp_content）
                //当warp_content时，width_specValue = parent的width_specValue，一般是和match_parent一样是填充整个屏幕，那就让它只占图片的宽度
                mTotalWidth = Math.min(options.outWidth, width_specValue);
                Log.e(TAG, "3.mTotalWidth = " + mTotalWidth);
                break;
            case MeasureSpec.UNSPECIFIED:
                //未知模式，使用图片的宽度
                mTotalWidth = options.outWidth;
                Log.e(TAG, "1.mTotalWidth = " + mTotalWidth);
                break;
            default:
                break;
        }

        int height_mode = MeasureSpec.getMode(heightMeasureSpec);
        int height_specValue = MeasureSpec.getSize(heightMeasureSpec);

        Log.e("onMeasure", "height_mode: " + height_mode + "height_specValue: " + height_specValue);

        switch (height_mode) {
            case MeasureSpec.EXACTLY:    //精确模式
                mTotalHeight = height_specValue;
                Log.e(TAG, "2.mTotalHeight = " + mTotalHeight);
                break;
            case MeasureSpec.AT_MOST:   //至多模式
                // Keeps the image's aspect ratio from the chosen width. For a 600x400 image and a
                // width of 300, this gives 300*400/600 = 200, which is then capped by the parent's
                // limit.
                mTotalHeight = mTotalWidth * options.outHeight / options.outWidth;
                mTotalHeight = Math.min(mTotalHeight, height_specValue);
                Log.e(TAG, "3.mTotalHeight = " + mTotalHeight);
                break;
            case MeasureSpec.UNSPECIFIED:
                mTotalHeight = options.outHeight;
                Log.e(TAG, "1.mTotalHeight = " + mTotalHeight);
                break;
            default:
                break;
        }

        setMeasuredDimension(mTotalWidth, mTotalHeight);          //设置当前的宽高

    }

    //绘图询问
    @Override
    protected void onDraw(Canvas canvas) {

        //首次绘制时按控件宽度等比缩放色盘图片
        if (mBackgroundBitmap1 == null) {
            Log.e(TAG, "mTotalWidth = " + mTotalWidth + ", mTotalHeight = " + mTotalHeight);
            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.colorpan);

            // Uses the same aspect-preserving rule as onMeasure, but it ignores mTotalHeight. With
            // an exact height, the drawn image can therefore be taller or shorter than the view.
            int dstHeight = mBitmap.getHeight() * mTotalWidth / mBitmap.getWidth();

            // scaleImage may recycle mBitmap, so it must not be used after this call.
            mBackgroundBitmap1 = ColorPickerView.scaleImage(mBitmap, mTotalWidth, dstHeight);

            Log.e(TAG, "getWidth = " + mBackgroundBitmap1.getWidth() + ", getHeight = " + mBackgroundBitmap1.getHeight());
            // The rectangle equals the scaled bitmap's size, so drawBitmap copies it without
            // further scaling and view pixels match bitmap pixels one for one.
            mDestRect.set(0, 0, mBackgroundBitmap1.getWidth(), mBackgroundBitmap1.getHeight());
        }
        canvas.drawBitmap(mBackgroundBitmap1, null, mDestRect, mPaint);
    }

    //监听用户的触摸事件

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The coordinates are relative to the view's top-left and are truncated to ints, because
        // they are used directly as bitmap pixel indices.
        int x = (int) event.getX();
        int y = (int) event.getY();
        //获得手指的操作
        int Action = event.getAction();
        //按下、抬起、移动时取触摸点的颜色
        switch (Action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                //判断x,y是否离开边界
                if (x >= mBackgroundBitmap1.getWidth()
                        || y >= mBackgroundBitmap1.getHeight()
                        || x < 0
                        || y < 0) {
                    // getPixel throws for coordinates outside the bitmap, so points off the image
                    // are consumed without reporting a colour.
                    return true;
                }
                Log.e(TAG, "x = " + x + ", y = " + y);
                int color = mBackgroundBitmap1.getPixel(x, y);
                if (onUpdateColorListener != null) {
                    onUpdateColorListener.changeColor(color);
                }
                break;
        }
        // Returning true for every action keeps this view receiving the rest of the gesture's move
        // and up events.
        return true;
    }

    /**
     * Called with the ARGB colour int read by getPixel.
     */
    public interface OnUpdateColorListener {
        void changeColor(int color);
    }

    /**
     * 图片缩放的方法
     *
     * @param origin    传入的图片
     * @param newWidth  缩放后的宽度
     * @param newHeight 缩放后的高度
     * @return new Bitmap
     */
    public static Bitmap scaleImage(Bitmap origin, int newWidth, int newHeight) {
        // A null input yields null, with nothing recycled.
        if (origin == null) {
            return null;
        }
        int height = origin.getHeight();
        int width = origin.getWidth();
        // The x and y factors are independent, so the aspect ratio is kept only if the caller
        // passes proportional sizes, as onDraw does.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);// 使用后乘
        // Passing true enables filtering while scaling. createBitmap may return origin itself when
        // no scaling is needed, which is why the recycle step below first checks identity.
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
        // The source bitmap is recycled here unless it is returned, so callers must not use it
        // after passing it in.
        if (newBM != origin && !origin.isRecycled()) {
            origin.recycle();
        }
        return newBM;
    }

}
