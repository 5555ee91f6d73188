/*
 * Paints the dots once, with no animation, when the surface becomes available. Each dot with a
 * nonzero inner radius gets a border ring at radius2 and a filled circle at radius1. The fill
 * color cycles through the color list, adjusted for brightness when a brightness listener exists.
 */
package com.test.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import com.test.data.Dot;
import com.test.data.iDuty;

public class SteadyView extends AbstractView {

    public SteadyView(Context context) {
        super(context);
    }

    public SteadyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init_base() {
        TAG = SteadyView.class.getSimpleName();
    }

    @Override
    protected void onSurfaceTextureAvailable_base() {
        Canvas canvas = null;
        canvas = lockCanvas();

        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            // dot_pos grows only after a dot is drawn, so a dot with zero radius1 uses no color.
            // With two colors and dots A, skipped, B, A gets color 0 and B gets color 1.
            int dot_pos = 0;
            if (realDots.size() > 0) {
                for (Dot dot : realDots) {
                    if (0 == dot.radius1) {
                        continue;
                    }

                    borderPaint.setStrokeWidth(dot.width);

                    // With no listener, a null list or an empty list, the fill keeps the color
                    // mCirclePaint already had.
                    if (mOnColorChangeListener != null) {
                        iDuty[] duties = (iDuty[]) mOnColorChangeListener.getColors();
                        if (duties != null && duties.length > 0) {
                            if (mOnBrightnessChangeListener != null) {
                                int brightness = mOnBrightnessChangeListener.getBrightness();
                                // With a brightness listener, the color is taken from the duty's
                                // getNewBrightColor instead of its plain color.
                                int newBrightColor = duties[dot_pos % duties.length].getNewBrightColor(brightness);
                                mCirclePaint.setColor(newBrightColor);
                            } else {
                                mCirclePaint.setColor(duties[dot_pos % duties.length].color);
                            }
                        }
                    }
                    //边框
                    canvas.drawCircle(dot.centerX, dot.centerY, dot.radius2, borderPaint);
                    //内圆
                    canvas.drawCircle(dot.centerX, dot.centerY, dot.radius1, mCirclePaint);
                    dot_pos++;
                }
            }
        }
        // Posts the single frame; nothing redraws the dots later.
        unlockCanvasAndPost(canvas);
    }
}
