/*
 * Runs a twinkle effect: dots fade slowly down and up through 16 alpha levels, and now and then a
 * random dot flashes at full color. Each dot's index field selects its mode, 0 for fading and 1
 * for flashing. The counter arrays AlphaStep, ModeStep and ModeTime hold level, phase and tick
 * count. init_dots advances all dots by a number of ticks and is run 79 times up front, so the
 * dots start out of step. After that, each animator step runs one tick, every 30th step starts new
 * flashes, and all dots are redrawn.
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

public class TwinkleView extends AbstractView {

    private int animatedValue = -1;
    /**
     * Current alpha level, 0 to 15, as a fraction of the source color's alpha in fifteenths.
     */
    private int[] AlphaStep;//迁跃步
    /**
     * Phase: in fade mode, 0 means fading down and any other value fading up; in flash mode, 0
     * means the next change lights the dot.
     */
    private int[] ModeStep;//模式
    /**
     * Ticks counted since the last change; a change happens once it reaches a per-counter
     * threshold.
     */
    private int[] ModeTime;
    /**
     * Color list from the color listener, used round-robin by counter or dot number.
     */
    private iDuty[] srcDuty;

    public TwinkleView(Context context) {
        super(context);
    }

    public TwinkleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init_base() {
        TAG = TwinkleView.class.getSimpleName();
    }

    /**
     * Advances the effect by len ticks. Counter kt moves on once per dots_map row, not per dot, so
     * all dots of a row share counters, and a row of three dots adds three to ModeTime per tick.
     * kt is not reset between ticks and wraps at realDots.size().
     */
    private void init_dots(int len) {
        int kt = 0;
        for (int k = 0; k < len; k++) {
            for (int[] itiSign : dots_map) {
                for (int d : itiSign) {
                    if (realDots.get(d).index == 0) {
                        ModeTime[kt]++;
                        // Fade thresholds run from 2 to 7 ticks depending on kt % 6, so
                        // neighbouring counters change at different rates.
                        if (ModeTime[kt] >= 2 + kt % 6) {
                            ModeTime[kt] = 0;
                            if (ModeStep[kt] == 0) {//阿尔法值-1
                                if (AlphaStep[kt] > 0) {
                                    // Steps one level down; an opaque source color at level 15
                                    // becomes 255 * 14 / 15 = 238.
                                    int o = Color.alpha(srcDuty[kt % srcDuty.length].color) * (AlphaStep[kt] - 1) / 15;
                                    realDots.get(d).color = EffectTestUtils.NewColor(srcDuty[kt % srcDuty.length].color, o);
                                    AlphaStep[kt]--;
                                } else {
                                    // Level 0 reached: switch to fading up on the next change.
                                    ModeStep[kt]++;
                                }
                            } else {
                                if (AlphaStep[kt] < 15) {//阿尔法值+1
                                    int o = Color.alpha(srcDuty[kt % srcDuty.length].color) * (AlphaStep[kt] + 1) / 15;
                                    realDots.get(d).color = EffectTestUtils.NewColor(srcDuty[kt % srcDuty.length].color, o);
                                    AlphaStep[kt]++;
                                } else {
                                    // Level 15 reached: switch back to fading down.
                                    ModeStep[kt] = 0;
                                }
                            }
                        }
                    } else {
                        ModeTime[kt]++;
                        // Flash thresholds run from 2 to 9 ticks depending on kt % 8.
                        if (ModeTime[kt] >= 2 + kt % 8) {
                            ModeTime[kt] = 0;
                            if (ModeStep[kt] == 0) {
                                // First change of a flash shows the full source color.
                                realDots.get(d).color = srcDuty[kt % srcDuty.length].color;
                                ModeStep[kt]++;
                            } else {
                                realDots.get(d).color = 0x202A3B;
                                // Second change sets the fixed color and puts the dot back into
                                // fade mode, index 0.
                                realDots.get(d).index = 0;
                                ModeStep[kt] = 0;
                            }
                        }
                    }
                }
                kt++;
                kt %= realDots.size();
            }
        }
    }

    /**
     * Returns the position of the dots_map row that contains the dot, wrapped by realDots.size().
     * For a dot in no row, the dot number itself is returned.
     */
    private int rowOf(int dot) {
        int row = 0;
        for (int[] itiSign : dots_map) {
            for (int d : itiSign) {
                if (d == dot) return row % realDots.size();
            }
            row++;
        }
        return dot;
    }

    @Override
    protected void onSurfaceTextureAvailable_base() {
        if (valueAnimator != null) return;
        Log.e(TAG, "onSurfaceTextureAvailable valueAnimator == null");
        if (mOnColorChangeListener != null) {
            // A list with no colors ends setup here, so no animator is started.
            srcDuty = (iDuty[]) mOnColorChangeListener.getColors();
            if (srcDuty.length == 0) {
                return;
            }
            // All three arrays have one slot per dot, so dots_map must list no more dots than
            // realDots holds.
            AlphaStep = new int[realDots.size()];//始Alpha
            ModeTime = new int[realDots.size()];
            ModeStep = new int[realDots.size()];//模式
            int dotpos = 0;
            for (int[] itiSign : dots_map) {
                for (int d : itiSign) {
                    // Each dot starts at a random level, with the color's alpha scaled to level /
                    // 15.
                    int o = rand(15);
                    int AlphaValue = Color.alpha(srcDuty[dotpos % srcDuty.length].color) * o / 15;
                    realDots.get(d).color = EffectTestUtils.NewColor(srcDuty[dotpos % srcDuty.length].color, AlphaValue);
                    AlphaStep[dotpos] = o;
                    ModeStep[dotpos] = 0;
                    ModeTime[dotpos] = 0;
                    dotpos++;
                    realDots.get(d).index = 0;
                }
            }

            int k = 79;
            // 79 warm-up ticks scatter the counters before the first frame.
            init_dots(k);

            // Same timing as the sparkle effect: about one step per second at speed 2, from 1.5 s
            // (speed 0) to 0.5 s (speed 4).
            valueAnimator = ValueAnimator.ofInt(Integer.MAX_VALUE);
            valueAnimator.setDuration(Integer.MAX_VALUE * 1000L);
            if (mOnSpeedChangeListener != null) {
                switch (mOnSpeedChangeListener.getSpeed()) {
                    case 0:
                        valueAnimator.setDuration(Integer.MAX_VALUE * 1500L);
                        break;
                    case 1:
                        valueAnimator.setDuration(Integer.MAX_VALUE * 1250L);
                        break;
                    case 2:
                        valueAnimator.setDuration(Integer.MAX_VALUE * 1000L);
                        break;
                    case 3:
                        valueAnimator.setDuration(Integer.MAX_VALUE * 750L);
                        break;
                    case 4:
                        valueAnimator.setDuration(Integer.MAX_VALUE * 500L);
                        break;
                }
            }
        }
        if (valueAnimator == null) return;
        valueAnimator.setInterpolator(new LinearInterpolator());//匀速
        valueAnimator.addUpdateListener(animation -> {
            int n = (int) animation.getAnimatedValue();
            if (animatedValue != n) {
                animatedValue = n;
                Log.e(TAG, "animatedValue = " + animatedValue);
                Canvas canvas = null;
                canvas = lockCanvas();

                if (canvas != null) {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    // Exactly one tick per animator step.
                    init_dots(1);
                    // every 30 frames, light up new randomly chosen dots
                    if (animatedValue > 0 && animatedValue % 30 == 0) {
                        // The other setting adds flashes: other 2 starts three new flashes every
                        // 30 steps.
                        int NewDotCount = 1;
                        if (mOnOtherChangeListener != null) {
                            NewDotCount += mOnOtherChangeListener.getOther();
                        }
                        for (int h = 0; h < NewDotCount; h++) {
                            // Gives up after 5 * realDots.size() tries when no candidate outside
                            // flash mode turns up, for example 100 tries for 20 dots.
                            int rnd, k = 5 * realDots.size();
                            do {
                                k--;
                                rnd = rand(realDots.size());
                            } while (!(!(realDots.get(rnd).index == 1) || k <= 0));
                            // A search that ran out of tries starts no flash.
                            if (k == 0)
                                continue;
                            // index 1 puts the dot into flash mode. The counters of its row
                            // restart.
                            realDots.get(rnd).index = 1;
                            realDots.get(rnd).color = srcDuty[rnd % srcDuty.length].color;
                            int row = rowOf(rnd);
                            ModeStep[row] = 0;
                            ModeTime[row] = 0;
                        }
                    }

                    for (int[] itiSign : dots_map) {
                        for (int d : itiSign) {
                            Dot dot = realDots.get(d);
                            if (0 == dot.radius1) {
                                continue;
                            }

                            //画笔.外框样式设置( 画线条\空心alpha)
                            borderPaint.setStrokeWidth(dot.width);

                            // Brightness scales alpha in quarters, as in the sparkle effect: 4
                            // keeps it, 1 leaves a quarter.
                            int alpha = Color.alpha(dot.color);
                            if (mOnBrightnessChangeListener != null) {
                                int brightness = mOnBrightnessChangeListener.getBrightness();
                                alpha = alpha * brightness / 4;
                            }
                            mCirclePaint.setColor(Color.argb(alpha,
                                    +Color.red(dot.color),
                                    +Color.green(dot.color),
                                    +Color.blue(dot.color))
                            );
                            //边框
                            canvas.drawCircle(dot.centerX, dot.centerY, dot.radius2, borderPaint);
                            //内圆
                            canvas.drawCircle(dot.centerX, dot.centerY, dot.radius1, mCirclePaint);

                        }
                    }
                }
                // Posts the frame drawn on the locked canvas.
                unlockCanvasAndPost(canvas);
            }
        });
        // Restarts from 0 without end.
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.start();
    }
}
