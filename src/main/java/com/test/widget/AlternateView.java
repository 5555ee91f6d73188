/*
 * Animates two alternating colors: the animator moves through the ComplexDuty keyframes from the
 * color listener, and ComplexDutyEvaluator produces the values in between. Each new value causes a
 * full redraw in which dots at even positions in realDots take mDuty1 and dots at odd positions
 * take mDuty2. Each keyframe gets one second, scaled by the speed listener, and the animation
 * loops until the surface is destroyed. If there is no color listener or its array is empty, no
 * animator is built and nothing is drawn.
 */
package com.test.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.test.data.ComplexDuty;
import com.test.data.Dot;
import com.test.utils.ComplexDutyEvaluator;

/**
 * 交错
 */
public class AlternateView extends AbstractView{

    /**
     * This field has no initializer, so the evaluator created in init_base during the superclass
     * constructor is kept.
     */
    private ComplexDutyEvaluator complexDutyEvaluator;

    public AlternateView(Context context) {
        super(context);
    }

    public AlternateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init_base() {
        TAG = AlternateView.class.getSimpleName();
        complexDutyEvaluator = new ComplexDutyEvaluator();
    }

    /**
     * The last value drawn, compared by reference, so a callback that returns the same object
     * skips the redraw.
     */
    private ComplexDuty animatedValue;

    @Override
    protected void onSurfaceTextureAvailable_base() {
        if (valueAnimator == null) {
            Log.e(TAG, "onSurfaceTextureAvailable valueAnimator == null");

            if (mOnColorChangeListener != null) {
                // The listener must return a ComplexDuty array here; any other array type makes
                // this cast throw.
                ComplexDuty[] complexDuties = (ComplexDuty[]) mOnColorChangeListener.getColors();
                if (complexDuties != null && complexDuties.length > 0) {
                    valueAnimator = ValueAnimator.ofObject(complexDutyEvaluator,
                            (Object[]) complexDuties);
                    // One second per keyframe, so 3 colors give 3000 ms.
                    long TempTime = 1000 * complexDuties.length;
                    valueAnimator.setDuration(TempTime);

                    if (mOnSpeedChangeListener != null) {
                        int duration = mOnSpeedChangeListener.getSpeed();
                        // Speed scales the base in quarters: 0 gives 6/4 (3000 becomes 4500), 4
                        // gives 2/4 (1500), and any value outside 0 to 4 keeps the base.
                        switch (duration) {
                            case 0:
                                valueAnimator.setDuration(6 * TempTime / 4L);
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
            }
            // With no usable colors, valueAnimator stays null, so the next available surface tries
            // again.
            if (valueAnimator == null) {
                return;
            }
            // Eases in and out over each full pass through the keyframes.
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.addUpdateListener(animation -> {
                ComplexDuty animatedValue = (ComplexDuty) animation.getAnimatedValue();

                if (this.animatedValue != animatedValue) {
                    this.animatedValue = animatedValue;

                    // lockCanvas can return null, and then nothing is drawn for this value.
                    Canvas canvas = lockCanvas();
                    if (canvas != null) {
                        // Clears the previous frame, since the view is transparent and old pixels
                        // would otherwise remain.
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        if (realDots.size() > 0) {
                            for (int index = 0; index < realDots.size(); index++) {
                                Dot dot = realDots.get(index);
                                // A dot with a zero fill radius is skipped entirely, including its
                                // border ring.
                                if (0f != dot.radius1) {
                                    borderPaint.setStrokeWidth(dot.width);

                                    // Parity is taken from the position in realDots, so dots next
                                    // to each other in list order alternate between the two halves
                                    // of the ComplexDuty.
                                    if (index % 2 == 0) {

                                        // Brightness is queried again for every dot, so a change
                                        // shows on the next frame.
                                        if (mOnBrightnessChangeListener != null) {
                                            int brightness = mOnBrightnessChangeListener
                                                    .getBrightness();
                                            int color = this.animatedValue.mDuty1
                                                    .getNewBrightColor(brightness);
                                            mCirclePaint.setColor(color);
                                        } else {
                                            mCirclePaint.setColor(this.animatedValue.mDuty1.color);
                                        }
                                    } else {
                                        if (mOnBrightnessChangeListener != null) {
                                            int brightness = mOnBrightnessChangeListener
                                                    .getBrightness();
                                            int color = this.animatedValue.mDuty2
                                                    .getNewBrightColor(brightness);
                                            mCirclePaint.setColor(color);
                                        } else {
                                            mCirclePaint.setColor(this.animatedValue.mDuty2.color);
                                        }
                                    }

                                    // The ring at radius2 is drawn first, and the fill at radius1
                                    // is painted over wherever the two overlap.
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
            // Loops forever; only the cancel in onSurfaceTextureDestroyed stops it.
            valueAnimator.setRepeatMode(ValueAnimator.RESTART);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.start();
        }


    }
}
