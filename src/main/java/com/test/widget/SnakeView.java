/*
 * Runs a chain of colors along the dot grid, with each palette color becoming a tail whose alpha
 * rises over several dots. Setup turns the palette into the realDuty table of alpha-scaled colors.
 * It then seeds every dot with a table color and that entry's position in index, and starts an
 * integer animator. On each change of the integer, the update listener draws the grid and shifts
 * every dot's color and index one place along the reading order of dots_map. It then steps the
 * first dot back one entry in realDuty, so new colors keep entering at the head.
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

public class SnakeView extends AbstractView {


    public SnakeView(Context context) {
        super(context);
    }

    public SnakeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init_base() {
        TAG = SnakeView.class.getSimpleName();
    }

    /**
     * Tail colors, len entries per palette color; a dot's index field holds its position in this
     * table.
     */
    private iDuty[] realDuty;
    /**
     * Last integer delivered; -1 makes the first update draw.
     */
    private int animatedValue = -1;

    @Override
    protected void onSurfaceTextureAvailable_base() {
        // Setup runs once while no animator exists, and it needs both the color and the other
        // listener.
        if (valueAnimator == null) {
            Log.e(TAG, "onSurfaceTextureAvailable valueAnimator == null");
            if (mOnColorChangeListener != null) {
                iDuty[] srcDuty = (iDuty[]) mOnColorChangeListener.getColors();
                if (mOnOtherChangeListener != null) {
                    // Tail length is at least 4 and grows with the other setting.
                    int len = 4 + mOnOtherChangeListener.getOther();
                    // each color becomes a fading tail of len steps
                    realDuty = new iDuty[srcDuty.length * len];
                    for (int i = 0; i < srcDuty.length; i++) {
                        int color = srcDuty[i].color;
                        for (int j = 1; j <= len; j++) {
                            int alpha = Color.alpha(color);
                            // Alpha rises in len equal steps, e.g. alpha 255 with len = 4 gives
                            // 63, 127, 191 and 255, filling slots i * len to i * len + len - 1.
                            int a = alpha * j / len;
                            realDuty[i * len + j - 1] = new iDuty(EffectTestUtils.NewColor(color, a));
                            Log.e(TAG, String.format("color = 0x%08x", realDuty[i * len + j - 1].color));
                        }
                    }

                    // An empty palette leaves the table empty, so no animator is made and the
                    // method returns below.
                    if (realDuty.length > 0) {
                        int b = 0;
                        // Dots are seeded in realDots order by cycling through the table, e.g.
                        // with a table of 8, the ninth dot gets entry 0 again.
                        for (int i = 0; i < realDots.size(); i++) {
                            Dot dot = realDots.get(i);
                            dot.color = realDuty[b].color;
                            dot.index = b;
                            b = (b + 1) % realDuty.length;
                        }

                        // The value goes up to the table length over 250 ms per entry, so with the
                        // linear interpolator it changes about every 250 ms at the default speed
                        // and each change is one shift; speeds 0 to 4 scale the period by 6/4 down
                        // to 2/4, and other speeds keep it.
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

                        // walk backwards so every dot takes over the color of its predecessor
                        for (int i = dots_map.length - 1; i >= 0; i--) {
                            for (int j = dots_map[i].length - 1; j >= 0; j--) {
                                Dot dot = realDots.get(dots_map[i][j]);
                                // Each dot is drawn with its color from before the shift, so the
                                // frame shows the current state and the copy below prepares the
                                // next one.
                                if (0 != dot.radius1) {
                                    borderPaint.setStrokeWidth(dot.width);

                                    if (mOnBrightnessChangeListener != null) {
                                        // Brightness scales alpha in quarters, e.g. alpha 191 at
                                        // brightness 2 gives 95.
                                        int alpha =
                                                Color.alpha(dot.color)
                                                        * mOnBrightnessChangeListener.getBrightness()
                                                        / 4;
                                        mCirclePaint.setColor(EffectTestUtils.NewColor(dot.color, alpha));
                                    } else {
                                        mCirclePaint.setColor(dot.color);
                                    }

                                    canvas.drawCircle(dot.centerX, dot.centerY, dot.radius2, borderPaint);
                                    canvas.drawCircle(dot.centerX, dot.centerY, dot.radius1, mCirclePaint);

                                    // The predecessor is the previous dot in the row, or the last
                                    // dot of the previous row for a row's first dot;
                                    // dots_map[0][0] has no predecessor and is set after the loop.
                                    if (i > 0) {
                                        if (j > 0) {
                                            dot.color = realDots.get(dots_map[i][j - 1]).color;
                                            dot.index = realDots.get(dots_map[i][j - 1]).index;
                                        } else {
                                            dot.color = realDots.get(dots_map[i - 1][dots_map[i - 1].length - 1]).color;
                                            dot.index = realDots.get(dots_map[i - 1][dots_map[i - 1].length - 1]).index;
                                        }
                                    } else {
                                        if (j > 0) {
                                            dot.color = realDots.get(dots_map[0][j - 1]).color;
                                            dot.index = realDots.get(dots_map[0][j - 1]).index;
                                        }
                                    }

                                } else {
                                    // Dots with a zero inner radius are not drawn but still pass
                                    // colors on, so the chain stays unbroken across them.
                                    if (i > 0) {
                                        if (j > 0) {
                                            dot.color = realDots.get(dots_map[i][j - 1]).color;
                                            dot.index = realDots.get(dots_map[i][j - 1]).index;
                                        } else {
                                            dot.color = realDots.get(dots_map[i - 1][dots_map[i - 1].length - 1]).color;
                                            dot.index = realDots.get(dots_map[i - 1][dots_map[i - 1].length - 1]).index;
                                        }
                                    } else {
                                        if (j > 0) {
                                            dot.color = realDots.get(dots_map[0][j - 1]).color;
                                            dot.index = realDots.get(dots_map[0][j - 1]).index;
                                        }
                                    }
                                }
                            }
                        }

                        // the first dot steps back through the color table
                        int index = realDots.get(dots_map[0][0]).index;
                        // The head walks backwards through the whole table, wrapping from entry 0
                        // to realDuty.length - 1.
                        if (index > 0) {
                            realDots.get(dots_map[0][0]).color = realDuty[index - 1].color;
                            realDots.get(dots_map[0][0]).index = index - 1;
                        } else {
                            realDots.get(dots_map[0][0]).color = realDuty[realDuty.length - 1].color;
                            realDots.get(dots_map[0][0]).index = realDuty.length - 1;
                        }
                    }

                    unlockCanvasAndPost(canvas);
                }
            });

            // Repeats forever; dots keep their colors and indexes across restarts, so the chain
            // continues rather than being reseeded.
            valueAnimator.setRepeatMode(ValueAnimator.RESTART);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);

            valueAnimator.start();
        }
    }
}
