/*
 * Runs a sparkle effect: a fixed number of dots shine at full strength while every other dot stays
 * dimmed, and the bright set keeps changing. When the surface becomes available, the code colors
 * all dots dimmed from the color list, then picks RptTotal groups of three distinct bright dots.
 * It stores each pick in the index field of the first RptTotal*3 dots, which act as slots. An
 * endless integer animator then steps once per period. On each step it swaps one slot in every
 * group for a new random dot that no slot holds, and redraws every dot.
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

public class SparkleView extends AbstractView {

    /**
     * Slots per group; each step replaces exactly one slot of each group, so a bright dot stays
     * lit for three steps.
     */
    private static final int SPARKLE_GRP_CNT = 3;
    /**
     * Factor between a dimmed and a lit dot: the alpha is divided by it when dimming and
     * multiplied by it when lighting.
     */
    private static final int SPARKLE_DARK_VAL = 3;

    /**
     * Number of slot groups, set from the other setting; RptTotal * SPARKLE_GRP_CNT dots are lit
     * at once.
     */
    private int RptTotal;
    /**
     * Last animator value drawn; it starts at -1 so that the first value, 0, is always drawn.
     */
    private int animatedValue = -1;

    public SparkleView(Context context) {
        super(context);
    }

    public SparkleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init_base() {
        TAG = SparkleView.class.getSimpleName();
    }

    @Override
    protected void onSurfaceTextureAvailable_base() {
        // Only one animator is built per view; later surface callbacks return here and leave the
        // running effect untouched.
        if (valueAnimator != null) return;
        Log.e(TAG, "onSurfaceTextureAvailable valueAnimator == null");
        if (mOnColorChangeListener != null) {
            iDuty[] duties = (iDuty[]) mOnColorChangeListener.getColors();
            if (duties.length == 0) {
                return;
            }
            // Colors are handed out round-robin over the dots in dots_map order, so with three
            // colors the dots get 0, 1, 2, 0, 1, ...
            int dot_pos = 0;
            for (int[] itiSign : dots_map) {
                for (int d : itiSign) {
                    // Every dot starts dimmed: an opaque color is passed an alpha of 255 / 3 = 85.
                    realDots.get(d).color = EffectTestUtils.NewColor(duties[dot_pos].color, Color.alpha(duties[dot_pos].color) / SPARKLE_DARK_VAL);
                    dot_pos++;
                    dot_pos %= duties.length;
                    // Every dot's index is reset to 0xffff before the slot loop below writes the
                    // slots.
                    realDots.get(d).index = 0xffff;
                }
            }

            // Other values 0 to 9 give RptTotal = value + 7, for example 3 gives 10 groups and 30
            // lit dots; 10, any other value, or no listener (read as 0, so 7) fall to the shown
            // cases.
            switch (mOnOtherChangeListener != null ? mOnOtherChangeListener.getOther() : 0) {
                case 0:
                    RptTotal = 7;
                    break;
                case 1:
                    RptTotal = 8;
                    break;
                case 2:
                    RptTotal = 9;
                    break;
                case 3:
                    RptTotal = 10;
                    break;
                case 4:
                    RptTotal = 11;
                    break;
                case 5:
                    RptTotal = 12;
                    break;
                case 6:
                    RptTotal = 13;
                    break;
                case 7:
                    RptTotal = 14;
                    break;
                case 8:
                    RptTotal = 15;
                    break;
                case 9:
                    RptTotal = 16;
                    break;
                case 10:
                default:
                    RptTotal = 17;
                    break;
            }
            // realDots needs at least RptTotal * 3 dots, because those dots hold the slots and
            // each slot needs a distinct dot; with fewer dots the retry loop cannot finish.
            for (int i = 0; i < RptTotal * SPARKLE_GRP_CNT; i++) {
                int rnd;
                do {
                    // Redraws until isHeld finds that none of the slots filled so far holds the
                    // candidate, so no dot is lit twice.
                    rnd = rand(realDots.size());
                } while (isHeld(rnd, i));
                realDots.get(i).index = rnd;
                // Lights the picked dot by multiplying its alpha by 3, so 85 becomes 255; integer
                // division can lose a little, as 200 / 3 = 66 and 66 * 3 = 198.
                realDots.get(rnd).color = EffectTestUtils.NewColor(realDots.get(rnd).color, Color.alpha(realDots.get(rnd).color) * SPARKLE_DARK_VAL);
            }

            // The value runs from 0 to Integer.MAX_VALUE over Integer.MAX_VALUE * 1000 ms, so it
            // advances about once a second. The long factor keeps the product from overflowing.
            valueAnimator = ValueAnimator.ofInt(Integer.MAX_VALUE);
            valueAnimator.setDuration(Integer.MAX_VALUE * 1000L);
            // Speeds 0 to 4 give 1.5, 1.25, 1, 0.75 and 0.5 seconds per step; any other speed
            // keeps the 1-second default set above.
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
        // The listener fires every frame, but the value changes only once per step, so the check
        // below repaints and moves slots once per step.
        valueAnimator.addUpdateListener(animation -> {
            int n = (int)  animation.getAnimatedValue();
            if (animatedValue != n) {
                animatedValue = n;
                Log.e(TAG, "animatedValue = " + animatedValue);
                Canvas canvas = null;
                canvas = lockCanvas();

                if (canvas != null) {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                    // darken one dot of each group and light up a new, unused dot
                    for (int i = 0; i < RptTotal; i++) {
                        int rnd;
                        // Picks the same slot position in every group, and it rotates with the
                        // step. For example, value 7 and group 2 give 7 % 3 + 2 * 3 = slot 7.
                        int di = animatedValue % SPARKLE_GRP_CNT + i * SPARKLE_GRP_CNT;
                        int did = realDots.get(di).index;
                        // Dims the dot that this slot held so far.
                        realDots.get(did).color = EffectTestUtils.NewColor(realDots.get(did).color, Color.alpha(realDots.get(did).color) / SPARKLE_DARK_VAL);
                        while (true) {
                            rnd = rand(realDots.size());
                            boolean exist = false;
                            // Slot di still holds the old dot during this scan, so the new pick
                            // always differs from the dot that was just dimmed.
                            for (int j = 0; j < RptTotal * SPARKLE_GRP_CNT; j++) {
                                if (realDots.get(j).index == rnd) {
                                    exist = true;
                                }
                                if (exist) {
                                    break;
                                }
                            }
                            if (!exist) {
                                realDots.get(di).index = rnd;
                                realDots.get(rnd).color = EffectTestUtils.NewColor(realDots.get(rnd).color, Color.alpha(realDots.get(rnd).color) * SPARKLE_DARK_VAL);
                                break;
                            }
                        }
                    }

                    for (int[] itiSign : dots_map) {
                        for (int d : itiSign) {
                            Dot dot = realDots.get(d);
                            if (0 == dot.radius1) {
                                continue;
                            }

                            borderPaint.setStrokeWidth(dot.width);

                            // Brightness scales alpha in quarters: 4 keeps it, 2 turns 255 into
                            // 255 * 2 / 4 = 127.
                            int alpha = Color.alpha(dot.color);
                            if (mOnBrightnessChangeListener != null) {
                                int brightness = mOnBrightnessChangeListener.getBrightness();
                                alpha = alpha * brightness / 4;
                            }
                            mCirclePaint.setColor(Color.argb(alpha,
                                    Color.red(dot.color),
                                    Color.green(dot.color),
                                    Color.blue(dot.color))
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
        // Restarts from 0 without end, so the slot rotation continues after the value range runs
        // out.
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.start();
    }

    /**
     * Reports whether any of slots 0 to count - 1 holds the dot; the slot loop passes only the
     * slots it has already filled.
     */
    private boolean isHeld(int rnd, int count) {
        for (int j = 0; j < count; j++) {
            if (realDots.get(j).index == rnd) {
                return true;
            }
        }
        return false;
    }
}
