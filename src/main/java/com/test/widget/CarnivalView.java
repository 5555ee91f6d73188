/*
 * Makes dot colors drift at random without any color listener: each dot starts from its own color,
 * gets 50 rounds of random change, and then one more round on every animator step before the
 * redraw. The animator is only a slow integer counter used as a tick, and a frame is drawn only
 * when its value changes. Dots are drawn in dots_map order, with alpha scaled by the brightness
 * listener, and speed stretches or shortens the time between ticks.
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
import com.test.utils.EffectTestUtils;

/**
 * 缤纷-填充效果
 */
public class CarnivalView extends AbstractView {
    /**
     * Starts at -1 so the first value, 0, differs and draws the first frame.
     */
    private int animatedValue = -1;

    public CarnivalView(Context context) {
        super(context);
    }

    public CarnivalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init_base() {
        TAG = CarnivalView.class.getSimpleName();
    }


    /**
     * Changes the colors of realDots in place, ii rounds over every dot. The position modulo 6
     * picks which two channels are offset by random amounts, and the channel a case does not set
     * stays 0. Masking with 0xFF wraps values that go out of range: red 250 + 9 = 259 becomes 3,
     * and green 2 - 5 = -3 becomes 253.
     */
    private void init_dots(int ii) {
        for (int i = 0; i < ii; i++) {
            for (int index = 0; index < realDots.size(); index++) {

                Dot dot = realDots.get(index);
                int Ti = index % 6;
                int red = 0, green = 0, blue = 0;

                switch (Ti) {
                    case 0:
                        red = Color.red(dot.color) + rand(10);
                        green = Color.green(dot.color) - rand(10);
                        break;
                    case 1:
                        red = Color.red(dot.color) - rand(9);
                        blue = Color.blue(dot.color) + rand(11);
                        break;
                    case 2:
                        green = Color.green(dot.color) + rand(12);
                        blue = Color.blue(dot.color) - rand(8);
                        break;
                    case 3:
                        red = Color.red(dot.color) - rand(7);
                        green = Color.green(dot.color) + rand(13);
                        break;
                    case 4:
                        red = Color.red(dot.color) + rand(14);
                        blue = Color.blue(dot.color) - rand(6);
                        break;
                    default:
                        green = Color.green(dot.color) - rand(5);
                        blue = Color.blue(dot.color) + rand(15);
                        break;
                }

                // Alpha is always set to 255, so brightness alone decides how transparent a dot is
                // drawn.
                int color = Color.argb(255, red & 0xFF, green & 0xFF, blue & 0xFF);
                dot.color = color;
            }

        }
    }

    @Override
    protected void onSurfaceTextureAvailable_base() {
        if (valueAnimator == null) {
            Log.e(TAG, "onSurfaceTextureAvailable valueAnimator == null");
            // Fifty rounds before the first frame, so the pattern already looks varied when it
            // first appears.
            init_dots(50);
            // Runs from 0 to Integer.MAX_VALUE with linear timing, so at the base duration the
            // value rises about one step every 2000 ms; the 2000L literal keeps the multiplication
            // in long and avoids int overflow.
            valueAnimator = ValueAnimator.ofInt(Integer.MAX_VALUE);
            long TempTime = Integer.MAX_VALUE * 2000L;
            valueAnimator.setDuration(TempTime);

            if (mOnSpeedChangeListener != null) {
                int duration = mOnSpeedChangeListener.getSpeed();
                // 0 gives 3/2 of the base (slower), 4 gives half (faster), and any value outside 0
                // to 4 keeps the base.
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
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(animation -> {
                int newAnimatedValue = (int) animation.getAnimatedValue();

                // Colors change only when the integer step changes, not on every animation frame.
                if (animatedValue != newAnimatedValue) {
                    animatedValue = newAnimatedValue;

                    Log.e(TAG, "addUpdateListener animatedValue = " + animatedValue);

                    Canvas canvas = lockCanvas();
                    if (canvas != null) {
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        // Recolors all dots once per step, before any of them is drawn.
                        init_dots(1);
                        // Only dots listed in dots_map are drawn, in row order; a dot that is
                        // never listed stays blank even though its color is still changed.
                        for (int[] ai : dots_map) {
                            for (int index : ai) {
                                Dot dot = realDots.get(index);
                                if (0f != dot.radius1) {
                                    borderPaint.setStrokeWidth(dot.width);
                                    // With alpha 255, brightness 4 gives 255, brightness 2 gives
                                    // 510 / 4 = 127 by integer division, and brightness 0 makes
                                    // the dot fully transparent.
                                    int alpha = Color.alpha(dot.color);
                                    if (mOnBrightnessChangeListener != null) {
                                        alpha = alpha * mOnBrightnessChangeListener
                                                .getBrightness() / 4;
                                    }
                                    mCirclePaint.setColor(EffectTestUtils.NewColor(dot.color,
                                            alpha));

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
            valueAnimator.setRepeatMode(ValueAnimator.RESTART);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.start();
        }


    }
}
