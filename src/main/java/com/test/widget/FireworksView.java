/*
 * Plays a repeating show in three phases per color. First a sweep lights the rows one by one in
 * that color against a background color, then all dots fade out in that color, then a second fade
 * runs in which consecutive dots take successive colors. Each phase is its own ValueAnimator in a
 * flat array, indexed so that k / 3 is the color and k % 3 the phase; with a single color, only a
 * sweep and one plain fade exist. Only the animator at currAnimator runs. Its update listener
 * starts the next one when it reaches its end value, wrapping at the end of the array, and
 * destroying the surface cancels them all.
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

import com.galderio.R;
import com.test.data.Dot;
import com.test.data.iDuty;
import com.test.utils.EffectTestUtils;

public class FireworksView extends AbstractView {
    private ValueAnimator[] animators;
    private int[] animatedValue;
    private iDuty[]  srcDuty;
    private int currAnimator;
    /**
     * Resource color shown by the rows the sweep has not reached yet.
     */
    private int backgroundColor;



    public FireworksView(Context context) {
        super(context);
    }

    public FireworksView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void init_base() {
        TAG = FireworksView.class.getSimpleName();
        backgroundColor = getResources().getColor(R.color.group_bg0);
    }



    /**
     * Builds one fade phase, running linearly from 255 down to 0. It uses the same speed table as
     * the sweep: 7680 to 2560 ms for speeds 0 to 4, and 5120 ms otherwise.
     */
    private void disappear(int index) {
        animators[index] = ValueAnimator.ofInt(255, 0);
        animators[index].setDuration(5120L);
        if (mOnSpeedChangeListener != null) {
            switch (mOnSpeedChangeListener.getSpeed()) {
                case 0:
                    animators[index].setDuration(7680L);
                    break;

                case 1:
                    animators[index].setDuration(6400L);
                    break;

                case 2:
                    animators[index].setDuration(5120L);
                    break;

                case 3:
                    animators[index].setDuration(3840L);
                    break;

                case 4:
                    animators[index].setDuration(2560L);
                    break;
            }
        }
        animators[index].setInterpolator(new LinearInterpolator());
        animators[index].addUpdateListener(animation -> {
            int newValue = (int) animation.getAnimatedValue();
            if (animatedValue[currAnimator] != newValue) {
                animatedValue[currAnimator] = newValue;
                Canvas canvas = lockCanvas();
                if (canvas != null) {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    // The color index restarts at 0 on every frame, so each dot keeps the same
                    // color throughout the multicolor phase. With 3 colors, dots in row order get
                    // 0, 1, 2, 0, and so on, with the count running on across rows.
                    int index_color = 0;
                    for (int[] i : dots_map) {
                        for (int id : i) {
                            Dot dot = realDots.get(id);
                            // third phase of each color cycles through all colors
                            if (currAnimator % 3 == 2) {
                                dot.color = srcDuty[index_color].color;
                                index_color++;
                                index_color %= srcDuty.length;
                            } else {
                                // In the plain fade, k / 3 picks the color; animator 4 is the fade
                                // of color 1. With cycle 2, the single fade at index 1 uses color
                                // 0.
                                dot.color = srcDuty[currAnimator / 3].color;
                            }
                            if (0 != dot.radius1) {
                                borderPaint.setStrokeWidth(dot.width);
                                int brightAlpha = animatedValue[currAnimator];
                                if (mOnBrightnessChangeListener != null) {
                                    brightAlpha = brightAlpha * mOnBrightnessChangeListener.getBrightness() / 4;
                                }
                                mCirclePaint.setColor(EffectTestUtils.NewColor(dot.color, brightAlpha));
                                canvas.drawCircle(dot.centerX, dot.centerY,
                                        dot.radius2, borderPaint);
                                canvas.drawCircle(dot.centerX, dot.centerY,
                                        dot.radius1, mCirclePaint);
                            }
                        }
                    }
                }
                unlockCanvasAndPost(canvas);
                // Fade phases hand over at 0, and only once, because the listener reacts only to
                // changed values.
                if (animatedValue[currAnimator] == 0) {
                    currAnimator++;
                    currAnimator %= animatedValue.length;
                    animators[currAnimator].start();
                }
            }
        });
        animators[index].setRepeatCount(0);
    }


    @Override
    protected void onSurfaceTextureAvailable_base() {
        if (mOnColorChangeListener == null)
            return;
        srcDuty = (iDuty[]) mOnColorChangeListener.getColors();
        if (srcDuty.length <= 0)
            return;


        // n colors give 3n animators. One color gives 2, a sweep and a plain fade, skipping the
        // multicolor fade, which would look the same with a single color.
        int cycle;
        if (srcDuty.length > 1) {
            cycle = srcDuty.length * 3;
        } else {
            cycle = 2;
        }
        animators = new ValueAnimator[cycle];
        animatedValue = new int[cycle];
        for (int i = 0; i < cycle; i++) {
            animatedValue[i] = -1;
        }
        // k steps through the sweep slots 0, 3, 6 and so on, filling the two fade slots after
        // each. With cycle 2, only k = 0 runs and only slot 1 exists, which is why k + 2 is
        // guarded.
        for (int k = 0; k < cycle; k += 3) {
            // The sweep value counts up to the number of rows. Its duration is 250 ms per row at
            // speed 2, so 8 rows take 2000 ms; speeds 0 to 4 scale this by 6/4 down to 2/4.
            animators[k] = ValueAnimator.ofInt(dots_map.length);
            long duration = dots_map.length * 250L;
            animators[k].setDuration(duration);
            if (mOnSpeedChangeListener != null) {
                switch (mOnSpeedChangeListener.getSpeed()) {
                    case 0:
                        animators[k].setDuration(duration * 6 / 4);
                        break;

                    case 1:
                        animators[k].setDuration(duration * 5 / 4);
                        break;

                    case 2:
                        animators[k].setDuration(duration * 4 / 4);
                        break;

                    case 3:
                        animators[k].setDuration(duration * 3 / 4);
                        break;

                    case 4:
                        animators[k].setDuration(duration * 2 / 4);
                        break;
                }
            }
            animators[k].setInterpolator(new LinearInterpolator());
            animators[k].addUpdateListener(animation -> {
                int newValue = (int) animation.getAnimatedValue();
                if (animatedValue[currAnimator] != newValue) {
                    animatedValue[currAnimator] = newValue;
                    Canvas canvas = lockCanvas();
                    if (canvas != null) {
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        // rows up to the current value are lit, the rest show the background
                        for (int m = 0; m < dots_map.length; m++) {
                            int color = backgroundColor;
                            // Row m is lit once the value reaches m, so row 0 is lit from the
                            // first frame and every row is lit when the value equals
                            // dots_map.length.
                            if (m <= animatedValue[currAnimator]) {
                                color = srcDuty[currAnimator / 3].color;
                            }
                            for (int n = 0; n < dots_map[m].length; n++) {
                                Dot dot = realDots.get(dots_map[m][n]);
                                dot.color = color;
                                if (0 != dot.radius1) {
                                    borderPaint.setStrokeWidth(dot.width);
                                    // Unlike the fade phases, the sweep scales the alpha of the
                                    // row color itself by brightness in quarters, rather than an
                                    // animated alpha.
                                    if (mOnBrightnessChangeListener != null) {
                                        int alpha = Color.alpha(dot.color);
                                        int newColor = EffectTestUtils.NewColor(dot.color,
                                                alpha * mOnBrightnessChangeListener.getBrightness() / 4);
                                        mCirclePaint.setColor(newColor);
                                    } else {
                                        mCirclePaint.setColor(dot.color);
                                    }
                                    canvas.drawCircle(dot.centerX, dot.centerY,
                                            dot.radius2, borderPaint);
                                    canvas.drawCircle(dot.centerX, dot.centerY,
                                            dot.radius1, mCirclePaint);
                                }
                            }
                        }
                    }
                    unlockCanvasAndPost(canvas);
                    // The sweep hands over when the value reaches the row count, which is the end
                    // of its range, with all rows lit on that frame.
                    if (animatedValue[currAnimator] == dots_map.length) {
                        currAnimator++;
                        currAnimator %= animatedValue.length;
                        animators[currAnimator].start();
                    }
                }
            });
            animators[k].setRepeatCount(0);
            disappear(k + 1);
            if (cycle > 2) {
                disappear(k + 2);
            }
        }



        // The show always starts with the sweep of color 0.
        currAnimator = 0;
        animators[currAnimator].start();
    }

    @Override
    protected void onSurfaceTextureDestroyed_base() {
        if (animators == null)
            return;
        for (ValueAnimator valueAnimator : animators) {
            if (valueAnimator != null) {
                Log.e(TAG, "onSurfaceTextureDestroyed cancel");
                valueAnimator.cancel();
            }
        }
    }


}
