/*
 * Builds a looping color wave across groups of dots: a palette from the color listener is expanded
 * into a ring of blended steps, and each keyframe gives consecutive steps to consecutive groups so
 * the colors appear to travel. The base class calls two hooks: init_base sets the tag and keyframe
 * evaluator, and onSurfaceTextureAvailable_base builds and starts one infinite animator while none
 * exists. Each tick redraws every group in dots_map, taking positions from realDots and the fill
 * from the current keyframe, adjusted by the brightness listener when one is set. Without both a
 * color listener and an other listener no animator is created and nothing is drawn.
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
import com.test.utils.SuperDutyEvaluator;
import com.test.widget.AbstractView;

public class WavesView1 extends AbstractView {

    public WavesView1(Context context) {
        super(context);
    }

    public WavesView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init_base(){
        // Sets the tag used by the log calls and the evaluator that blends whole SuperDuty
        // keyframes.
        TAG = WavesView1.class.getSimpleName();
        superDutyEvaluator = new SuperDutyEvaluator();
    }

    private SuperDuty animatedValue;
    private SuperDutyEvaluator superDutyEvaluator;

    @Override
    protected void onSurfaceTextureAvailable_base(){
        if(valueAnimator == null){
            SuperDuty[] superDuties;
            int dutySize;
            // One color slot per dot group, so each keyframe holds dots_map.length colors.
            int mDutySize = dots_map.length;
            Log.e(TAG,"onSurfaceTextureAvailable valueAnimator == null");
            if(mOnColorChangeListener != null){
                // The length of this array sets how many palette anchors the wave cycles through.
                iDuty[]duties = (iDuty[]) mOnColorChangeListener.getColors();
                if(duties.length == 1){
                    // a single color fades against a fixed dark base color
                    duties = new iDuty[]{new iDuty(duties[0].color),new iDuty(0xFF2E2C33)};
                }

                if(mOnOtherChangeListener != null) {
                    DutyEvaluator dutyEvaluator = new DutyEvaluator();
                    // factor is the number of blended steps per palette pair; getOther() of 1
                    // gives 8 steps and an intervalFactor of 0.125.
                    int factor = mOnOtherChangeListener.getOther() + 7;
                    float intervalFactor = 1.0f / factor;
                    // Example: 3 colors with factor 8 give 24 steps, anchor k filling indices 8k
                    // to 8k+7.
                    dutySize = duties.length * factor;
                    iDuty[] fromDuties = new iDuty[dutySize];
                    for (int i = 0; i < dutySize; i = i + factor) {
                        int fromIndex = i / factor;
                        fromIndex = fromIndex % duties.length;
                        // toIndex wraps, so the last color blends back into the first and the loop
                        // point has no jump; after the single-color case, 0 blends to 1 and 1 back
                        // to 0.
                        int toIndex = (i / factor + 1) % duties.length;
                        for (int j = 0; j < factor; j++) {
                            // j * intervalFactor runs from 0 up to (factor-1)/factor and never
                            // reaches 1, so each anchor appears once, at the start of its own run.
                            fromDuties[j + i] = (iDuty) dutyEvaluator.evaluate(j * intervalFactor, duties[fromIndex], duties[toIndex]);
                        }
                    }
                    // dutySize is zero only for an empty palette; then no animator is made and the
                    // method returns below.
                    if (dutySize > 0) {
                        superDuties = new SuperDuty[dutySize];
                        for (int i = 0; i < dutySize; i++) {
                            superDuties[i] = new SuperDuty();
                            iDuty[] temp = new iDuty[mDutySize];
                            for (int j = 0; j < mDutySize; j++) {
                                 // Keyframe i gives group j step i + j, wrapped; shifting by one
                                 // step per keyframe moves the pattern one group along. With 24
                                 // steps and 4 groups, keyframe 22 uses steps 22, 23, 0 and 1.
                                 temp[j] = fromDuties[(i + j) % dutySize];
                            }
                            superDuties[i].set(temp);
                        }

                        // One keyframe per step; the SuperDuty evaluator blends between
                        // neighbouring keyframes.
                        valueAnimator = ValueAnimator.ofObject(superDutyEvaluator, (Object[]) superDuties);
                        long animatorInterval = 250L;
                        // 250 ms per step by default, so 24 steps give a 6000 ms cycle; speeds 0
                        // to 4 scale this from 6/4 down to 2/4 (9000 down to 3000 ms), and any
                        // other value keeps the default.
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

            if(valueAnimator == null){
                return;
            }
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.addUpdateListener((ValueAnimator animation) -> {
                SuperDuty change = (SuperDuty)animation.getAnimatedValue();
                // Reference comparison: a tick that hands back the same keyframe object as the
                // last drawn one is not redrawn.
                if(this.animatedValue != change) {
                    animatedValue = (SuperDuty)animation.getAnimatedValue();
                    Canvas canvas = lockCanvas();
                    if (canvas != null) {
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        for(int i=0;i<dots_map.length;i++){
                            // Group i takes slot i of the keyframe; the keyframes were built with
                            // exactly dots_map.length slots.
                            iDuty mDuty = this.animatedValue.mDuty[i];

                            for(int j=0;j<dots_map[i].length;j++) {
                                // dots_map entries are indices into realDots, so each group can
                                // name any set of dots.
                                Dot dot = realDots.get(dots_map[i][j]);
                                if (0 == dot.radius1) {
                                    continue;
                                }
                                borderPaint.setStrokeWidth(dot.width);
                                // When a brightness listener is set, the fill is the step color
                                // passed through getNewBrightColor at the current brightness.
                                if(mOnBrightnessChangeListener != null){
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
