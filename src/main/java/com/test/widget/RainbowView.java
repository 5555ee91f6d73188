/*
 * Scrolls a gradient of the palette colors across the rows of the dot grid.
 * onSurfaceTextureAvailable_base expands the palette into a ring of interpolated colors. It then
 * builds one SuperDuty keyframe per ring entry, holding a color for every row, and hands the
 * keyframes to a ValueAnimator driven by superDutyEvaluator. The update listener repaints every
 * mapped dot of row i with entry i of the current value's mDuty. Setup needs both the color and
 * the other listener; without them, or with an empty palette, no animator is made and nothing is
 * drawn.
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

import com.test.data.Dot;
import com.test.data.SuperDuty;
import com.test.data.iDuty;
import com.test.utils.DutyEvaluator;
import com.test.utils.SuperDutyEvaluator;

import java.util.Arrays;

public class RainbowView extends AbstractView {

    public RainbowView(Context context) {
        super(context);
    }

    public RainbowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init_base() {
        TAG = RainbowView.class.getSimpleName();
        // Created here so it exists before setup passes it to ValueAnimator.ofObject.
        superDutyEvaluator = new SuperDutyEvaluator();
    }

    /**
     * Last drawn value, compared by reference in the update listener.
     */
    private SuperDuty animatedValue;
    private SuperDutyEvaluator superDutyEvaluator;

    @Override
    protected void onSurfaceTextureAvailable_base() {
        // Setup runs only while no animator exists.
        if (valueAnimator == null) {
            Log.e(TAG, "onSurfaceTextureAvailable valueAnimator == null");
            if (mOnColorChangeListener != null) {
                iDuty[] srcDuty = (iDuty[]) mOnColorChangeListener.getColors();
                if (mOnOtherChangeListener != null) {
                    DutyEvaluator dutyEvaluator = new DutyEvaluator();
                    // With other = k there are k + 1 steps per color pair, at fractions 0,
                    // 1/(k+1), up to k/(k+1).
                    float internal = 1f / (mOnOtherChangeListener.getOther() + 1);
                    int FRAME = srcDuty.length * (mOnOtherChangeListener.getOther() + 1);
                    // interpolate (other + 1) steps between each pair of neighbouring colors
                    iDuty[] srcExtend = new iDuty[FRAME];
                    for (int i = 0; i < FRAME; i += (mOnOtherChangeListener.getOther() + 1)) {
                        int loop = (i / (mOnOtherChangeListener.getOther() + 1));
                        int start = loop % srcDuty.length;
                        // The end index wraps so the last color leads back to the first, e.g.
                        // three colors with other = 1 give FRAME = 6 entries: c0, c0→c1 at 0.5,
                        // c1, c1→c2 at 0.5, c2, c2→c0 at 0.5.
                        int end = (loop + 1) % srcDuty.length;
                        for (int j = 0; j < mOnOtherChangeListener.getOther() + 1; j++) {
                            srcExtend[i + j] = (iDuty) dutyEvaluator.evaluate(j * internal, srcDuty[start], srcDuty[end]);
                        }
                    }

                    // An empty palette gives FRAME = 0, so no animator is made and the method
                    // returns below.
                    if (srcExtend.length > 0) {
                        // each frame gives every row a color, shifted by one step per row
                        SuperDuty[] superDuties = new SuperDuty[FRAME];
                        for (int i = 0; i < FRAME; i++) {
                            superDuties[i] = new SuperDuty();
                            iDuty[] duties = new iDuty[dots_map.length];
                            for (int j = 0; j < dots_map.length; j++) {
                                // Row j of frame i takes ring entry i + j, so each color moves one
                                // row toward row 0 per frame; e.g. with FRAME = 6, frame 5 gives
                                // rows 0, 1 and 2 entries 5, 0 and 1.
                                duties[j] = srcExtend[(i + j) % FRAME];
                            }
                            superDuties[i].set(duties);
                        }

                        // The evaluator blends between these frames as the animation runs.
                        // The first frame is repeated at the end so the last frame blends back
                        // into it.
                        SuperDuty[] keyframes = Arrays.copyOf(superDuties, FRAME + 1);
                        keyframes[FRAME] = superDuties[0];
                        valueAnimator = ValueAnimator.ofObject(superDutyEvaluator, (Object[]) keyframes);
                        // One second per keyframe at the default speed, e.g. 6000 ms for FRAME =
                        // 6; speeds 0 to 4 scale this by 6/4 down to 2/4, and other speeds keep
                        // it.
                        valueAnimator.setDuration(FRAME * 1000);

                        if (mOnSpeedChangeListener != null) {
                            switch (mOnSpeedChangeListener.getSpeed()) {
                                case 0:
                                    valueAnimator.setDuration(FRAME * 1000 * 6L / 4);
                                    break;
                                case 1:
                                    valueAnimator.setDuration(FRAME * 1000 * 5L / 4);
                                    break;
                                case 2:
                                    valueAnimator.setDuration(FRAME * 1000 * 4L / 4);
                                    break;
                                case 3:
                                    valueAnimator.setDuration(FRAME * 1000 * 3L / 4);
                                    break;
                                case 4:
                                    valueAnimator.setDuration(FRAME * 1000 * 2L / 4);
                                    break;
                            }
                        }
                    }
                }
            }
            if (valueAnimator == null) {
                return;
            }
            // The ease-in-out curve spans the whole cycle, so keyframes in the middle of the cycle
            // pass faster than those near its ends.
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.addUpdateListener(animation -> {
                SuperDuty value = (SuperDuty) animation.getAnimatedValue();
                // Reference comparison: a repaint happens whenever the evaluator hands back a
                // different object.
                if (animatedValue != value) {
                    animatedValue = value;

                    Canvas canvas = lockCanvas();
                    if (canvas != null) {
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                        for (int i = 0; i < dots_map.length; i++) {
                            // Indexing mDuty by row relies on each value holding at least one
                            // entry per row of dots_map, as the keyframes built above do.
                            iDuty iDuty = animatedValue.mDuty[i];
                            for (int j = 0; j < dots_map[i].length; j++) {
                                Dot dot = realDots.get(dots_map[i][j]);
                                if (0 != dot.radius1) {
                                    borderPaint.setStrokeWidth(dot.width);
                                    if (mOnBrightnessChangeListener != null) {
                                        // The brightness listener's level goes to the row color's
                                        // getNewBrightColor; without the listener, the row color
                                        // is used as is.
                                        int color = iDuty.getNewBrightColor(mOnBrightnessChangeListener.getBrightness());
                                        mCirclePaint.setColor(color);
                                    } else {
                                        mCirclePaint.setColor(iDuty.color);
                                    }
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
}
