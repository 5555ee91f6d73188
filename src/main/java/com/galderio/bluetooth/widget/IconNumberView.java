/*
 * Draws a tile: a scaled icon at the top, a label centred along the bottom, an optional number
 * badge at the top right, and a second icon on the right that appears only while the view is
 * checked. Styled attributes or the setters supply the text, badge and icon ids, and every setter
 * invalidates so that onDraw repaints. Both bitmaps and their rectangles are computed on the first
 * draw that needs them and then reused. setNormalData clears the top icon so the next draw
 * rescales it.
 */
package com.galderio.bluetooth.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.blankj.utilcode.util.SizeUtils;
import com.galderio.R;

public class IconNumberView extends View {
    private Context mContext;
    private Paint mPaint;
    /**
     * textTopRight is the badge text; an empty string means no badge.
     */
    private String textBottom, textTopRight = "";
    private int iconTopResId, iconRightResId;
    private int offset;
    private int textHeight;//字体高度
    private Bitmap iconTop, iconRight;
    /**
     * rect1 holds the measured label bounds and rect2 the measured badge bounds. rect2 keeps its
     * last value while no badge is shown.
     */
    private Rect rect1, rect2;
    private Rect mDestRect1, mDestRect2;
    private boolean isChecked = false;

    public IconNumberView(Context context) {
        super(context);
        init(context);
    }

    public IconNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getAttrs(context, attrs);
        init(context);
    }

    public IconNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getAttrs(context, attrs);
        init(context);
    }

    /**
     * Attributes are read by index: 2 is the label, 3 the badge number, 1 the top icon and 0 the
     * right icon. A missing or negative number gives an empty badge. A missing icon gives id 0,
     * which skips drawing it.
     */
    private void getAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IconNumberView);
        textBottom = typedArray.getString(2);
        int number = typedArray.getInt(3, -1);//如果未设置，默认-1
        if(number >= 0){
            textTopRight = String.valueOf(number);
        }else{
            textTopRight = "";
        }
        iconTopResId = typedArray.getResourceId(1, 0);
        iconRightResId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
    }

    private void init(Context context){
        mContext = context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(SizeUtils.sp2px(10));
        // offset is 2dp and nudges the icons and text. textHeight is 10sp and is also the band
        // kept free above and below the top icon.
        offset = SizeUtils.dp2px(2);
        textHeight = SizeUtils.sp2px(10);
        mPaint.setTextSize(textHeight);
        rect1 = new Rect();
        rect2 = new Rect();

        mDestRect1 = new Rect();
        mDestRect2 = new Rect();
    }
    public void setNormalData(int textResId, int imageResId){
        textBottom = mContext.getString(textResId);
        iconTopResId = imageResId;
        iconTop = null;
        invalidate();
    }
    public void setNormalData(String text, int imageResId){
        textBottom = text;
        iconTopResId = imageResId;
        iconTop = null;
        invalidate();
    }
    /**
     * A negative value hides the badge; 0 and above are shown as text.
     */
    public void setBadgeCount(int number) {
        if(number >= 0){
            textTopRight = String.valueOf(number);
        }else{
            textTopRight = "";
        }
        invalidate();
    }
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
        invalidate();
    }
    public boolean isChecked(){
        return isChecked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if(textTopRight.length()>0){
            mPaint.getTextBounds(textTopRight, 0, textTopRight.length(), rect2);
        }
        if(iconTopResId != 0){
            if(iconTop == null){
                // The icon is fitted between the two text bands and narrowed by the badge width so
                // the number has room. For example, w 100, h 80, textHeight 30 and a badge 12 wide
                // give an 88x20 box.
                Rect r = new Rect(0, textHeight, w-rect2.width(), h-textHeight);
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), iconTopResId);
                iconTop = scaleImage(bitmap, r.width(), r.height());
                // The icon is centred horizontally, with its top lifted by offset into the upper
                // band.
                mDestRect1.set(w/2-iconTop.getWidth()/2, textHeight - offset,
                        w/2+iconTop.getWidth()/2, textHeight + iconTop.getHeight()-offset);
            }
            canvas.drawBitmap(iconTop, null, mDestRect1, null);
        }
        // mDestRect1 is read here. When there is no top icon it is still the empty rectangle at 0.
        if(iconRightResId != 0 &&  isChecked){
            if(iconRight == null){
                iconRight = BitmapFactory.decodeResource(getResources(), iconRightResId);
                mDestRect2.set(w-iconRight.getWidth()-offset, (h-iconRight.getHeight())/2
                        , w-offset, (h+iconRight.getHeight())/2
                );
                // If there is a gap between the top icon and the right edge, the right icon moves
                // left until it touches the top icon. Example: w 100, an icon 20 wide and offset 2
                // give left 78; with mDestRect1.right at 60 it shifts by 18 and spans 60 to 80.
                if(w-iconRight.getWidth()-offset > mDestRect1.right){
                    mDestRect2.left = mDestRect2.left - (w-iconRight.getWidth()-offset-mDestRect1.right);
                    mDestRect2.right= mDestRect2.right - (w-iconRight.getWidth()-offset-mDestRect1.right);
                }
            }
            canvas.drawBitmap(iconRight, null, mDestRect2, null);
        }
        if(textBottom != null && textBottom.length()>0){
            mPaint.getTextBounds(textBottom, 0, textBottom.length(), rect1);
            // The label is centred horizontally. Its baseline sits half the text height above the
            // bottom, then lowered by offset.
            canvas.drawText(textBottom, (w - rect1.width())/2
                    , h - rect1.height()/2 + offset, mPaint);
        }
        if(textTopRight.length()>0){
            // The badge sits just right of the top icon when it fits before the edge; otherwise it
            // is flush with the right edge. Its baseline equals its own height, so it touches the
            // top.
            if(w - rect2.width() > mDestRect1.right){
                canvas.drawText(textTopRight, mDestRect1.right, rect2.height(), mPaint);
            }else{
                canvas.drawText(textTopRight, w - rect2.width(), rect2.height(), mPaint);
            }
        }
    }

    /**
     * @param originBitmap 图片源
     * @param newWidth     新图片宽度
     * @param newHeight    新图片高度
     * @return 缩放后新的图片
     */
    public static Bitmap scaleImage(Bitmap originBitmap, int newWidth, int newHeight) {
        // Fits the bitmap inside newWidth x newHeight while keeping its aspect ratio, using the
        // smaller scale. Example: 100x50 into 40x40 gives scales 0.4 and 0.8, so 0.4, giving
        // 40x20. The source bitmap may be recycled, so callers must not use it afterwards.
        if (originBitmap == null) {
            return null;
        }
        int originWidth = originBitmap.getWidth();
        int originHeight = originBitmap.getHeight();
        float widthScale = newWidth * 1f / originWidth;
        float heightScale = newHeight * 1f / originHeight;
        float scale = widthScale > heightScale ? heightScale : widthScale;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap imgResult = Bitmap.createBitmap(originBitmap, 0, 0, originWidth, originHeight, matrix, true);
        if (imgResult != originBitmap && !originBitmap.isRecycled()) { //回收图片
            originBitmap.recycle();
        }
        return imgResult;
    }

}
