/*
 * Sets up a fixed configuration for each effect widget and provides two packed-color helpers. Each
 * init_ method makes its view visible and registers lambdas that return constant values: a color
 * list (for every view except CarnivalView), a brightness level of 4, a speed for every view
 * except SteadyView, and on some views an extra setting. init_alternate_view instead computes its
 * colors as ComplexDuty pairs through DutyEvaluator. calCurrentColor advances a color one step
 * along a chosen channel pair, and NewColor replaces a color's alpha byte.
 */
package com.test.utils;

import android.graphics.Color;
import android.view.View;

import com.test.data.ComplexDuty;
import com.test.data.iDuty;
import com.test.widget.AlternateView;
import com.test.widget.CarnivalView;
import com.test.widget.ColorRandView;
import com.test.widget.DiagonalView;
import com.test.widget.FadeView;
import com.test.widget.FireworksView;
import com.test.widget.GlowView;
import com.test.widget.HorizontalView;
import com.test.widget.InsteadView;
import com.test.widget.RainbowView;
import com.test.widget.SnakeView;
import com.test.widget.SnowView;
import com.test.widget.SparkleView;
import com.test.widget.SteadyView;
import com.test.widget.SunsetView;
import com.test.widget.TwinkleView;
import com.test.widget.UpDwnView;
import com.test.widget.VertigoView;
import com.test.widget.VintageView;
import com.test.widget.WavesView;

public class EffectTestUtils {

    /**
     * This is the only init method that sets no speed listener; it stops at color and brightness.
     */
    public static void init_steady_view(SteadyView steadyView) {
        steadyView.setVisibility(View.VISIBLE);
        // The lambda builds a new array each time it runs, so no two results share an array; the
        // same holds for every color list below.
        steadyView.setOnColorChangeListener(() -> new iDuty[]{
                new iDuty(Color.RED),
                new iDuty(Color.GREEN),
                new iDuty(Color.BLUE)
        });
        steadyView.setOnBrightnessChangeListener(() -> 4);
    }

    /**
     * Four colors with white first; brightness, speed and the other setting all return 4.
     */
    public static void init_sparkle_view(SparkleView sparkleView) {
        sparkleView.setVisibility(View.VISIBLE);
        sparkleView.setOnColorChangeListener(() -> new iDuty[]{
                new iDuty(Color.WHITE),
                new iDuty(Color.RED),
                new iDuty(Color.GREEN),
                new iDuty(Color.BLUE)
        });
        sparkleView.setOnBrightnessChangeListener(() -> 4);
        sparkleView.setOnSpeedChangeListener(() -> 4);
        sparkleView.setOnOtherChangeListener(() -> 4);
    }

    /**
     * Uses the same three primaries as SteadyView but adds a speed of 4, with no other listener.
     */
    public static void init_fade_view(FadeView fadeView) {
        fadeView.setVisibility(View.VISIBLE);
        fadeView.setOnColorChangeListener(() -> new iDuty[]{
                new iDuty(Color.RED),
                new iDuty(Color.GREEN),
                new iDuty(Color.BLUE)
        });
        fadeView.setOnBrightnessChangeListener(() -> 4);
        fadeView.setOnSpeedChangeListener(() -> 4);
    }

    /**
     * A one-entry color list; speed returns 0 where many views use 4, and the other setting
     * returns 4.
     */
    public static void init_snow_view(SnowView snowView) {
        snowView.setVisibility(View.VISIBLE);
        snowView.setOnColorChangeListener(() -> new iDuty[]{
                new iDuty(Color.RED)
        });
        snowView.setOnBrightnessChangeListener(() -> 4);
        snowView.setOnSpeedChangeListener(() -> 0);
        snowView.setOnOtherChangeListener(() -> 4);
    }

