/*
 * Cycles every dot through the colors returned by the color listener, one color at a time, fading
 * each color from full alpha to nothing. One ValueAnimator per color is built when the surface
 * becomes available, but only one runs at a time. When the running animator reaches 0, its update
 * listener starts the next one, wrapping after the last, so the chain loops until the surface is
 * destroyed and every animator is cancelled. The shared index currAnimator picks both the color
 * and the slot of animatedValue that every listener reads and writes.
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

public class FadeView extends AbstractView {
    private ValueAnimator[] animators;
    /**
     * Last value drawn per animator. Each slot starts at -1, so the first update of each animator
     * always differs and draws.
     */
    private int[] animatedValue;
    private iDuty[] srcDuty;
    private int currAnimator;

    public FadeView(Context context) {
        super(context);
    }

    public FadeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init_base() {
        TAG = FadeView.class.getSimpleName();
    }


    /**
     * Builds the fade for one color index, running linearly from 255 down to 0. Speeds 0 to 4 give
     * 7680, 6400, 5120, 3840 or 2560 ms, that is 6/4 down to 2/4 of 5120. With no speed listener,
     * or any other speed value, the 5120 ms default stays.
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
            // Redraws only when the integer value changes, so the handover below runs once, when 0
            // is first reached, rather than on every frame that reports 0.
            if (animatedValue[currAnimator] != newValue) {
                animatedValue[currAnimator] = newValue;
                Canvas canvas = lockCanvas();
                if (canvas != null) {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    for (int[] i : dots_map) {
                        for (int id : i) {
                            Dot dot = realDots.get(id);
                            dot.color = srcDuty[currAnimator].color;
                            // Dots with a zero inner radius still take the new color but are not
                            // drawn.
                            if (0 != dot.radius1) {
                                borderPaint.setStrokeWidth(dot.width);
                                int brightAlpha = animatedValue[currAnimator];
                                if (mOnBrightnessChangeListener != null) {
                                    // Brightness scales the alpha in quarters, for example 200 * 3
                                    // / 4 = 150.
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
                // fade finished: hand over to the next color's animator
                if (animatedValue[currAnimator] == 0) {
                    currAnimator++;
                    // Wraps past the last color back to index 0; with 3 colors, index 2 becomes 0.
                    currAnimator %= animatedValue.length;
                    animators[currAnimator].start();
                }
            }
        });
        animators[index].setRepeatCount(0);
    }


    @Override
    protected void onSurfaceTextureAvailable_base() {
        // Without a color listener, or with an empty color array, animators stays null, so nothing
        // runs and the destroy hook returns early.
        if (mOnColorChangeListener == null)
            return;
        srcDuty = (iDuty[]) mOnColorChangeListener.getColors();
        if (srcDuty.length <= 0)
            return;


        int cycle = srcDuty.length;
        animators = new ValueAnimator[cycle];
        animatedValue = new int[cycle];
        for (int i = 0; i < cycle; i++) {
            animatedValue[i] = -1;
        }
        for (int i = 0; i < cycle; i++) {
            disappear(i);
        }


        currAnimator = 0;
        // Only the first color's fade is started here; the others wait for the handover in the
        // listener.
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
