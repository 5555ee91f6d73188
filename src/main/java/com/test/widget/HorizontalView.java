/*
 * Scrolls bands of color across the rows of dots. When the surface becomes available, it
 * precomputes one frame per shift; each frame holds one color per row, taken from a list in which
 * every color is repeated 4 + getOther() times. A single endless ValueAnimator picks the frame
 * from its integer value, and the update listener paints every row of dots in that frame's row
 * color. Setup runs only while valueAnimator is null and needs both the color listener and the
 * other listener to build anything.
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

public class HorizontalView extends AbstractView {
    /**
     * Last frame index drawn. Starting at -1 makes the first update draw.
     */
    private int animatedValue = -1;
    /**
     * Precomputed frames, one per entry of the repeated color list; frame i gives row m its color.
     */
    private SuperDuty[] superDuty;




    public HorizontalView(Context context) {
        super(context);
    }

    public HorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    @Override
    protected void init_base() {
        TAG = HorizontalView.class.getSimpleName();
    }






    @Override
    protected void onSurfaceTextureAvailable_base() {
        if (valueAnimator == null){
            Log.e(TAG, "onSurfaceTextureAvailable valueAnimator == null");
            if (mOnColorChangeListener != null) {
                iDuty[] d = (iDuty[]) mOnColorChangeListener.getColors();
                // A single color is paired with a fixed dark color, so the band still has
                // something to scroll against.
                if (d.length == 1) {
                    iDuty[] tmp_d = new iDuty[2];
                    tmp_d[0] = new iDuty(d[0].color);
                    tmp_d[1] = new iDuty(0xFF2E2C33);
                    d = tmp_d;
                }
                if (mOnOtherChangeListener != null) {
                    // Each color fills othersNum consecutive entries. With colors A and B and
                    // getOther() returning 0, the list is A A A A B B B B.
                    int othersNum = 4 + mOnOtherChangeListener.getOther();
                    iDuty[] all = new iDuty[d.length * othersNum];
                    for (int i = 0; i < d.length; i++) {
                        for (int m = 0; m < othersNum; m++) {
                            all[i * othersNum + m] = d[i];
                        }
                    }
                    int mImpressNum = all.length;
                    if (mImpressNum > 0) {
                        // one frame per shift of the color band across the rows
                        superDuty = new SuperDuty[mImpressNum];
                        for (int i = 0; i < mImpressNum; i++) {
                            superDuty[i] = new SuperDuty();
                            iDuty[] tmp = new iDuty[dots_map.length];
                            for (int m = 0; m < tmp.length; m++) {
                                // Row m of frame i takes entry (m + i) mod N, so each frame moves
                                // the pattern by one row. With the 8-entry list above, frame 1
                                // gives rows 0 to 3 the colors A, A, A, B.
                                tmp[m] = all[(m + i) % mImpressNum];
                            }
                            superDuty[i].set(tmp);
                        }
                        // The value counts up to N frames at 1500 ms per frame at speed 2, so 8
                        // frames take 12000 ms. Speeds 0 to 4 scale this by 6/4 down to 2/4.
                        valueAnimator = ValueAnimator.ofInt(superDuty.length);
                        long duration = mImpressNum * 1500L;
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
            // Reached with no animator when the color or other listener is missing or the color
            // list is empty; the view is then left undrawn.
            if (valueAnimator == null) {
                return;
            }
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(animation -> {
                // The modulo maps the end value N back to frame 0, which would otherwise index
                // past the array. Unchanged values are skipped, so each frame is drawn once.
                int newValue = (int) animation.getAnimatedValue() % superDuty.length;
                if (animatedValue != newValue) {
                    animatedValue = newValue;
                    Canvas canvas = lockCanvas();
                    if (canvas != null) {
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        for (int m = 0; m < dots_map.length; m++) {
                            iDuty duty = superDuty[animatedValue].mDuty[m];
                            for (int n = 0; n < dots_map[m].length; n++) {
                                Dot dot = realDots.get(dots_map[m][n]);
                                if (0 != dot.radius1) {
                                    borderPaint.setStrokeWidth(dot.width);
                                    // Brightness is applied through the row's duty color, not
                                    // through a per-dot color; all dots in a row share one paint
                                    // color.
                                    if (mOnBrightnessChangeListener != null) {
                                        mCirclePaint.setColor(duty.getNewBrightColor(
                                                mOnBrightnessChangeListener.getBrightness()));
                                    } else {
                                        mCirclePaint.setColor(duty.color);
                                    }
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
            valueAnimator.setRepeatMode(ValueAnimator.RESTART);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.start();
        }
    }








}