    /**
     * Yellow through green, cyan, blue and magenta to red; init_vintage_view and init_vertigo_view
     * register exactly the same list and values.
     */
    public static void init_rainbow_view(RainbowView rainbowView) {
        rainbowView.setVisibility(View.VISIBLE);
        rainbowView.setOnColorChangeListener(() -> new iDuty[]{
                new iDuty(Color.YELLOW),
                new iDuty(Color.GREEN),
                new iDuty(Color.CYAN),
                new iDuty(Color.BLUE),
                new iDuty(Color.MAGENTA),
                new iDuty(Color.RED)
        });
        rainbowView.setOnBrightnessChangeListener(() -> 4);
        rainbowView.setOnSpeedChangeListener(() -> 4);
        rainbowView.setOnOtherChangeListener(() -> 4);
    }

    public static void init_vintage_view(VintageView vintageView) {
        vintageView.setVisibility(View.VISIBLE);
        vintageView.setOnColorChangeListener(() -> new iDuty[]{
                new iDuty(Color.YELLOW),
                new iDuty(Color.GREEN),
                new iDuty(Color.CYAN),
                new iDuty(Color.BLUE),
                new iDuty(Color.MAGENTA),
                new iDuty(Color.RED)
        });
        vintageView.setOnBrightnessChangeListener(() -> 4);
        vintageView.setOnSpeedChangeListener(() -> 4);
        vintageView.setOnOtherChangeListener(() -> 4);
    }

    /**
     * Red then white, with speed 4 and no other listener, matching init_upDwn_view.
     */
    public static void init_fireworks_view(FireworksView fireworksView) {
        fireworksView.setVisibility(View.VISIBLE);
        fireworksView.setOnColorChangeListener(() -> new iDuty[]{
                new iDuty(Color.RED),
                new iDuty(Color.WHITE)
        });
        fireworksView.setOnBrightnessChangeListener(() -> 4);
        fireworksView.setOnSpeedChangeListener(() -> 4);
    }

    public static void init_vertigo_view(VertigoView vertigoView) {
        vertigoView.setVisibility(View.VISIBLE);
        vertigoView.setOnColorChangeListener(() -> new iDuty[]{
                new iDuty(Color.YELLOW),
                new iDuty(Color.GREEN),
                new iDuty(Color.CYAN),
                new iDuty(Color.BLUE),
                new iDuty(Color.MAGENTA),
                new iDuty(Color.RED)
        });
        vertigoView.setOnBrightnessChangeListener(() -> 4);
        vertigoView.setOnSpeedChangeListener(() -> 4);
        vertigoView.setOnOtherChangeListener(() -> 4);
    }

    /**
     * Same red and white pair as fireworks, but speed 0 and an other setting of 4.
     */
    public static void init_waves_view(WavesView wavesView) {
        wavesView.setVisibility(View.VISIBLE);
        wavesView.setOnColorChangeListener(() -> new iDuty[]{
                new iDuty(Color.RED),
                new iDuty(Color.WHITE)
        });
        wavesView.setOnBrightnessChangeListener(() -> 4);
        wavesView.setOnSpeedChangeListener(() -> 0);
        wavesView.setOnOtherChangeListener(() -> 4);
    }

    public static void init_upDwn_view(UpDwnView upDwnView) {
        upDwnView.setVisibility(View.VISIBLE);
        upDwnView.setOnColorChangeListener(() -> new iDuty[]{
                new iDuty(Color.RED),
                new iDuty(Color.WHITE)
        });
        upDwnView.setOnBrightnessChangeListener(() -> 4);
        upDwnView.setOnSpeedChangeListener(() -> 4);
    }

    /**
     * A yellow and blue pair, with all three numeric settings at 4.
     */
    public static void init_snake_view(SnakeView snakeView) {
        snakeView.setVisibility(View.VISIBLE);
        snakeView.setOnColorChangeListener(() -> new iDuty[]{
                new iDuty(Color.YELLOW),
                new iDuty(Color.BLUE)
        });
        snakeView.setOnBrightnessChangeListener(() -> 4);
        snakeView.setOnSpeedChangeListener(() -> 4);
        snakeView.setOnOtherChangeListener(() -> 4);
    }

