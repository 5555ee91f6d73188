/*
 * Sweeps bands of brightness across the rows of the dot grid in the first palette color, with one
 * dot per row sometimes drawn at brightness 0. Setup builds realDuty, a descending table of alpha
 * weights, and an integer animator. Each change of the integer repaints every row with that color
 * scaled by the row's weight. Rows read the table at offsets shifted by row number.
 * transparentPos, sized in init_base from dots_map, holds each row's gap column.
 */
package com.test.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import com.test.data.Dot;
import com.test.data.iDuty;
import com.test.utils.EffectTestUtils;

public class SnowView extends AbstractView {

    public SnowView(Context context) {
        super(context);
    }

    public SnowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init_base() {
        TAG = SnowView.class.getSimpleName();
        // This reads dots_map, so it has to be filled by now; -1 matches no column, so no row has
        // a gap until one is picked.
        transparentPos = new int[dots_map.length];
        for (int i = 0; i < dots_map.length; i++) {
            transparentPos[i] = -1;
        }
    }

    /**
     * Column per row that is drawn at brightness 0; values at or above a row's length match no
     * dot.
     */
    private int[] transparentPos;

    /**
     * Number of weight steps, also the divisor that turns a weight into an alpha fraction.
     */
    private int div;
    private int[] realDuty;
    private int color;

    /**
     * Compared with an int, so the != below unboxes it and compares numbers rather than objects.
     */
    private Integer animatedValue = -1;

    @Override
    protected void onSurfaceTextureAvailable_base() {
        if (valueAnimator == null) {
            Log.e(TAG, "onSurfaceTextureAvailable valueAnimator == null");
            if (mOnColorChangeListener != null) {
                iDuty[] srcDuty = (iDuty[]) mOnColorChangeListener.getColors();
                // An empty palette ends setup with no animator.
                if (srcDuty.length == 0) {
                    return;
                }
                color = srcDuty[0].color;
                if (mOnOtherChangeListener != null) {
                    // At least 7 steps, more with a higher other setting.
                    div = mOnOtherChangeListener.getOther() + 7;
                    realDuty = new int[div];

                    // descending alpha steps: div, div - 1, ..., 1
                    for (int i = 1; i <= div; i++) {
                        // E.g. div = 7 gives 7, 6, 5, 4, 3, 2, 1.
                        realDuty[div - i] = i;
                    }

                    // The integer changes about every 250 ms at the default speed; speeds 0 to 4
                    // scale that by 6/4 down to 2/4.
                    valueAnimator = ValueAnimator.ofInt(realDuty.length);
                    valueAnimator.setDuration(250L * realDuty.length);

                    if (mOnSpeedChangeListener != null) {
                        switch (mOnSpeedChangeListener.getSpeed()) {
                            case 0:
                                valueAnimator.setDuration((250L * realDuty.length) * 6 / 4);
                                break;
                            case 1:
                                valueAnimator.setDuration((250L * realDuty.length) * 5 / 4);
                                break;
                            case 2:
                                valueAnimator.setDuration((250L * realDuty.length) * 4 / 4);
                                break;
                            case 3:
                                valueAnimator.setDuration((250L * realDuty.length) * 3 / 4);
                                break;
                            case 4:
                                valueAnimator.setDuration((250L * realDuty.length) * 2 / 4);
                                break;
                        }
                    }
                }
            }
            if (valueAnimator == null) {
                return;
            }
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(animation -> {
                int value = (int) animation.getAnimatedValue();
                if (animatedValue != value) {
                    animatedValue = value;

                    Canvas canvas = lockCanvas();
                    if (canvas != null) {
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                        iDuty iDuty;
                        for (int i = 0; i < dots_map.length; i++) {
                            // Row i reads weight (value + i) mod div, so a band moves one row
                            // toward row 0 per step, and each row dims until its index wraps back
                            // to full weight.
                            int alpha = realDuty[(animatedValue + i) % realDuty.length];
                            // pick a new random transparent dot for this row once per cycle
                            if (animatedValue < realDuty.length && (animatedValue + i) % realDuty.length == 0
                                    && i < dots_map.length - 4) {
                                // A row's gap moves only when its weight index wraps to full
                                // weight. The value < length test skips the final value, which
                                // would repeat the wrap at value 0. The last four rows keep -1 and
                                // never show a gap, and picks at or past a row's length leave that
                                // row without one.
                                transparentPos[i] = rand((int) (dots_map[i].length * 1.5));
                            }
                            // Scales the first color's alpha by weight / div, e.g. alpha 255 with
                            // weight 3 and div 7 gives 109.
                            int c1 = EffectTestUtils.NewColor(color, (Color.alpha(color) * alpha / div));
                            iDuty = new iDuty(c1);
                            for (int j = 0; j < dots_map[i].length; j++) {
                                Dot dot = realDots.get(dots_map[i][j]);
                                if (0 != dot.radius1) {
                                    borderPaint.setStrokeWidth(dot.width);

                                    if (transparentPos[i] == j) {
                                        // The gap dot goes through getNewBrightColor with level 0
                                        // and ignores the brightness listener.
                                        int c = iDuty.getNewBrightColor(0);
                                        mCirclePaint.setColor(c);
                                    } else if (mOnBrightnessChangeListener != null) {
                                        int c = iDuty.getNewBrightColor(mOnBrightnessChangeListener.getBrightness());
                                        mCirclePaint.setColor(c);
                                    } else {
                                        mCirclePaint.setColor(iDuty.color);
                                    }

                                    canvas.drawCircle(dot.centerX, dot.centerY, dot.radius2, borderPaint);
                                    canvas.drawCircle(dot.centerX, dot.centerY, dot.radius1, mCirclePaint);
                                }
                            }
                        }
                    }

                    unlockCanvasAndPost(canvas);
                }
            });
            // Repeats forever; transparentPos keeps its picks across restarts.
            valueAnimator.setRepeatMode(ValueAnimator.RESTART);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);

            valueAnimator.start();
        }
    }
}
