/*
 * Stores an ARGB color and its split channels so that a copy can be made with its alpha scaled by
 * a brightness level.
 */
package com.test.data;

import android.graphics.Color;

public class iDuty {

    public int color;

    private int Alpha;
    private int DutyR, DutyG, DutyB;

    public iDuty() {
    }

    public iDuty(int _color) {
        color = _color;
        Alpha = Color.alpha(color);

        DutyR = Color.red(color);
        DutyG = Color.green(color);
        DutyB = Color.blue(color);
    }

    /**
     * Alpha is scaled by newBright/4 in integer math, so level 4 keeps the stored alpha; for
     * example, alpha 200 at level 2 gives 100. The no-argument constructor leaves every channel 0.
     */
    public int getNewBrightColor(int newBright) {
        int newColor = Color.argb(Alpha * newBright / 4, DutyR, DutyG, DutyB);
        return newColor;
    }
}