    /**
     * A single green entry; brightness, speed and other all return 4.
     */
    public static void init_twinkle_view(TwinkleView twinkleView) {
        twinkleView.setVisibility(View.VISIBLE);
        twinkleView.setOnColorChangeListener(() -> new iDuty[]{
                new iDuty(Color.GREEN)
        });
        twinkleView.setOnBrightnessChangeListener(() -> 4);
        twinkleView.setOnSpeedChangeListener(() -> 4);
        twinkleView.setOnOtherChangeListener(() -> 4);
    }

    /**
     * Red and green with speed 2 and other 0; init_sunset_view and init_diagonal_view repeat these
     * values exactly.
     */
    public static void init_horizontal_view(HorizontalView horizontalView) {
        horizontalView.setVisibility(View.VISIBLE);
        horizontalView.setOnColorChangeListener(() -> new iDuty[]{
                new iDuty(Color.RED),
                new iDuty(Color.GREEN)
        });
        horizontalView.setOnBrightnessChangeListener(() -> 4);
        horizontalView.setOnSpeedChangeListener(() -> 2);
        horizontalView.setOnOtherChangeListener(() -> 0);
    }

    public static void init_sunset_view(SunsetView sunsetView) {
        sunsetView.setVisibility(View.VISIBLE);
        sunsetView.setOnColorChangeListener(() -> new iDuty[]{
                new iDuty(Color.RED),
                new iDuty(Color.GREEN)
        });
        sunsetView.setOnBrightnessChangeListener(() -> 4);
        sunsetView.setOnSpeedChangeListener(() -> 2);
        sunsetView.setOnOtherChangeListener(() -> 0);
    }

    public static void init_diagonal_view(DiagonalView diagonalView) {
        diagonalView.setVisibility(View.VISIBLE);
        diagonalView.setOnColorChangeListener(() -> new iDuty[]{
                new iDuty(Color.RED),
                new iDuty(Color.GREEN)
        });
        diagonalView.setOnBrightnessChangeListener(() -> 4);
        diagonalView.setOnSpeedChangeListener(() -> 2);
        diagonalView.setOnOtherChangeListener(() -> 0);
    }

    /**
     * Three primaries as in SteadyView and FadeView, with speed 0 and no other listener.
     */
    public static void init_glow_view(GlowView glowView) {
        glowView.setVisibility(View.VISIBLE);
        glowView.setOnColorChangeListener(() -> new iDuty[]{
                new iDuty(Color.RED),
                new iDuty(Color.GREEN),
                new iDuty(Color.BLUE)
        });
        glowView.setOnBrightnessChangeListener(() -> 4);
        glowView.setOnSpeedChangeListener(() -> 0);
    }

    public static void init_color_rand_view(ColorRandView colorRandView) {
        colorRandView.setVisibility(View.VISIBLE);
        // The twelve entries are int literals rather than Color constants, and iDuty receives them
        // unchanged.
        colorRandView.setOnColorChangeListener(() -> new iDuty[]{
                new iDuty(-7296256),
                new iDuty(-8080896),
                new iDuty(-8865536),
                new iDuty(-9650176),
                new iDuty(-10434816),
                new iDuty(-11219456),
                new iDuty(-12004096),
                new iDuty(-12788736),
                new iDuty(-13573376),
                new iDuty(-14358016),
                new iDuty(-15142656),
                new iDuty(-15927296)
        });
        colorRandView.setOnBrightnessChangeListener(() -> 4);
        colorRandView.setOnSpeedChangeListener(() -> 0);
        colorRandView.setOnOtherChangeListener(() -> 4);
    }

    /**
     * No color listener is set here, so this method gives the view only brightness and speed.
     */
    public static void init_carnival_view(CarnivalView carnivalView) {
        carnivalView.setVisibility(View.VISIBLE);
        carnivalView.setOnBrightnessChangeListener(() -> 4);
        carnivalView.setOnSpeedChangeListener(() -> 4);
    }

