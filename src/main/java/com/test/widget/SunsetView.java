/*
 * Runs color bands that move across the rows of dots_map. The color list is expanded so that each
 * color fills several consecutive entries. Each frame is one rotation of the expanded list: row j
 * of frame i takes entry (i + j). An animator counts through the frames, and each step paints all
 * dots of a row in that row's color. The whole setup needs both the color and the other listener;
 * without either one, no animator is created and nothing is drawn.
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
import com.test.data.SuperDuty;
import com.test.data.iDuty;
import com.test.utils.treeConstant;

public class SunsetView extends AbstractView {

    private int animatedValue = -1;
    /**
     * One entry per expanded color, each holding the color of every dots_map row for that frame.
     */
    private SuperDuty[] superDuty;

    public SunsetView(Context context) {
        super(context);
    }

    public SunsetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init_base() {
        TAG = SunsetView.class.getSimpleName();
        // Replaces the dot grouping, so the number of rows, and with it the colors per frame,
        // follows this map.
        dots_map = treeConstant.getCenter_anc(1);
    }

    @Override
    protected void onSurfaceTextureAvailable_base() {
        if (valueAnimator != null) return;
        Log.e(TAG, "onSurfaceTextureAvailable valueAnimator == null");
        if (mOnColorChangeListener != null) {
            iDuty[] array = (iDuty[]) mOnColorChangeListener.getColors();
            // A single color is paired with a fixed second color, so there is always something to
            // alternate with.
            if (array.length == 1) {
                iDuty d1 = new iDuty(array[0].color);
                iDuty d2 = new iDuty(0xff2e2c33);
                array = new iDuty[]{d1, d2};
            }
            if (mOnOtherChangeListener != null) {
                // Each color is repeated 4 + other times. Colors [A, B] with other 0 give [A, A,
                // A, A, B, B, B, B], eight entries.
                int NumberOfDisplays = 4 + mOnOtherChangeListener.getOther();
                iDuty[] s = new iDuty[array.length * NumberOfDisplays];
                for (int i = 0; i < array.length; i++) {
                    for (int j = 0; j < NumberOfDisplays; j++) {
                        s[i * NumberOfDisplays + j] = array[i];
                    }
                }
                array = s;
                // An empty color list yields an empty array here, so no frames or animator are
                // built.
                if (array.length > 0) {
                    superDuty = new SuperDuty[array.length];
                    for (int i = 0; i < array.length; i++) {
                        superDuty[i] = new SuperDuty();
                        iDuty[] duty_rnd = new iDuty[dots_map.length];
                        // Row j of frame i takes entry (i + j) % length. With the eight entries
                        // above, frame 3 gives row 0 the color A and row 1 the color B, so the
                        // band edge moves one row per frame.
                        for (int j = 0; j < dots_map.length; j++) {
                            duty_rnd[j] = array[(i + j) % array.length];
                        }
                        superDuty[i].set(duty_rnd);
                    }

                    // The value runs from 0 to the frame count; the final value equals the frame
                    // count and shows frame 0 again through the modulo below.
                    valueAnimator = ValueAnimator.ofInt(superDuty.length);
                    // Each entry gets 1.5 s, so eight entries last 12 s per cycle. Speed 0 scales
                    // this by 6/4 (18 s) and speed 4 by 2/4 (6 s); other speeds keep 12 s.
                    long mst = 1500L * array.length;
                    valueAnimator.setDuration(mst);
                    if (mOnSpeedChangeListener != null) {
                        switch (mOnSpeedChangeListener.getSpeed()) {
                            case 0:
                                valueAnimator.setDuration(mst * 6 / 4);
                                break;
                            case 1:
                                valueAnimator.setDuration(mst * 5 / 4);
                                break;
                            case 2:
                                valueAnimator.setDuration(mst * 4 / 4);
                                break;
                            case 3:
                                valueAnimator.setDuration(mst * 3 / 4);
                                break;
                            case 4:
                                valueAnimator.setDuration(mst * 2 / 4);
                                break;
                        }
                    }
                }
            }
        }
        if (valueAnimator == null) return;
        valueAnimator.setInterpolator(new LinearInterpolator());//匀速
        valueAnimator.addUpdateListener(animation -> {
            int n = (int) animation.getAnimatedValue();
            // Repaints only when the frame index changes, not on every animation frame.
            if (animatedValue != n) {
                animatedValue = n;
                Canvas canvas = null;
                canvas = lockCanvas();

                if (canvas != null) {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                    int dot_pos = 0;
                    iDuty duty;
                    for (int[] itiSign : dots_map) {
                        // dot_pos counts rows rather than dots, so all dots of one row share the
                        // row's color for this frame.
                        duty = superDuty[animatedValue % superDuty.length].mDuty[dot_pos];
                        for (int d : itiSign) {
                            Dot dot = realDots.get(d);
                            if (0 == dot.radius1) {
                                continue;
                            }
                            borderPaint.setStrokeWidth(dot.width);

                            if (mOnBrightnessChangeListener != null) {
                                int brightness = mOnBrightnessChangeListener.getBrightness();
                                int alpha = duty.getNewBrightColor(brightness);
                                mCirclePaint.setColor(alpha);
                            } else {
                                mCirclePaint.setColor(duty.color);
                            }

                            //边框
                            canvas.drawCircle(dot.centerX, dot.centerY, dot.radius2, borderPaint);
                            //内圆
                            canvas.drawCircle(dot.centerX, dot.centerY, dot.radius1, mCirclePaint);
                        }
                        // The row counter advances even when every dot in the row was skipped for
                        // zero radius1, which keeps rows and colors aligned.
                        dot_pos++;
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
