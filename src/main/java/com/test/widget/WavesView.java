/*
 * Runs a wave of colors along the rows of dots, with each row showing the palette entry one step
 * after the previous row's. When the surface becomes available and no animator exists, the colors
 * are expanded into a palette of getOther() + 7 entries per color. With several colors the entries
 * step toward the next color; a single color instead fades its alpha. A looping linear integer
 * animator advances the palette offset, and each change redraws every visible dot in its row's
 * color.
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
import com.test.utils.DutyEvaluator;
import com.test.utils.EffectTestUtils;

// 波浪式逐段循环变换颜色， width效果
public class WavesView extends AbstractView {

    /**
     * Last offset drawn; -1 ensures the first update draws.
     */
    private Integer animatedValue = -1;
    /**
     * Palette shared with the update listener; it stays null without an other-listener, which also
     * leaves the animator null.
     */
    private iDuty[] realDuty;

    public WavesView(Context context) {
        super(context);
    }

    public WavesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init_base() {
        TAG = WavesView.class.getSimpleName();
    }

    @Override
    protected void onSurfaceTextureAvailable_base() {
        if (valueAnimator == null) {
            Log.e(TAG, "onSurfaceTextureAvailable valueAnimator == null");
            if (mOnColorChangeListener != null) {
                iDuty[] colors = (iDuty[]) mOnColorChangeListener.getColors();
                // With no colors the method returns before any animator is made, so nothing is
                // drawn.
                if (colors.length == 0) {
                    return;
                }
                if (mOnOtherChangeListener != null) {
                    DutyEvaluator dutyEvaluator = new DutyEvaluator();
                    int other = mOnOtherChangeListener.getOther();
                    // 平涛颜色拆分数，越高越平涛
                    other += 7;
                    float fraction = 1.0f / other;
                    realDuty = new iDuty[other * colors.length];
                    if (colors.length > 1) {
                        // Block num steps from colors[num] toward the next color at fractions 0,
                        // 1/other, and so on, wrapping the last color to the first.
                        for (int i = 0; i < realDuty.length; i += other) {
                            int num = i / other;
                            int from = num % colors.length;
                            int to = (num + 1) % colors.length;
                            for (int j = 0; j < other; ++j) {
                                realDuty[j + i] = (iDuty) dutyEvaluator.evaluate(fraction * j, colors[from], colors[to]);
                            }
                        }
                    } else {
                        // A single color becomes a fade: entry 0 gets its full alpha value and
                        // each later entry is lowered by 1/other. E.g. with other = 7 and alpha
                        // 255, index 0 gets 255 and index 6 gets 36.
                        int color = colors[0].color;
                        for (int i = 1; i <= other; ++i) {
                            realDuty[other - i] = new iDuty(EffectTestUtils.NewColor(color, Color.alpha(color) * i / other));
                        }
                    }
                    // With a single value the animator counts from 0 to the palette length; that
                    // end value maps to entry 0 under the modulo below, so no clamp is needed.
                    valueAnimator = ValueAnimator.ofInt(realDuty.length);
                    // 250 ms per palette entry before speed scaling, which runs from 6/4 at speed
                    // 0 down to 2/4 at speed 4; other speeds keep it.
                    long duration = realDuty.length * 250L;

                    valueAnimator.setDuration(duration);
                    if (mOnSpeedChangeListener != null) {
                        switch (mOnSpeedChangeListener.getSpeed()) {
                            case 0:
                                valueAnimator.setDuration(duration * 6 / 4);
                                break;
                            case 1:
                                valueAnimator.setDuration(duration * 5 / 4);
                                break;
                            case 2:
                                valueAnimator.setDuration(duration * 4 / 4);
                                break;
                            case 3:
                                valueAnimator.setDuration(duration * 3 / 4);
                                break;
                            case 4:
                                valueAnimator.setDuration(duration * 2 / 4);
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
                // The stored Integer is unboxed so offsets are compared by value.
                if ((int) animatedValue != value) {
                    animatedValue = value;
                    Canvas canvas = lockCanvas();
                    if (canvas != null) {
                        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                        for (int i = 0; i < dots_map.length; ++i) {
                            // Row i shows the entry i places after the offset, wrapping; as the
                            // offset grows, each color moves one row toward row 0 per step. E.g.
                            // with 14 entries, offset 12 gives row 3 entry 1.
                            iDuty duty = realDuty[((int) animatedValue + i) % realDuty.length];
                            for (int j = 0; j < dots_map[i].length; ++j) {
                                Dot dot = realDots.get(dots_map[i][j]);
                                if (0.0F != dot.radius1) {
                                    borderPaint.setStrokeWidth(dot.width);
                                    if (mOnBrightnessChangeListener != null) {
                                        // The listener's brightness is applied through
                                        // getNewBrightColor; otherwise the raw color is used.
                                        int color = duty.getNewBrightColor(mOnBrightnessChangeListener.getBrightness());
                                        mCirclePaint.setColor(color);
                                    } else {
                                        mCirclePaint.setColor(duty.color);
                                    }
                                    // Border at radius2 first, then the fill at radius1 over it.
                                    canvas.drawCircle(dot.centerX, dot.centerY, dot.radius2, borderPaint);
                                    canvas.drawCircle(dot.centerX, dot.centerY, dot.radius1, mCirclePaint);
                                }
                            }
                        }
                    }
                    unlockCanvasAndPost(canvas);
                }
            });
            // Restarting at offset 0 shows the same colors as the end value, so the wave loops
            // without a jump.
            valueAnimator.setRepeatMode(ValueAnimator.RESTART);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.start();
        }
    }

}