    public static void init_alternate_view(AlternateView alternateView) {
        alternateView.setVisibility(View.VISIBLE);
        // Each call rebuilds 18 ComplexDuty pairs that walk the hue loop red, yellow, green, cyan,
        // blue, magenta and back to red in thirds: 6 segments times 3 steps gives the array size.
        alternateView.setOnColorChangeListener(() -> {
            ComplexDuty[] colors = new ComplexDuty[18];
            DutyEvaluator dutyEvaluator = new DutyEvaluator();
            iDuty yellow = new iDuty(Color.YELLOW);
            iDuty green = new iDuty(Color.GREEN);
            iDuty cyan = new iDuty(Color.CYAN);
            iDuty blue = new iDuty(Color.BLUE);
            iDuty magenta = new iDuty(Color.MAGENTA);
            iDuty red = new iDuty(Color.RED);
            // In every pair the second slot runs two thirds-steps ahead of the first: colors[0]
            // holds red-to-yellow at 0.33 with yellow, and colors[1] holds red-to-yellow at 0.67
            // with yellow-to-green at 0.33. DutyEvaluator returns Object, so each result is cast
            // back to iDuty.
            colors[0] = new ComplexDuty((iDuty) dutyEvaluator.evaluate(0.33f, red, yellow), yellow);
            colors[1] = new ComplexDuty((iDuty) dutyEvaluator.evaluate(0.67f, red, yellow), (iDuty) dutyEvaluator.evaluate(0.33f, yellow, green));
            colors[2] = new ComplexDuty(yellow, (iDuty) dutyEvaluator.evaluate(0.67f, yellow, green));
            colors[3] = new ComplexDuty((iDuty) dutyEvaluator.evaluate(0.33f, yellow, green), green);
            colors[4] = new ComplexDuty((iDuty) dutyEvaluator.evaluate(0.67f, yellow, green), (iDuty) dutyEvaluator.evaluate(0.33f, green, cyan));
            colors[5] = new ComplexDuty(green, (iDuty) dutyEvaluator.evaluate(0.67f, green, cyan));
            colors[6] = new ComplexDuty((iDuty) dutyEvaluator.evaluate(0.33f, green, cyan), cyan);
            colors[7] = new ComplexDuty((iDuty) dutyEvaluator.evaluate(0.67f, green, cyan), (iDuty) dutyEvaluator.evaluate(0.33f, cyan, blue));
            colors[8] = new ComplexDuty(cyan, (iDuty) dutyEvaluator.evaluate(0.67f, cyan, blue));
            colors[9] = new ComplexDuty((iDuty) dutyEvaluator.evaluate(0.33f, cyan, blue), blue);
            colors[10] = new ComplexDuty((iDuty) dutyEvaluator.evaluate(0.67f, cyan, blue), (iDuty) dutyEvaluator.evaluate(0.33f, blue, magenta));
            colors[11] = new ComplexDuty(blue, (iDuty) dutyEvaluator.evaluate(0.67f, blue, magenta));
            colors[12] = new ComplexDuty((iDuty) dutyEvaluator.evaluate(0.33f, blue, magenta), magenta);
            colors[13] = new ComplexDuty((iDuty) dutyEvaluator.evaluate(0.67f, blue, magenta), (iDuty) dutyEvaluator.evaluate(0.33f, magenta, red));
            colors[14] = new ComplexDuty(magenta, (iDuty) dutyEvaluator.evaluate(0.67f, magenta, red));
            colors[15] = new ComplexDuty((iDuty) dutyEvaluator.evaluate(0.33f, magenta, red), red);
            colors[16] = new ComplexDuty((iDuty) dutyEvaluator.evaluate(0.67f, magenta, red), (iDuty) dutyEvaluator.evaluate(0.33f, red, yellow));
            // The last pair starts at red and colors[0] starts one third past red, so stepping
            // from index 17 back to 0 continues the cycle without a jump.
            colors[17] = new ComplexDuty(red, (iDuty) dutyEvaluator.evaluate(0.67f, red, yellow));
            return colors;
        });
        alternateView.setOnBrightnessChangeListener(() -> 4);
        alternateView.setOnSpeedChangeListener(() -> 4);
    }

