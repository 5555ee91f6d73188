/*
 * Moves diagonal stripes of color: the listener colors are turned into a repeated sequence. One
 * SuperDuty frame is built for each position in that sequence, and in it row r takes the color at
 * (frame + r) mod size, so each frame shifts the stripes one row along the left-triangle row map.
 * The animator steps through the frames, and a frame is redrawn only when its index changes. Both
 * a color listener and an other listener are needed; without either, no animator is built and
 * nothing is drawn.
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

/**
 * 斜走-填充效果
 */
public class DiagonalView extends AbstractView {
    /**
     * Starts at -1 so the first frame, index 0, is drawn.
     */
    private int animatedValue = -1;

    public DiagonalView(Context context) {
        super(context);
    }

    public DiagonalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init_base() {
        TAG = DiagonalView.class.getSimpleName();
        // Replaces the default map loaded in init, because init_base runs after it; these rows
        // decide the stripe direction.
        dots_map = treeConstant.getLeft_triangle(1);
    }

    /**
     * One entry per frame, each holding a color for every dots_map row.
     */
    private SuperDuty[] superDuty;

    @Override
    protected void onSurfaceTextureAvailable_base() {
        if (valueAnimator == null) {
            Log.e(TAG, "onSurfaceTextureAvailable valueAnimator == null");

            if (mOnColorChangeListener != null) {
                iDuty[] iDuties = (iDuty[]) mOnColorChangeListener.getColors();
                // A single color is paired with a second one so stripes still alternate.
                if (iDuties.length == 1) {
                    int color = iDuties[0].color;
                    // A single color alternates with a dark grey
                    iDuties = new iDuty[]{new iDuty(color), new iDuty(-13751245)};
                }

                if (mOnOtherChangeListener != null) {
                    // Each color is repeated other + 4 times; with colors A and B and other = 0,
                    // num is 4 and Duties is A,A,A,A,B,B,B,B (size 8), so each stripe is four rows
                    // wide.
                    int num = mOnOtherChangeListener.getOther() + 4;
                    iDuty[] Duties = new iDuty[num * iDuties.length];
                    for (int i = 0; i < iDuties.length; i++) {
                        for (int j = 0; j < num; j++) {
                            Duties[i * num + j] = iDuties[i];
                        }
                    }

                    int size = Duties.length;
                    if (size > 0) {
                        superDuty = new SuperDuty[size];
                        for (int index = 0; index < size; index++) {
                            superDuty[index] = new SuperDuty();

                            iDuty[] iDuties2 = new iDuty[dots_map.length];
                            for (int index1 = 0; index1 < dots_map.length; index1++) {
                                // For frame 1, row 0 takes Duties[1] = A and row 3 takes Duties[4]
                                // = B, so the edge of a stripe moves one row earlier per frame;
                                // when there are more rows than size, the sequence wraps.
                                iDuties2[index1] = Duties[(index + index1) % size];
                            }
                            superDuty[index].set(iDuties2);
                        }

                        // Counts from 0 to size, 1500 ms per frame: 8 frames take 12000 ms, or
                        // 9000 ms at speed 3.
                        valueAnimator = ValueAnimator.ofInt(superDuty.length);
                        long TempTime = superDuty.length * 1500L;
                        valueAnimator.setDuration(TempTime);


                        if (mOnSpeedChangeListener != null) {
                            int duration = mOnSpeedChangeListener.getSpeed();
                            switch (duration) {
                                case 0:
                                    valueAnimator.setDuration(3 * TempTime / 2L);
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
            }
            // Without both listeners valueAnimator stays null, so the next available surface tries
            // again.
            if (valueAnimator == null) {
                return;
            }
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(animation -> {
                int newAnimatedValue = (int) animation.getAnimatedValue();
                if (animatedValue != newAnimatedValue) {
                    animatedValue = newAnimatedValue;

                    Canvas canvas = lockCanvas();
                    if (canvas != null) {
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                        for (int index = 0; index < dots_map.length; index++) {
                            // The final animated value equals superDuty.length, so the modulo maps
                            // it back to frame 0. Each frame's mDuty has one entry per dots_map
                            // row, so index stays in range.
                            iDuty iDuty = superDuty[animatedValue % superDuty.length].mDuty[index];

                            for (int index1 = 0; index1 < dots_map[index].length; index1++) {
                                Dot dot = realDots.get(dots_map[index][index1]);
                                // A dot with a zero fill radius is skipped, including its border
                                // ring.
                                if (0f != dot.radius1) {
                                    borderPaint.setStrokeWidth(dot.width);
                                    // Brightness is read for every dot on every frame, so a change
                                    // shows at once.
                                    if (mOnBrightnessChangeListener != null) {
                                        int brightness = mOnBrightnessChangeListener
                                                .getBrightness();
                                        int color = iDuty.getNewBrightColor(brightness);

                                        mCirclePaint.setColor(color);
                                    } else {
                                        mCirclePaint.setColor(iDuty.color);
                                    }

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
            // Loops until onSurfaceTextureDestroyed cancels it.
            valueAnimator.setRepeatMode(ValueAnimator.RESTART);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.start();
        }


    }
}
