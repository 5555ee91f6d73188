/*
 * Splits a packed color into red, green and blue parts (0 to 255), dropping alpha; the empty
 * constructor leaves all four fields 0.
 */
package com.galderio.wifi.data;

import android.graphics.Color;

public class iDuty {
    public int color;
    public int DutyR;
    public int DutyG;
    public int DutyB;

    public iDuty(){}

    public iDuty(int color) {
        this.color = color;
        DutyR       =  Color.red(color);
        DutyG       =  Color.green(color);
        DutyB       =  Color.blue(color);

    }
}
