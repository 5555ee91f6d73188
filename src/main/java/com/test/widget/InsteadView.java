/*
 * Animates the dot grid by lighting randomly chosen dots in a palette color until every dot is
 * lit, then starting over. onSurfaceTextureAvailable_base builds one long-running integer
 * animator, and its update listener does all the work. On each change of the integer it advances
 * the lighting state kept in the srcDuty, statusCnt, colorLoop and pickCnt fields, then repaints
 * every mapped dot from realDots. With one palette color, a full pass is followed by a step that
 * zeroes every dot's alpha. With several colors, each new pass paints over the last in the next
 * color, wrapping at the end of the palette.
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

public class InsteadView extends AbstractView {

    /**
     * Last integer the animator delivered; starting at -1 makes the first update draw, since the
     * animated values are never negative.
     */
    private int animatedValue = -1;

    public InsteadView(Context context) {
        super(context);
    }

    public InsteadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init_base() {
        TAG = InsteadView.class.getSimpleName();
    }

    /**
     * Palette read from the color listener at setup; colorLoop indexes into it.
     */
    private iDuty[] srcDuty;
    /**
     * 0 while dots are being lit; any other value makes the next step clear the grid, which
     * happens only in the one-color case.
     */
    private int statusCnt;
    /**
     * Index into srcDuty of the color for the current pass; it stays 0 with a single color, since
     * only the multi-color branch advances it.
     */
    private int colorLoop;
    /**
     * Dots lit in the current pass; once it reaches realDots.size(), the next step ends the pass
     * instead of lighting a dot.
     */
    private int pickCnt;
    @Override
    protected void onSurfaceTextureAvailable_base() {
        // Setup runs only while no animator exists, and no animator is made without a color
        // listener or with an empty palette.
        if (valueAnimator == null) {
            Log.e(TAG, "onSurfaceTextureAvailable valueAnimator == null");
            if (mOnColorChangeListener != null) {
                srcDuty = (iDuty[]) mOnColorChangeListener.getColors();
                if (srcDuty.length > 0) {
                    statusCnt = 0;
                    colorLoop = 0;
                    pickCnt = 0;
                    int[] dots;
                    // Every mapped dot starts in the same fixed opaque color before any dot is
                    // lit.
                    for (int[] row : dots_map) {
                        dots = row;
                        for (int index : dots) {
                            realDots.get(index).color = 0xff2e2c33;
                        }
                    }

                    // The value runs up to Integer.MAX_VALUE over Integer.MAX_VALUE seconds, so
                    // under the linear interpolator it changes about once per second and each
                    // change is one step; the duration is computed in long, so the multiplication
                    // cannot overflow int.
                    valueAnimator = ValueAnimator.ofInt(Integer.MAX_VALUE);
                    valueAnimator.setDuration(Integer.MAX_VALUE * 1000L);
                    // Speeds 0 to 4 scale the step period by 3/2, 5/4, 1, 3/4 and 1/2, e.g. one
                    // step every 1.5 s at speed 0 and every 0.5 s at speed 4; any other speed
                    // keeps one second.
                    if (mOnSpeedChangeListener != null) {
                        switch (mOnSpeedChangeListener.getSpeed()) {
                            case 0:
                                valueAnimator.setDuration((Integer.MAX_VALUE * 1000L) * 3 / 2);
                                break;
                            case 1:
                                valueAnimator.setDuration((Integer.MAX_VALUE * 1000L) * 5 / 4);
                                break;
                            case 2:
                                valueAnimator.setDuration((Integer.MAX_VALUE * 1000L) * 4 / 4);
                                break;
                            case 3:
                                valueAnimator.setDuration((Integer.MAX_VALUE * 1000L) * 3 / 4);
                                break;
                            case 4:
                                valueAnimator.setDuration((Integer.MAX_VALUE * 1000L) * 2 / 4);
                                break;
                        }
                    }
                    valueAnimator.setInterpolator(new LinearInterpolator());
                    valueAnimator.addUpdateListener(animation -> {
                        int value = (int) animation.getAnimatedValue();
                        // Redraws only when the integer changes, so several frames within one step
                        // do not advance the state twice.
                        if (animatedValue != value) {
                            animatedValue = value;
                            Log.e(TAG, "animatedValue = " + animatedValue);

                            Canvas canvas = lockCanvas();
                            if (canvas != null) {
                                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                                // light up (other + 1) random dots per frame
                                for (int i = 0; i < (mOnOtherChangeListener != null ? mOnOtherChangeListener.getOther() : 0) + 1; i++) {
                                    // The one-color case alternates a lighting pass with a
                                    // clearing step and never advances colorLoop.
                                    if (srcDuty.length == 1) {
                                        if (statusCnt == 0) {
                                            if (pickCnt < realDots.size()) {
                                                Dot dot;
                                                // Retries random dots until it finds one not marked
                                                // with index 1; this ends because pickCnt below the
                                                // dot count leaves an unmarked dot, as long as only
                                                // dots picked in this pass carry index 1.
                                                do {
                                                    dot = realDots.get(rand(realDots.size()));
                                                } while (dot.index == 1);
                                                dot.index = 1;
                                                dot.color = srcDuty[colorLoop].color;
                                                pickCnt++;
                                            } else {
                                                // Ending a pass uses up this iteration without
                                                // lighting a dot, and clearing the marks lets the
                                                // next pass pick any dot again.
                                                pickCnt = 0;
                                                statusCnt++;
                                                for (int i_ = 0; i_ < realDots.size(); i_++) {
                                                    Dot dot = realDots.get(i_);
                                                    dot.index = 0;
                                                }
                                            }
                                        } else {
                                            // all dots lit: make them transparent and start again
                                            for (int i_ = 0; i_ < realDots.size(); i_++) {
                                                Dot dot = realDots.get(i_);
                                                // Keeps the RGB part and sets alpha to 0, so the
                                                // next pass starts from an invisible grid.
                                                dot.color = dot.color & 0x00ffffff;
                                                dot.index = 0;
                                            }
                                            statusCnt = 0;
                                        }
                                    } else {
                                        // With several colors there is no clearing step; the new
                                        // pass paints over the previous color.
                                        if (pickCnt < realDots.size()) {
                                            Dot dot;
                                            do {
                                                dot = realDots.get(rand(realDots.size()));
                                            } while (dot.index == 1);
                                            dot.index = 1;
                                            dot.color = srcDuty[colorLoop].color;
                                            pickCnt++;
                                        } else {
                                            pickCnt = 0;
                                            statusCnt++;
                                            for (int i_ = 0; i_ < realDots.size(); i_++) {
                                                Dot dot = realDots.get(i_);
                                                dot.index = 0;
                                            }
                                            // Example with three colors: passes use colors 0, 1
                                            // and 2, then 0 again.
                                            if (++colorLoop >= srcDuty.length) colorLoop = 0;
                                        }
                                    }
                                }

                                Dot dot;
                                for (int[] row : dots_map) {
                                    int[] rowData = row;
                                    for (int colNum : rowData) {
                                        dot = realDots.get(colNum);
                                        // Dots with a zero inner radius are skipped; each drawn
                                        // dot is a border circle of radius2 with a filled circle
                                        // of radius1 on top.
                                        if (0 != dot.radius1) {
                                            borderPaint.setStrokeWidth(dot.width);

                                            if (mOnBrightnessChangeListener != null) {
                                                // Brightness scales the dot's alpha in quarters,
                                                // e.g. alpha 255 at brightness 2 gives 127 by
                                                // integer division; a dot cleared to alpha 0 stays
                                                // at 0.
                                                int alpha =
                                                        Color.alpha(dot.color)
                                                                * mOnBrightnessChangeListener.getBrightness()
                                                                / 4;
                                                mCirclePaint.setColor(EffectTestUtils.NewColor(dot.color, alpha));
                                            } else {
                                                mCirclePaint.setColor(dot.color);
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

                    // Repeats forever; the state fields are not reset on restart, so the pattern
                    // carries on where it was.
                    valueAnimator.setRepeatMode(ValueAnimator.RESTART);
                    valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    valueAnimator.start();
                }
            }
        }
    }
}
