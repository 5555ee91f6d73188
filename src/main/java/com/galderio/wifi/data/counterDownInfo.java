/*
 * Countdown setting of a group: whether it is on, and its hour count. WiFiGroup creates it
 * disabled with 1 hour.
 */
package com.galderio.wifi.data;

public class counterDownInfo {
    private boolean isChecked;
    private int hours;

    /**
     * Package-private, so instances come from this package, for example from
     * WiFiGroup.default_init.
     */
    counterDownInfo(boolean checked, int hours) {
        set(checked, hours);
    }

    public void set(boolean checked, int hours) {
        this.isChecked = checked;
        this.hours = hours;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getHours() {
        return hours;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public void copy(counterDownInfo tmpCounterDownInfo) {
        this.isChecked = tmpCounterDownInfo.isChecked();
        this.hours = tmpCounterDownInfo.getHours();
    }

    public String toString() {
        // Starts with Object's class-name-and-hash text, since this class declares no parent.
        String object = super.toString();
        object += ",isChecked = " + isChecked;
        object += ", hours = " + hours;
        return object;
    }
}