    /**
     * A single red entry with speed 2 and other 4.
     */
    public static void init_instead_view(InsteadView insteadView) {
        insteadView.setVisibility(View.VISIBLE);
        insteadView.setOnColorChangeListener(() -> new iDuty[]{
                new iDuty(Color.RED)
        });
        insteadView.setOnBrightnessChangeListener(() -> 4);
        insteadView.setOnSpeedChangeListener(() -> 2);
        insteadView.setOnOtherChangeListener(() -> 4);
    }

    // Steps the color by one increment on the channel pair selected by type, wrapping around at 255
    public static int calCurrentColor(int color, int type) {
        // The input alpha is discarded: each branch returns alpha 0xFF and sets the one channel
        // outside its pair to 0.
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // Types 0 to 4 select fixed pairs; every other value, negatives included, takes the
        // default branch.
        switch (type) {
            case 0:
                // Type 0 raises red by 12 and lowers green by 7. A channel that would leave the
                // range is first shifted by 255: g = 3 becomes 258 and returns 251, and r = 250
                // becomes -5 and returns 7.
                if (g < 0x07) {
                    g = g + 255;
                }
                if (r + 0x0C > 255) {
                    r = r - 255;
                }
                return Color.argb(0xFF, r + 0x0C, g - 0x07, 0x00);
            case 1:
                // Type 1 lowers blue by 15 and raises red by 9; blue at exactly 15 is not shifted
                // and returns 0.
                if (b < 0x0F) {
                    b = b + 255;
                }
                if (r + 0x09 > 255) {
                    r = r - 255;
                }
                return Color.argb(0xFF, r + 0x09, 0x00, b - 0x0F);
            case 2:
                // Type 2 lowers blue by 16 and raises green by 7; for example, g = 250 is shifted
                // to -5 and returns 2.
                if (b < 0x10) {
                    b = b + 255;
                }
                if (g + 0x07 > 255) {
                    g = g - 255;
                }
                return Color.argb(0xFF, 0x00, g + 0x07, b - 0x10);
            case 3:
                // Type 3 lowers red by 13 and raises green by 8; green 247 returns 255 because the
                // check is strictly greater than 255.
                if (r < 0x0D) {
                    r = r + 255;
                }
                if (g + 0x08 > 255) {
                    g = g - 255;
                }
                return Color.argb(0xFF, r - 0x0D, g + 0x08, 0x00);
            case 4:
                // Type 4 lowers red by 7 and raises blue by 10; for example, r = 0 is shifted to
                // 255 and returns 248.
                if (r < 0x07) {
                    r = r + 255;
                }
                if (b + 0x0A > 255) {
                    b = b - 255;
                }
                return Color.argb(0xFF, r - 0x07, 0x00, b + 0x0A);
            default:
                // The default lowers green by 8 and raises blue by 11; for example, b = 250 is
                // shifted to -5 and returns 6.
                if (g < 0x08) {
                    g = g + 255;
                }
                if (b + 0x0B > 255) {
                    b = b - 255;
                }
                return Color.argb(0xFF, 0x00, g - 0x08, b + 0x0B);
        }
    }

    // Replaces the alpha channel of the color with the low byte of Num
    public static int NewColor(int Color, int Num) {
        // Inside this method the parameter Color shadows the android.graphics.Color class. Only
        // the low 8 bits of Num are kept, so Color 0xFF00FF00 with Num 0x180 gives 0x8000FF00, and
        // Num -1 gives full alpha 0xFF.
        return (Num & 0xFF) << 24 | (Color & 0xFFFFFF);
    }

}
