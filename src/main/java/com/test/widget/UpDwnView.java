/*
 * Cycles the rows of dots through the supplied colors. The current color's band spreads from the
 * first row while the next color's band spreads from the last row, and the two are blended where
 * they meet. When the surface becomes available and no animator exists yet, each color becomes a
 * 15-shade ramp and a looping linear ValueAnimator counts 15 steps per color. Each step writes row
 * colors into the shared realDots, then draws every visible dot on the locked canvas.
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

import androidx.core.graphics.ColorUtils;

import com.test.data.Dot;
import com.test.data.SuperDuty;
import com.test.data.iDuty;
import com.test.utils.EffectTestUtils;

// 上下循环变换颜色 width 左右渐变
public class UpDwnView extends AbstractView {

    /**
     * Last step drawn; starting at -1 makes the first animator update always draw.
     */
    private int animatedValue = -1;
    /**
     * One 15-shade ramp per color, read by the update listener; index 0 holds the full color and
     * index 14 the darkest shade.
     */
    private SuperDuty[] superDuty;

    public UpDwnView(Context context) {
        super(context);
    }

    public UpDwnView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init_base() {
        TAG = UpDwnView.class.getSimpleName();
    }

    @Override
    protected void onSurfaceTextureAvailable_base() {
        // Setup happens only once: when an animator already exists, nothing is read or rebuilt.
        if (valueAnimator == null) {
            Log.e(TAG, "onSurfaceTextureAvailable valueAnimator == null");
            if (mOnColorChangeListener != null) {
                iDuty[] colors = (iDuty[]) mOnColorChangeListener.getColors();
                // A single color gets a second entry with the same color, which doubles the ramp
                // count and so the cycle length.
                if (colors.length == 1) {
                    colors = new iDuty[]{colors[0], new iDuty(colors[0].color)};
                }
                // An empty color list leaves the animator null, so the method returns below
                // without drawing.
                if(colors.length > 0) {
                    int n = 15;
                    superDuty = new SuperDuty[colors.length];
                    for (int i = 0; i < colors.length; ++i) {
                        superDuty[i] = new SuperDuty();
                        iDuty[] duty = new iDuty[n];
                        int color = colors[i].color;
                        // Each channel is scaled by j/15 while alpha is kept, and the ramp is
                        // filled from its end; e.g. a red of 255 gives 255 at index 0 (j = 15) and
                        // 17 at index 14 (j = 1).
                        for (int j = 1; j <= n; ++j) {
                            duty[n - j] = new iDuty(Color.argb(Color.alpha(color), Color.red(color) * j / n, Color.green(color) * j / n, Color.blue(color) * j / n));
                        }
                        superDuty[i].set(duty);
                    }
                    // With a single value the animator counts from 0 up to 15 per color, so 2
                    // colors give steps 0..30.
                    valueAnimator = ValueAnimator.ofInt((superDuty.length) * 15);
                    // 7500 ms per color, which is 500 ms for each of its 15 steps.
                    long duration = superDuty.length * 7500L;

                    valueAnimator.setDuration(duration);
                    // Speeds 0 to 4 scale the duration from 6/4 down to 2/4; e.g. 2 colors (15000
                    // ms) at speed 4 run 7500 ms. Any other speed keeps the default.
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
                // The animator's end value would index one ramp past the array, so it is folded
                // into the final step; e.g. with 2 colors, 30 becomes 29.
                int value = Math.min((int) animation.getAnimatedValue(), superDuty.length * 15 - 1);
                if (animatedValue != value) {
                    animatedValue = value;
                    Canvas canvas = lockCanvas();
                    if (canvas != null) {
                        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                        // i is the step within the current color (0..14); the quotient picks the
                        // ramp fading out, and the next ramp wraps to 0 after the last.
                        int i = animatedValue % 15;
                        SuperDuty aDuty = superDuty[animatedValue / 15];
                        SuperDuty bDuty = superDuty[(animatedValue / 15 + 1) % superDuty.length];

                        int[][] dots = dots_map;
                        // 先全部填充成底色
                        for (int[] j : dots) {
                            for (int k : j) {
                                // Rows that neither band reaches keep this base color; the
                                // blending branch also uses it to spot untouched dots.
                                realDots.get(k).color = 0xFF2E2C33;
                            }
                        }

                        // In the first half of the steps the bands cannot overlap: with 10 rows, i
                        // is at most 4, so rows 0..4 and 5..9 are written separately.
                        if (i < dots_map.length / 2) {

                            // 各个段隐藏
                            for (int j = i, m = 0; j >= 0; --j) {
                                int color = aDuty.mDuty[j].color;
                                if (m == dots_map.length) {
                                    break;
                                }
                                for (int k = 0; k < dots_map[m].length; ++k) {
                                    realDots.get(dots_map[m][k]).color = color;
                                }
                                ++m;
                            }
                            // 各个段显示
                            for (int j = i, m = dots_map.length - 1; j >= 0; --j) {
                                int color = bDuty.mDuty[j].color;
                                if (m == -1) {
                                    break;
                                }
                                for (int k = 0; k < dots_map[m].length; ++k) {
                                    realDots.get(dots_map[m][k]).color = color;
                                }
                                --m;
                            }
                        } else {
                            // 各个段隐藏
                            for (int j = i, m = 0; j >= 0; --j) {
                                int color = aDuty.mDuty[j].color;
                                if (m == dots_map.length) {
                                    break;
                                }
                                for (int k = 0; k < dots_map[m].length; ++k) {
                                    realDots.get(dots_map[m][k]).color = color;
                                }
                                ++m;
                            }
                            // 各个段显示
                            for (int j = i, m = dots_map.length - 1; j >= 0; --j) {
                                int color = bDuty.mDuty[j].color;
                                if (m == -1) {
                                    break;
                                }
                                float ratio = calBlendRatio(i, m);
                                for (int k = 0; k < dots_map[m].length; ++k) {
                                    Dot dot = realDots.get(dots_map[m][k]);
                                    // A dot still at the base color was not reached by the fading
                                    // band and takes the new color outright.
                                    if (dot.color == 0xFF2E2C33) {
                                        dot.color = color;
                                    } else {
                                        dot.color = ColorUtils.blendARGB(dot.color, color, ratio);
                                    }
                                }
                                --m;
                            }
                        }
                        // 根据刷子width渲染颜色
                        for (int j[] : dots_map) {
                            for (int k : j) {
                                Dot dot = realDots.get(k);
                                if (0.0F != dot.radius1) {
                                    borderPaint.setStrokeWidth(dot.width);
                                    if (mOnBrightnessChangeListener != null) {
                                        // Brightness is divided by 4 against the dot's alpha, e.g.
                                        // alpha 255 at brightness 2 gives 127.
                                        int alpha = mOnBrightnessChangeListener.getBrightness() * Color.alpha(dot.color) / 4;
                                        mCirclePaint.setColor(EffectTestUtils.NewColor(dot.color, alpha));
                                    } else {
                                        mCirclePaint.setColor(dot.color);
                                    }
                                    // The border at radius2 is drawn first so the fill at radius1
                                    // paints over it.
                                    canvas.drawCircle(dot.centerX, dot.centerY, dot.radius2, borderPaint);
                                    canvas.drawCircle(dot.centerX, dot.centerY, dot.radius1, mCirclePaint);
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
     * Returns the next color's share for row n at step i; rows outside the computed range keep
     * 0.5. When i is at most the last row index, rows (last - i) to i get numerators counting down
     * from 32; e.g. with 10 rows and i = 6, row 3 gets 32/63 and row 6 gets 29/63. Past that,
     * every row gets one, starting from 32 - (i - last); e.g. i = 12 gives row 0 a ratio of 29/51.
     * The denominator 75 - 2i stays at 47 or more for i up to 14.
     */
    private float calBlendRatio(int i, int n) {
        float ratio = 0.5F;
        int m = dots_map.length - 1;
        if (i <= m) {
            for (int j = 32, k = dots_map.length - 1 - i; k <= i; --j, ++k) {
                if (n == k) {
                    ratio = (float) j * 1.0F / (75 - i * 2);
                }
            }
        } else {
            for (int j = 32 - (i - (dots_map.length - 1)), k = 0; k < dots_map.length; --j, ++k) {
                if (n == k) {
                    ratio = (float) j * 1.0F / (75 - i * 2);
                }
            }
        }
        Log.e(TAG, String.format("calBlendRatio ratio = %f", ratio));
        return ratio;
    }


}
