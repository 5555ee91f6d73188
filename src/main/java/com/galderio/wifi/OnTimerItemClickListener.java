/*
 * Lets a timer list report, by row position, a toggle change or a tap.
 */
package com.galderio.wifi;

public interface OnTimerItemClickListener {
    void onCheckedChanged(int pos, boolean check);
    void onContentClick(int pos);
}
