/*
 * Cycles a smoothed palette through the rows of dots given by this view's row layout, moving each
 * color one row per frame. When the surface becomes available and no animator exists, the supplied
 * colors are expanded into a palette of getOther() + 1 entries per color, each stepping toward the
 * following color. One frame per palette entry assigns each row an entry offset by the frame
 * index. A looping ValueAnimator moves through the frames with SuperDutyEvaluator under
 * accelerate-decelerate easing, and each change repaints every visible dot with its row's entry.
 */
package com.test.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.test.data.Dot;
import com.test.data.SuperDuty;
import com.test.data.iDuty;
import com.test.utils.DutyEvaluator;
import com.test.utils.SuperDutyEvaluator;
import com.test.utils.treeConstant;

// 中心向外循环变换颜色 width 左右渐变
public class VintageView extends AbstractView {

    /**
     * Evaluates between neighbouring frames; it is built in init_base so it exists before the
     * animator is created.
     */
    private SuperDutyEvaluator superDutyEvaluator;
    /**
     * Frame most recently painted; the listener compares it by reference.
     */
    private SuperDuty animatedValue;

    public VintageView(Context context) {
        super(context);
    }

    public VintageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init_base() {
        TAG = VintageView.class.getSimpleName();
        // Row layout that fixes how many entries each frame holds, so it must be set before frames
        // are built.
        dots_map = treeConstant.getCenter_anc(1);
        superDutyEvaluator = new SuperDutyEvaluator();
    }

    @Override
    protected void onSurfaceTextureAvailable_base() {
        if (valueAnimator == null) {
            Log.e(TAG, "onSurfaceTextureAvailable valueAnimator == null");
            if (mOnColorChangeListener != null) {
                iDuty[] colors = (iDuty[]) mOnColorChangeListener.getColors();
                // The palette is built only with this listener present; otherwise the animator
                // stays null and the method returns.
                if (mOnOtherChangeListener != null) {
                    DutyEvaluator dutyEvaluator = new DutyEvaluator();
                    int other = mOnOtherChangeListener.getOther();
                    // 平涛颜色拆分数，越高越平涛
                    other += 1;
                    float fraction = 1.0f / other;
                    iDuty[] realDuty = new iDuty[other * colors.length];
                    // Block num holds `other` entries evaluated from colors[num] toward the next
                    // color, wrapping after the last one; e.g. other = 2 and colors A, B, C give
                    // A, A→B at 1/2, B, B→C at 1/2, C, C→A at 1/2.
                    for (int i = 0; i < realDuty.length; i += other){
                        int num = i / other;
                        int from = num % colors.length;
                        int to = (num + 1) % colors.length;
                        for (int j = 0; j < other; ++j) {
                            realDuty[j + i] = (iDuty) dutyEvaluator.evaluate(fraction * j, colors[from], colors[to]);
                        }
                    }

                    // No colors means an empty palette, no animator and no drawing.
                    if(realDuty.length > 0) {
                        SuperDuty[] superDuty = new SuperDuty[realDuty.length];
                        for (int i = 0; i < superDuty.length; ++i) {
                            superDuty[i] = new SuperDuty();
                            iDuty[] duty = new iDuty[dots_map.length];
                             // Row j of frame i takes palette entry (i + j) mod length, so each
                             // frame shifts the colors one row toward row 0; with 6 entries, frame
                             // 5 row 2 takes entry 1.
                             for (int j = 0; j < dots_map.length; ++j) {
                                 duty[j] = realDuty[(i + j) % superDuty.length];
                             }
                            superDuty[i].set(duty);
                        }
                        valueAnimator = ValueAnimator.ofObject(superDutyEvaluator, (Object[]) superDuty);
                        // One second per frame, so a 6-entry palette loops in 6 s before the speed
                        // factor, which runs from 6/4 at speed 0 down to 2/4 at speed 4.
                        long duration = superDuty.length * 1000;

                        valueAnimator.setDuration(duration);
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
            }

            if (valueAnimator == null) {
                return;
            }
            // The easing covers the whole loop, so changes are slow at its start and end and
            // quickest midway.
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.addUpdateListener(animation -> {
                SuperDuty value = (SuperDuty) animation.getAnimatedValue();
                // This is a reference check, so a repaint happens whenever the evaluator returns a
                // different frame object.
                if (animatedValue != value) {
                    animatedValue = value;
                    Canvas canvas = lockCanvas();
                    if (canvas != null) {
                        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                        for (int i = 0; i < dots_map.length; ++i) {
                            // Each frame built above holds exactly one entry per row.
                            iDuty duty = animatedValue.mDuty[i];
                            for (int j = 0; j < dots_map[i].length; ++j) {
                                Dot dot = realDots.get(dots_map[i][j]);
                                if (0.0F != dot.radius1) {
                                    borderPaint.setStrokeWidth(dot.width);
                                    if (mOnBrightnessChangeListener != null) {
                                        // The listener's brightness goes through
                                        // getNewBrightColor; otherwise the raw color is used.
                                        int color = duty.getNewBrightColor(mOnBrightnessChangeListener.getBrightness());
                                        mCirclePaint.setColor(color);
                                    } else {
                                        mCirclePaint.setColor(duty.color);
                                    }
                                    // Border ring at radius2 is drawn before the fill at radius1,
                                    // which covers its inner part.
                                    canvas.drawCircle(dot.centerX, dot.centerY, dot.radius2, borderPaint);
                                    canvas.drawCircle(dot.centerX, dot.centerY, dot.radius1, mCirclePaint);
                                }
                            }
                        }
                    }
                    unlockCanvasAndPost(canvas);
                }
            });
            // Frame 0 is the shift that follows the last frame, so restarting keeps the cycle
            // continuous.
            valueAnimator.setRepeatMode(ValueAnimator.RESTART);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);

            valueAnimator.start();
        }
    }
}
