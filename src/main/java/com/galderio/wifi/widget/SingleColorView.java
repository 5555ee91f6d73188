/*
 * Draws a round color swatch whose look depends on the color's alpha. When the alpha byte is zero,
 * it draws either the add or the delete bitmap, chosen by the picture number given to setColor.
 * Otherwise it draws a filled circle, with a two-ring border when selected. onMeasure sizes the
 * view from the bounds of the add bitmap, which init reads without decoding pixels. setColor and
 * setSelected store their state and call invalidate, so onDraw always uses the latest values.
 */
package com.galderio.wifi.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.blankj.utilcode.util.SizeUtils;
import com.galderio.R;

public class SingleColorView extends View {

    private final static String TAG = SingleColorView.class.getSimpleName();
    /**
     * An ARGB color; an alpha byte of zero switches onDraw from circles to bitmaps.
     */
    private int innerColor;//中间色
    private int mTotalWidth = 0;
    private int mTotalHeight = 0;
    private Paint mPaint;
    private boolean isSelected;//是否被选中
    private int ringWidth;//圆环宽度
    private Rect mDestRect;
    /**
     * Both bitmaps are decoded once in init and scaled into mDestRect at draw time.
     */
    private Bitmap mBackgroundBitmap1, mBackgroundBitmap2;
    private BitmapFactory.Options options;
    /**
     * Starts at -1, which matches no picture, so a transparent color draws nothing until setColor
     * gives 1 or 2.
     */
    private int showPictureNo;

    public SingleColorView(Context context) {
        super(context);
        init();
    }

    public SingleColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SingleColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        showPictureNo = -1;
        isSelected = false;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        mDestRect = new Rect();
        /*
         * 1.加背景图
         */
        mBackgroundBitmap1 = BitmapFactory.decodeResource(getResources(), R.mipmap.add_color);
        mBackgroundBitmap2 = BitmapFactory.decodeResource(getResources(), R.mipmap.del_color);
        /*
         * 2. 获取原始图片的宽和高
         */
        options = new BitmapFactory.Options();
        // With this flag, the decode call below fills outWidth and outHeight only, and those
        // numbers drive onMeasure.
        options.inJustDecodeBounds = true;
        /*
         * 3. 设置圆环宽度
         */
        ringWidth = SizeUtils.dp2px(2f);
        /*
         * 4. 读取原始图片尺寸
        */
        BitmapFactory.decodeResource(getResources(), R.mipmap.add_color, options);
    }

    /**
     * 设置颜色值
     *
     * @param colorvalue 颜色值，透明度为0时显示图片
     * @param pictureNo 图片编号：1为添加，2为删除
     */
    public void setColor(int colorvalue, int pictureNo) {
        innerColor = colorvalue;
        showPictureNo = pictureNo;
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        // Only this class's own flag changes; onDraw reads it to choose the ringed style.
        isSelected = selected;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /*
         * 1.得到SpecMode值
         */
        int width_modeSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int width_specValue = MeasureSpec.getSize(widthMeasureSpec);
        Log.e("onMeasure", "width_mode: " + width_modeSpecMode + "width_specValue: " + width_specValue);
        /*
         * 2.根据img值计算出mTotalWidth
         */
        switch (width_modeSpecMode) {
            case MeasureSpec.UNSPECIFIED:
                //UNSPECIFIED状态，将img的值设为宽.
                mTotalWidth = options.outWidth;
                Log.e(TAG, "1.mTotalWidth = " + mTotalWidth);
                break;
            case MeasureSpec.AT_MOST:
                //AT_MOST状态，取img宽与specValue的较小值.
                mTotalWidth = Math.min(options.outWidth, width_specValue);
                Log.e(TAG, "3.mTotalWidth = " + mTotalWidth);
                break;
            case MeasureSpec.EXACTLY:
                //EXACTLY状态，直接将specValue的值设为宽.
                mTotalWidth = width_specValue;
                Log.e(TAG, "2.mTotalWidth = " + mTotalWidth);
                break;
        }
        /*
         * 1.得到SpecMode值
         */
        int height_modeSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int height_specValue = MeasureSpec.getSize(heightMeasureSpec);
        Log.e("onMeasure", "height_mode: " + height_modeSpecMode + "height_specValue: " + height_specValue);
        /*
         * 2.根据img值计算出mTotalHeight
         */
        switch (height_modeSpecMode) {
            case MeasureSpec.UNSPECIFIED:
                //UNSPECIFIED状态，将img的值设为高.
                mTotalHeight = options.outHeight;
                Log.e(TAG, "1.mTotalHeight = " + mTotalHeight);
                break;
            case MeasureSpec.AT_MOST:
                //AT_MOST状态，取img高与specValue的较小值.
                mTotalHeight = Math.min(options.outHeight, height_specValue);
                Log.e(TAG, "3.mTotalHeight = " + mTotalHeight);
                break;
            case MeasureSpec.EXACTLY:
                //EXACTLY状态，直接将specValue的值设为高.
                mTotalHeight = height_specValue;
                Log.e(TAG, "2.mTotalHeight = " + mTotalHeight);
                break;
        }
        // Width and height are measured separately, but onDraw uses only the width, so the drawing
        // fills a square of that width from the top-left corner.
        setMeasuredDimension(mTotalWidth, mTotalHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A width of 97 gives a radius of 48, so the square drawn in picture mode is 96 px wide.
        int radius = getWidth() / 2;
        // Shifting right by 24 and masking with 0xff gives the alpha byte; 0x00ff0000 has alpha 0
        // and so shows a picture, and any picture number other than 1 or 2 draws nothing.
        if(((innerColor>>24) & 0xff) == 0) {
            mDestRect.set(0, 0, radius << 1, radius << 1);
            switch (showPictureNo) {
                case 1:
                    canvas.drawBitmap(mBackgroundBitmap1, null, mDestRect, mPaint);
                    break;
                case 2:
                    canvas.drawBitmap(mBackgroundBitmap2, null, mDestRect, mPaint);
                    break;
            }
        }else if(isSelected) {
            // Three circles are drawn from the outside in. With a radius of 48 and a ringWidth of
            // 4 px, the turquoise circle has radius 48, the white one 46 and the color one 44,
            // leaving a 2 px turquoise band around a 2 px white band.
            mPaint.setColor(getResources().getColor(R.color.darkturquoise));
            canvas.drawCircle(radius, radius, radius, mPaint);
            mPaint.setColor(getResources().getColor(R.color.white));
            canvas.drawCircle(radius, radius, radius - ringWidth / 2f, mPaint);
            mPaint.setColor(innerColor);
            canvas.drawCircle(radius, radius, radius - ringWidth, mPaint);
        }else{
            mPaint.setColor(innerColor);
            canvas.drawCircle(radius, radius, radius, mPaint);
        }
    }
}
