/*
 * Animates a chase of colors across the dot grid. Each source color is expanded into a run of
 * steps whose alpha fades out, and each animation frame shifts which step lands on which dot. When
 * the surface becomes available, the frames are built once as SuperDuty arrays and handed to a
 * ValueAnimator through SuperDutyEvaluator. The update listener redraws every dot on a locked
 * canvas only when the frame object changes. The inherited listeners supply the colors, the run
 * length, the speed and the brightness; without both a color listener and an "other" listener no
 * animator is created and nothing is drawn.
 */
package com.test.dummy;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;

import com.test.data.Dot;
import com.test.data.SuperDuty;
import com.test.data.iDuty;
import com.test.utils.EffectTestUtils;
import com.test.utils.SuperDutyEvaluator;
import com.test.widget.AbstractView;

public class SnakeView1 extends AbstractView {

    private SuperDutyEvaluator superDutyEvaluator;
    /**
     * Last frame drawn; it is compared by reference so that repeated updates that yield the same
     * frame skip redrawing.
     */
    private SuperDuty animatedValue;

    public SnakeView1(Context context) {
        super(context);
    }

    public SnakeView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init_base() {
        TAG = SnakeView1.class.getSimpleName();
        superDutyEvaluator = new SuperDutyEvaluator();
    }

    @Override
    protected void onSurfaceTextureAvailable_base() {
        // The animator is built only once; later surface callbacks do nothing while one exists.
        if (null == valueAnimator) {
            Log.e(TAG, "onSurfaceTextureAvailable valueAnimator == null");
            if (null != mOnColorChangeListener) {
                iDuty[] srcDuty = (iDuty[]) mOnColorChangeListener.getColors();
                if (null != mOnOtherChangeListener) {
                    // principal is the number of alpha steps per source color, the "other" value
                    // plus 4; for example, other 0 gives 4 steps per color.
                    int principal = mOnOtherChangeListener.getOther() + 4;
                    int duty_number = srcDuty.length * principal;
                    iDuty[] mapDuty = new iDuty[duty_number];
                    for (int i = 0; i < srcDuty.length; i++) {
                        int currentColor = srcDuty[i].color;
                        int currentAlpha = Color.alpha(currentColor);
                        // Steps run from full alpha downward into a contiguous block per color.
                        // With principal 4 and alpha 255, j=4..1 gives alphas 255, 191, 127 and 63
                        // at indices i*4+0 to i*4+3.
                        for (int j = principal; j >= 1; j--) {
                            int newAlpha = currentAlpha * j / principal;
                            int index = i * principal + (principal - j);
                            mapDuty[index] = new iDuty(EffectTestUtils.NewColor(currentColor, newAlpha));
                            Log.e(TAG, String.format("color = 0x%08x", mapDuty[index].color));
                        }
                    }

                    // An empty color list gives zero steps; this guard then leaves valueAnimator
                    // null instead of building zero frames and taking a modulo by zero.
                    if (duty_number > 0) {
                        SuperDuty[] dutys = new SuperDuty[duty_number];
                        // Frame i is the step list rotated by i: entry j takes step (i+j) mod
                        // duty_number, so each frame shifts every color one place. For example,
                        // with 8 steps and 3 entries, frame 6 uses steps 6, 7 and 0.
                        for (int i = 0; i < duty_number; i++) {
                            dutys[i] = new SuperDuty();
                            iDuty[] duty = new iDuty[dots_map.length];
                            for (int j = 0; j < dots_map.length; j++) {
                                int index = (i + j) % duty_number;
                                duty[j] = mapDuty[index];
                            }
                            dutys[i].set(duty);
                        }

                        // The cast passes the frames as the varargs value list rather than as one
                        // single value.
                        valueAnimator = ValueAnimator.ofObject(superDutyEvaluator, (Object[]) dutys);

                        // Each frame gets 250 ms at normal speed, so 8 frames make a 2000 ms
                        // cycle.
                        long baseTime = 250L * duty_number;
                        valueAnimator.setDuration(baseTime);

                        if (null != mOnSpeedChangeListener) {
                            int currentSpeed = mOnSpeedChangeListener.getSpeed();
                            // Speeds 0 to 4 scale the base from 6/4 (slowest) down to 2/4
                            // (fastest); any other value keeps the base duration.
                            switch (currentSpeed) {
                                case 0:
                                    valueAnimator.setDuration(baseTime * 6 / 4);
                                    break;
                                case 1:
                                    valueAnimator.setDuration(baseTime * 5 / 4);
                                    break;
                                case 2:
                                    valueAnimator.setDuration(baseTime * 4 / 4);
                                    break;
                                case 3:
                                    valueAnimator.setDuration(baseTime * 3 / 4);
                                    break;
                                case 4:
                                    valueAnimator.setDuration(baseTime * 2 / 4);
                                    break;
                            }
                        }
                    }
                }
            }

            // no colors available, nothing to animate
            if (null == valueAnimator) {
                return;
            }

            // Accelerating interpolation makes the frames advance slowly at the start of each
            // cycle and faster toward its end.
            valueAnimator.setInterpolator(new AccelerateInterpolator());

            valueAnimator.addUpdateListener(
                    animation -> {
                        SuperDuty position = (SuperDuty) animation.getAnimatedValue();
                        if (position != animatedValue) {
                            animatedValue = position;
                            Canvas canvas = lockCanvas();
                            if (null != canvas) {
                                // The whole surface is cleared to transparent before every dot is
                                // redrawn.
                                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                                // index runs over all dots in dots_map order, but each frame holds
                                // one entry per row of dots_map, so the modulo wraps it and frame
                                // entries repeat along the grid.
                                int index = 0;
                                for (int[] line : dots_map) {
                                    for (int i : line) {
                                        index %= animatedValue.mDuty.length;
                                        iDuty duty = animatedValue.mDuty[index];
                                        Dot dot = realDots.get(i);
                                        // A dot with radius1 0 is not drawn but still uses up an
                                        // index, which keeps the later dots on the same color
                                        // pattern.
                                        if (0 != dot.radius1) {
                                            borderPaint.setStrokeWidth(dot.width);

                                            if (null != mOnBrightnessChangeListener) {
                                                // With a brightness listener, the alpha is scaled by
                                                // the level over 4; otherwise the step color is used
                                                // as is.
                                                int newBright = duty.getNewBrightColor(mOnBrightnessChangeListener.getBrightness());
                                                mCirclePaint.setColor(newBright);
                                            } else {
                                                mCirclePaint.setColor(duty.color);
                                            }

                                            // The ring is drawn first at radius2 with the border
                                            // stroke width, and the fill at radius1 is drawn over
                                            // it.
                                            canvas.drawCircle(dot.centerX, dot.centerY, dot.radius2, borderPaint);
                                            canvas.drawCircle(dot.centerX, dot.centerY, dot.radius1, mCirclePaint);
                                        }
                                        index++;
                                    }
                                }
                            }
                            unlockCanvasAndPost(canvas);
                        }
                    });

            // Restarting endlessly makes the chase loop without a pause.
            valueAnimator.setRepeatMode(ValueAnimator.RESTART);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.start();
        }
    }
}
