/*
 * Scrolls a smoothed palette across the rows of dots, moving the colors one row per frame. When
 * the surface becomes available and no animator exists, the supplied colors are expanded into a
 * palette with getOther() + 1 entries per color, each stepping toward the next color. One frame is
 * then built per palette entry, giving each row an entry offset by the frame index. A looping
 * ValueAnimator steps through those frames with SuperDutyEvaluator, and each update draws every
 * visible dot in its row's color.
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

// 左右循环变换颜色 width 左右渐变
public class VertigoView extends AbstractView {

    /**
     * Evaluator between consecutive frames; init_base creates it before any animator is built.
     */
    private SuperDutyEvaluator superDutyEvaluator;
    /**
     * Frame last drawn, compared by reference in the update listener.
     */
    private SuperDuty animatedValue;

    public VertigoView(Context context) {
        super(context);
    }

    public VertigoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init_base() {
        TAG = VertigoView.class.getSimpleName();
        // Row layout for this effect; it must be set before frame building, which sizes each frame
        // to its row count.
        dots_map = treeConstant.getLeft_triangle(1);
        superDutyEvaluator = new SuperDutyEvaluator();
    }

    @Override
    protected void onSurfaceTextureAvailable_base() {
        if (valueAnimator == null) {
            Log.e(TAG, "onSurfaceTextureAvailable valueAnimator == null");
            if (mOnColorChangeListener != null) {
                iDuty[] colors = (iDuty[]) mOnColorChangeListener.getColors();
                // Without this listener no palette is built and the animator stays null, so
                // nothing is drawn.
                if (mOnOtherChangeListener != null) {
                    DutyEvaluator dutyEvaluator = new DutyEvaluator();
                    int other = mOnOtherChangeListener.getOther();
                    // 平涛颜色拆分数，越高越平涛
                    other += 1;
                    float fraction = 1.0f / other;
                    iDuty[] realDuty = new iDuty[other * colors.length];
                    // Each color fills a block of `other` entries, evaluated from it toward the
                    // next color at fractions 0, 1/other, and so on; the last color wraps to the
                    // first. E.g. other = 3 and colors A, B give A, A→B at 1/3 and 2/3, then B,
                    // and B→A at 1/3 and 2/3.
                    for (int i = 0; i < realDuty.length; i += other){
                        int num = i / other;
                        int from = num % colors.length;
                        int to = (num + 1) % colors.length;
                        for (int j = 0; j < other; ++j) {
                            realDuty[j + i] = (iDuty) dutyEvaluator.evaluate(fraction * j, colors[from], colors[to]);
                        }
                    }

                    // An empty color list gives an empty palette and leaves the animator null.
                    if(realDuty.length > 0) {
                        SuperDuty[] superDuty = new SuperDuty[realDuty.length];
                        for (int i = 0; i < superDuty.length; ++i) {
                            superDuty[i] = new SuperDuty();
                            iDuty[] duty = new iDuty[dots_map.length];
                            int k = 0;
                            // Frame i gives row k palette entry (i + k) mod length, so each next
                            // frame moves every color one row toward row 0.
                            for (int j = i; k < dots_map.length; ++j, ++k) {
                                duty[k] = realDuty[j % superDuty.length];
                            }
                            superDuty[i].set(duty);
                        }
                        valueAnimator = ValueAnimator.ofObject(superDutyEvaluator, (Object[]) superDuty);
                        // One second per frame before speed scaling; speeds 0 to 4 scale it from
                        // 6/4 down to 2/4, and other values keep it.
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
            // The easing spans the whole cycle, so frames change slowly near its start and end and
            // faster in the middle.
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.addUpdateListener(animation -> {
                SuperDuty value = (SuperDuty) animation.getAnimatedValue();
                // A redraw is skipped only when the evaluator hands back the very same frame
                // object.
                if (animatedValue != value) {
                    animatedValue = value;
                    Canvas canvas = lockCanvas();
                    if (canvas != null) {
                        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                        for (int i = 0; i < dots_map.length; ++i) {
                            // Frames built above have one entry per row, so row i reads its own
                            // entry.
                            iDuty duty = animatedValue.mDuty[i];
                            for (int j = 0; j < dots_map[i].length; ++j) {
                                Dot dot = realDots.get(dots_map[i][j]);
                                if (0.0F != dot.radius1) {
                                    borderPaint.setStrokeWidth(dot.width);
                                    if (mOnBrightnessChangeListener != null) {
                                        // Without a brightness listener the stored color is used
                                        // as is.
                                        int color = duty.getNewBrightColor(mOnBrightnessChangeListener.getBrightness());
                                        mCirclePaint.setColor(color);
                                    } else {
                                        mCirclePaint.setColor(duty.color);
                                    }
                                    // Border at radius2 first, then the fill at radius1 over it.
                                    canvas.drawCircle(dot.centerX, dot.centerY, dot.radius2, borderPaint);
                                    canvas.drawCircle(dot.centerX, dot.centerY, dot.radius1, mCirclePaint);
                                }
                            }
                        }
                    }
                    unlockCanvasAndPost(canvas);
                }
            });
            // Restarting jumps to frame 0, which is exactly the shift that follows the last frame,
            // so the scroll continues without a jump.
            valueAnimator.setRepeatMode(ValueAnimator.RESTART);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);

            valueAnimator.start();
        }
    }
}
