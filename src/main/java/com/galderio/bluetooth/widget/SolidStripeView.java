/*
 * Paints one row of circles, drawn in three layers: a turquoise rim, a background disc, then a
 * colour disc on top. There are eight circles by default, and one per colour after freshStripe has
 * run. freshStripe sets the count and colours, dims their alpha according to a type, and
 * invalidates so the row repaints.
 */
package com.galderio.bluetooth.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galderio.R;

public class SolidStripeView extends View {
    /**
     * Circle radius as a fraction of the unit width that onDraw computes as left.
     */
    private static final float REAL_RADIUS_FACTOR = 0.9f;
    private static final int DEFAULT_STRIPES_COUNT = 8;
    private int stripes_count = DEFAULT_STRIPES_COUNT;
    private Paint borderPaint;
    private Paint mBgPaint;
    private Paint mCirclePaint;
    /**
     * The array is held by reference, so the alpha changes freshStripe makes after assigning it
     * are what onDraw paints.
     */
    private int[] colors;

    public SolidStripeView(Context context) {
        super(context);
        init();
    }

    public SolidStripeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SolidStripeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        borderPaint = new Paint();
        borderPaint.setColor(getResources().getColor(R.color.darkturquoise));
        borderPaint.setStrokeWidth(3f);
        borderPaint.setStyle(Paint.Style.FILL);

        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);
        mBgPaint.setStyle(Paint.Style.FILL);
        mBgPaint.setColor(getResources().getColor(R.color.group_bg0));

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.FILL);
        // The disc stays transparent until colours arrive, so with no colours only the rim and
        // background show.
        mCirclePaint.setColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float W = getWidth();
        // The width is split into units so that n circles, each 2 units across, fit with half-unit
        // gaps; (1 + n) / 2 uses integer division. With n = 8 and W = 200 the divisor is 16 + 4 =
        // 20, so left is 10, stride is 5 and the radius is 9.
        float left = W / (stripes_count * 2 + (1 + stripes_count) / 2);
        float stride = left / 2;
        // All circles share one row, with centres one unit below the top. The view height is not
        // used.
        float Y = left;
        for (int index=0; index<stripes_count; index++) {
            if(colors != null && colors.length > 0){
                mCirclePaint.setColor(colors[index % colors.length]);
            }
            // The centre x is left*(2i+1) + stride*(i+1); in the example, index 0 sits at 15 and
            // index 7 at 190. The rim is drawn 1.5px larger than the discs so it shows as a ring.
            canvas.drawCircle(left * (2 * index + 1) + stride * (index + 1) , Y
                    , REAL_RADIUS_FACTOR * left + 1.5f, borderPaint);
            canvas.drawCircle(left * (2 * index + 1) + stride * (index + 1) , Y
                    , REAL_RADIUS_FACTOR * left, mBgPaint);
            canvas.drawCircle(left * (2 * index + 1) + stride * (index + 1) , Y
                    , REAL_RADIUS_FACTOR * left, mCirclePaint);
        }
    }
    /**
     * Types 0 to 3 scale each colour's alpha by 0.5, 0.625, 0.75 or 0.875 and leave RGB unchanged;
     * any other type keeps the colours as they are. Entries equal to 0xFF2E2C33 are not dimmed.
     * The caller's array is changed in place. Example: alpha 255 with type 0 becomes (int)127.5,
     * which is 127.
     */
    public void freshStripe(int type, int[] channelsColor){
        stripes_count = channelsColor.length;
        colors = channelsColor;
        switch(type){
            case 0:
                for(int i=0; i<channelsColor.length; i++){
                    if(channelsColor[i] != 0xFF2E2C33){
                        channelsColor[i] = Color.argb((int)(Color.alpha(channelsColor[i]) * 0.5f),
                            Color.red(channelsColor[i]),
                            Color.green(channelsColor[i]),
                            Color.blue(channelsColor[i])
                        );
                    }
                }
                break;
            case 1:
                for(int i=0; i<channelsColor.length; i++){
                    if(channelsColor[i] != 0xFF2E2C33){
                        channelsColor[i] = Color.argb((int)(Color.alpha(channelsColor[i]) * 0.625f),
                                Color.red(channelsColor[i]),
                                Color.green(channelsColor[i]),
                                Color.blue(channelsColor[i])
                        );
                    }
                }
                break;
            case 2:
                for(int i=0; i<channelsColor.length; i++){
                    if(channelsColor[i] != 0xFF2E2C33){
                        channelsColor[i] = Color.argb((int)(Color.alpha(channelsColor[i]) * 0.75f),
                                Color.red(channelsColor[i]),
                                Color.green(channelsColor[i]),
                                Color.blue(channelsColor[i])
                        );
                    }
                }
                break;
            case 3:
                for(int i=0; i<channelsColor.length; i++){
                    if(channelsColor[i] != 0xFF2E2C33){
                        channelsColor[i] = Color.argb((int)(Color.alpha(channelsColor[i]) * 0.875f),
                                Color.red(channelsColor[i]),
                                Color.green(channelsColor[i]),
                                Color.blue(channelsColor[i])
                        );
                    }
                }
                break;
            default:break;
        }
        invalidate();
    }
}
