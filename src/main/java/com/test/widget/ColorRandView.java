/*
 * Makes bands of color flow across rows: dutyList holds one color per dots_map row. On each
 * animator step after the first, a new color is worked out from the last one by calCurrentColor
 * using TempStep; it is appended, and the oldest color is dropped, so every row takes on the color
 * of the row after it. HoldTime counts steps, and each time it passes other × 20, TempStep moves
 * on through 0 to 5. The animator is only an integer tick, and a frame is drawn only when its
 * value changes.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 渲染-填充效果
 */
public class ColorRandView extends AbstractView {
    /**
     * Starts at -1 so the first value, 0, differs and draws.
     */
    private int animatedValue = -1;

    public ColorRandView(Context context) {
        super(context);
    }

    public ColorRandView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * A sliding window where list index equals row index; it must hold at least dots_map.length
     * entries, or get(index) fails during drawing.
     */
    private List<iDuty> dutyList;

    @Override
    protected void init_base() {
        TAG = ColorRandView.class.getSimpleName();
        // These fields have no initializers, so the values set here during the superclass
        // constructor are kept.
        dutyList = new ArrayList<>();
        TempStep = 0;
        HoldTime = 0;
    }

    @Override
    protected void onSurfaceTextureAvailable_base() {
        if (valueAnimator == null) {
            Log.e(TAG, "onSurfaceTextureAvailable valueAnimator == null");

            if (mOnColorChangeListener != null) {
                iDuty[] iDuties = (iDuty[]) mOnColorChangeListener.getColors();
                // The listener must return an iDuty array, with at least as many colors as
                // dots_map has rows.
                Collections.addAll(dutyList, iDuties);

                // A tick from 0 toward Integer.MAX_VALUE, one step about every 2000 ms at the base
                // duration; the long literal prevents int overflow.
                valueAnimator = ValueAnimator.ofInt(Integer.MAX_VALUE);
                long TempTime = Integer.MAX_VALUE * 2000L;
                valueAnimator.setDuration(TempTime);

                if (mOnSpeedChangeListener != null) {
                    int duration = mOnSpeedChangeListener.getSpeed();
                    switch (duration) {
                        case 0:
                            valueAnimator.setDuration(3 * TempTime / 2L);
                            break;
                        case 1:
                            valueAnimator.setDuration(5 * TempTime / 4L);
                            break;
                        case 2:
                            valueAnimator.setDuration(4 * TempTime / 4L);
                            break;
                        case 3:
                            valueAnimator.setDuration(3 * TempTime / 4L);
                            break;
                        case 4:
                            valueAnimator.setDuration(2 * TempTime / 4L);
                            break;
                    }
                }
            }

            // Without a color listener no animator is built; valueAnimator stays null, so the next
            // available surface tries again.
            if (valueAnimator == null) {
                return;
            }
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(animation -> {
                int newAnimatedValue = (int) animation.getAnimatedValue();
                if (animatedValue != newAnimatedValue) {
                    animatedValue = newAnimatedValue;
                    Log.e(TAG, "addUpdateListener animatedValue = " + animatedValue);

                    Canvas canvas = lockCanvas();
                    if (canvas != null) {
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                        // With other = 1 the limit is 20, so TempStep moves on every 21 steps;
                        // with other = 0, HoldTime reaches 1 on each step, so it moves on every
                        // step.
                        HoldTime++;
                        int duration = 0;

                        if (mOnOtherChangeListener != null) {
                            duration = mOnOtherChangeListener.getOther();
                        }
                        if (HoldTime > duration * 20) {
                            HoldTime = 0;
                            TempStep++;
                            // Keeps TempStep between 0 and 5.
                            if (TempStep > 5) {
                                TempStep = 0;
                            }
                        }

                        // The step at value 0 draws the listener's colors as given, without
                        // shifting.
                        if (animatedValue > 0) {
                            int lastColor = dutyList.get(dutyList.size() - 1).color;
                            int newColor = EffectTestUtils.calCurrentColor(lastColor, TempStep);
                            dutyList.add(new iDuty(newColor));
                            // Adding one color and removing one keeps the size fixed, so every row
                            // still has a color.
                            dutyList.remove(0);
                        }

                        // Row index selects the color, so all dots in one row share it.
                        for (int index = 0; index < dots_map.length; index++) {
                            iDuty iDuty = dutyList.get(index);

                            for (int index1 = 0; index1 < dots_map[index].length; index1++) {
                                Dot dot = realDots.get(dots_map[index][index1]);
                                if (0f != dot.radius1) {
                                    borderPaint.setStrokeWidth(dot.width);
                                    if (mOnBrightnessChangeListener != null) {
                                        int brightness = mOnBrightnessChangeListener
                                                .getBrightness();
                                        int color = iDuty.getNewBrightColor(brightness);

                                        mCirclePaint.setColor(color);
                                    } else {
                                        mCirclePaint.setColor(iDuty.color);
                                    }

                                    canvas.drawCircle(dot.centerX,
                                            dot.centerY,
                                            dot.radius2,
                                            borderPaint);

                                    canvas.drawCircle(dot.centerX,
                                            dot.centerY,
                                            dot.radius1,
                                            mCirclePaint);

                                }
                            }

                        }


                    }
                    unlockCanvasAndPost(canvas);
                }
            });
            valueAnimator.setRepeatMode(ValueAnimator.RESTART);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.start();
        }
    }

    /**
     * TempStep (0 to 5) is passed to calCurrentColor; HoldTime counts steps since TempStep last
     * changed.
     */
    private int TempStep;
    private int HoldTime;
}
