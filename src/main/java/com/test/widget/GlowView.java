/*
 * Makes every dot pulse on its own: after a per-dot delay, each dot raises its alpha to a target,
 * drops it to 0, and repeats. Per-dot state lives in ModeTime (updates left to wait) and ModeStep
 * (0 while fading in, otherwise fading out), both indexed by dot id. One endless ValueAnimator
 * drives everything, advancing all state and redrawing once per change of its integer value. Setup
 * happens only while valueAnimator is null, so a later call keeps the running animator and its
 * listener.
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

public class GlowView extends AbstractView {
    /**
     * Last animator value handled. Starting at -1 makes the first update count.
     */
    private int animatedValue = -1;
    private iDuty[] Duty;
    private int[] ModeStep;
    private int[] ModeTime;




    public GlowView(Context context) {
        super(context);
    }

    public GlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    @Override
    protected void init_base() {
        TAG = GlowView.class.getSimpleName();
    }



    @Override
    protected void onSurfaceTextureAvailable_base() {
        // Both arrays are indexed by dot id, so every id in dots_map must be below
        // realDots.size(). They are reallocated on every call, before the null check, so a running
        // animator then finds every delay at 0 and every dot in step 0.
        ModeTime = new int[realDots.size()];
        ModeStep = new int[realDots.size()];
        if (valueAnimator == null){
            Log.e(TAG, "onSurfaceTextureAvailable valueAnimator == null");
            if (mOnColorChangeListener != null) {
                Duty = (iDuty[]) mOnColorChangeListener.getColors();
                if (Duty.length == 0) {
                    return;
                }
                // Starting colors go round-robin over Duty in row order.
                int cycle = 0;
                for (int[] i : dots_map) {
                    for (int id : i) {
                        realDots.get(id).color = Duty[cycle].color;
                        cycle++;
                        cycle %= Duty.length;
                        ModeStep[id] = 0;
                        // random start delay in frames
                        ModeTime[id] = rand(50);
                    }
                }
                // Integer.MAX_VALUE steps over Integer.MAX_VALUE * 1000 ms give each integer step
                // 1000 ms at speed 2, so the state advances about once a second. Speeds 0 to 4
                // make each step 1500, 1250, 1000, 750 or 500 ms. The 1000L keeps the product in
                // long arithmetic.
                valueAnimator = ValueAnimator.ofInt(Integer.MAX_VALUE);
                long maxDuration = Integer.MAX_VALUE * 1000L;
                valueAnimator.setDuration(maxDuration);
                if (mOnSpeedChangeListener != null) {
                    switch (mOnSpeedChangeListener.getSpeed()) {
                        case 0:
                            valueAnimator.setDuration(maxDuration * 6 / 4);
                            break;

                        case 1:
                            valueAnimator.setDuration(maxDuration * 5 / 4);
                            break;

                        case 2:
                            valueAnimator.setDuration(maxDuration * 4 / 4);
                            break;

                        case 3:
                            valueAnimator.setDuration(maxDuration * 3 / 4);
                            break;

                        case 4:
                            valueAnimator.setDuration(maxDuration * 2 / 4);
                            break;
                    }
                }
            } else {
                return;
            }
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(animation -> {
                int newValue = (int) animation.getAnimatedValue();
                if (animatedValue != newValue) {
                    animatedValue = newValue;
                    Canvas canvas = lockCanvas();
                    if (canvas != null) {
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        for (int[] i : dots_map) {
                            for (int id : i) {
                                Dot dot = realDots.get(id);
                                // A waiting dot keeps its current color, and the second loop below
                                // still draws it.
                                if (ModeTime[id] > 0) {
                                    ModeTime[id]--;
                                    continue;
                                }
                                // The target alpha comes from Duty[id % Duty.length], which need
                                // not be the color the dot received at start. The step is one
                                // fifteenth of the target, at least 1. A target of 255 gives 17,
                                // so a dot takes 15 updates to rise from 0 and 15 to fall back.
                                int alpha = Color.alpha(Duty[id % Duty.length].color);
                                int ALPHA_STEP = Math.max(1, alpha / 15);
                                // step 0 fades in, otherwise fades out
                                if (ModeStep[id] == 0) {
                                    // A dot already at or above the target changes direction on
                                    // this update without changing color, so each turn costs one
                                    // update.
                                    if (Color.alpha(dot.color) < alpha) {
                                        dot.color = EffectTestUtils.NewColor(dot.color,
                                                Math.min(alpha, Color.alpha(dot.color)+ ALPHA_STEP));
                                    } else {
                                        ModeStep[id]++;
                                    }
                                } else {
                                    if (Color.alpha(dot.color) > 0) {
                                        dot.color = EffectTestUtils.NewColor(dot.color,
                                                Math.max(0, Color.alpha(dot.color) - ALPHA_STEP));
                                    } else {
                                        // At 0 the dot switches back to fading in, and its alpha
                                        // starts rising on the next update.
                                        ModeStep[id] = 0;
                                    }
                                }
                            }
                        }
                        for (int[] i : dots_map) {
                            for (int id : i) {
                                Dot dot = realDots.get(id);
                                if (0 != dot.radius1) {
                                    borderPaint.setStrokeWidth(dot.width);
                                    // Drawing uses the alpha just computed, scaled by brightness
                                    // in quarters, for example 68 * 2 / 4 = 34.
                                    int brightAlpha = Color.alpha(dot.color);
                                    if (mOnBrightnessChangeListener != null) {
                                        brightAlpha = brightAlpha * mOnBrightnessChangeListener.getBrightness() / 4;
                                    }
                                    mCirclePaint.setColor(EffectTestUtils.NewColor(dot.color,brightAlpha));
                                    canvas.drawCircle(dot.centerX, dot.centerY,
                                            dot.radius2, borderPaint);
                                    canvas.drawCircle(dot.centerX, dot.centerY,
                                            dot.radius1, mCirclePaint);
                                }
                            }
                        }
                    }
                    unlockCanvasAndPost(canvas);
                }
            });
            // Infinite restarts keep the pulse going if the very long range ever completes.
            valueAnimator.setRepeatMode(ValueAnimator.RESTART);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.start();
        }
    }


}
