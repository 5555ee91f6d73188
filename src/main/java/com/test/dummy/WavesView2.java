/*
 * Animates a traveling color wave over dot groups; a one-color palette becomes a fade through that
 * color's alpha instead of a blend between two colors. onSurfaceTextureAvailable_base expands the
 * palette into factor steps per color, slides a dots_map.length window over those steps to make
 * one keyframe per step, and runs the keyframes in an infinite animator. Each tick clears the
 * surface and fills every dot of each group with its slot's color, passed through the brightness
 * listener when one is set. No animator starts unless both a color listener and an other listener
 * exist and the palette is non-empty.
 */
package com.test.dummy;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.test.data.Dot;
import com.test.data.SuperDuty;
import com.test.data.iDuty;
import com.test.utils.DutyEvaluator;
import com.test.utils.EffectTestUtils;
import com.test.utils.SuperDutyEvaluator;
import com.test.widget.AbstractView;

public class WavesView2 extends AbstractView {

    public WavesView2(Context context) {
        super(context);
    }

    public WavesView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init_base(){
        // Sets the tag used by the log calls and the evaluator that blends whole SuperDuty
        // keyframes.
        TAG = WavesView2.class.getSimpleName();
        superDutyEvaluator = new SuperDutyEvaluator();
    }

    private SuperDuty animatedValue;
    private SuperDutyEvaluator superDutyEvaluator;

    @Override
    protected void onSurfaceTextureAvailable_base(){
        if(valueAnimator == null){
            SuperDuty[] superDuties;
            Log.e(TAG,"onSurfaceTextureAvailable valueAnimator == null");
            if(mOnColorChangeListener != null){
                iDuty[]duties = (iDuty[]) mOnColorChangeListener.getColors();
                if(mOnOtherChangeListener != null) {
                    DutyEvaluator dutyEvaluator = new DutyEvaluator();
                    // factor is the number of steps per palette color; getOther() of 1 gives 8
                    // steps and an intervalFactor of 0.125.
                    int factor = mOnOtherChangeListener.getOther() + 7;
                    float intervalFactor = 1.0f / factor;
                    // Example: 3 colors with factor 8 give 24 steps; one color gives just factor
                    // steps.
                    int dutySize = duties.length * factor;
                    iDuty[] fromDuties = new iDuty[dutySize];
                    // With two or more colors each blends toward the next, and the last wraps back
                    // to the first so the loop has no jump.
                    if (duties.length > 1) {
                        for (int i = 0; i < dutySize; i = i + factor) {
                            int fromIndex = i / factor;
                            fromIndex = fromIndex % duties.length;
                            int toIndex = (i / factor + 1) % duties.length;
                            for (int j = 0; j < factor; j++) {
                                // j * intervalFactor stays below 1, so each anchor appears once,
                                // at the start of its run.
                                fromDuties[j + i] = (iDuty) dutyEvaluator.evaluate(j * intervalFactor, duties[fromIndex], duties[toIndex]);
                            }
                        }
                    } else if (duties.length == 1) {
                        // a single color fades out step by step through its alpha
                        int color = duties[0].color;
                        int alpha = Color.alpha(color);
                        for (int i = 0; i < factor; i++) {
                            // Index factor-1-i gets alpha*(i+1)/factor; with alpha 255 and factor
                            // 8, index 7 gets 31 and index 0 gets 255, so the sequence starts full
                            // and thins out.
                            fromDuties[factor - i - 1] = new iDuty(EffectTestUtils.NewColor(color, alpha * (i + 1) / factor));
                        }
                    }
                    // dutySize is zero only for an empty palette; then no animator exists and the
                    // method returns below.
                    if (dutySize > 0) {
                        superDuties = new SuperDuty[dutySize];
                        for (int i = 0; i < dutySize; i++) {
                            superDuties[i] = new SuperDuty();
                            iDuty[] temp = new iDuty[dots_map.length];
                            for (int j = 0; j < dots_map.length; j++) {
                                // Keyframe i gives group j step i + j, wrapped; with 8 steps and 3
                                // groups, keyframe 7 uses steps 7, 0 and 1, so the pattern moves
                                // one group per keyframe.
                                temp[j] = fromDuties[(i + j) % dutySize];
                            }
                            superDuties[i].set(temp);
                        }

                        // One keyframe per step; the SuperDuty evaluator blends between
                        // neighbouring keyframes.
                        valueAnimator = ValueAnimator.ofObject(superDutyEvaluator, (Object[]) superDuties);

                        long animatorInterval = 250L;
                        // 250 ms per step by default, so 8 steps give a 2000 ms cycle; speeds 0 to
                        // 4 scale it from 6/4 down to 2/4, and any other value keeps the default.
                        valueAnimator.setDuration(dutySize * animatorInterval);
                        if (mOnSpeedChangeListener != null) {
                            switch (mOnSpeedChangeListener.getSpeed()) {
                                case 0:
                                    valueAnimator.setDuration(dutySize * animatorInterval * 6 / 4);
                                    break;
                                case 1:
                                    valueAnimator.setDuration(dutySize * animatorInterval * 5 / 4);
                                    break;
                                case 2:
                                    valueAnimator.setDuration(dutySize * animatorInterval * 4 / 4);
                                    break;
                                case 3:
                                    valueAnimator.setDuration(dutySize * animatorInterval * 3 / 4);
                                    break;
                                case 4:
                                    valueAnimator.setDuration(dutySize * animatorInterval * 2 / 4);
                                    break;
                            }
                        }
                    }
                }
            }

            if (valueAnimator == null) {
                return;
            }
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.addUpdateListener((ValueAnimator animation) -> {
                SuperDuty change = (SuperDuty)animation.getAnimatedValue();
                // Reference comparison: a tick that returns the same keyframe object as the last
                // drawn one causes no redraw.
                if(this.animatedValue != change) {
                    animatedValue = (SuperDuty)animation.getAnimatedValue();
                    Canvas canvas = lockCanvas();
                    if (canvas != null) {
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        for(int i=0;i<dots_map.length;i++){
                            // The modulo keeps the slot index in range if a keyframe holds fewer
                            // colors than there are groups; keyframes built here hold exactly
                            // dots_map.length.
                            iDuty mDuty = this.animatedValue.mDuty[i % this.animatedValue.mDuty.length];
                            for(int j=0;j<dots_map[i].length;j++) {
                                // dots_map entries are indices into realDots, the dots already
                                // scaled to the view.
                                Dot dot = realDots.get(dots_map[i][j]);
                                if (0 == dot.radius1) {
                                    continue;
                                }
                                borderPaint.setStrokeWidth(dot.width);
                                if(mOnBrightnessChangeListener != null){
                                    // When a brightness listener is set, the fill is the step
                                    // color passed through getNewBrightColor at the current
                                    // brightness.
                                    mCirclePaint.setColor(mDuty.getNewBrightColor(mOnBrightnessChangeListener.getBrightness()));
                                }else {
                                    mCirclePaint.setColor(mDuty.color);
                                }
                                // Ring at radius2 first, then the filled circle at radius1 on top.
                                canvas.drawCircle(dot.centerX, dot.centerY, dot.radius2, borderPaint);
                                canvas.drawCircle(dot.centerX, dot.centerY, dot.radius1, mCirclePaint);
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
}
