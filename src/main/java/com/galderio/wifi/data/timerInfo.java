/*
 * Holds one schedule entry: an on/off flag, a group number, and a start and end time in hours and
 * minutes. Only set bounds the times; the single-field setters and copy store values unchanged.
 */
package com.galderio.wifi.data;

public class timerInfo {

    private boolean isChecked;
    private int group;
    private int sHour;          //0~23
    private int sMinute;        //0~59

    private int eHour;
    private int eMinute;

    public void set(boolean isChecked, int group, int sHour, int sMinute, int eHour, int eMinute) {
        this.isChecked  =   isChecked;
        this.group      =   group;
        // Only values above the range are replaced, and they become 0: sHour 24 becomes 0 and
        // sMinute 75 becomes 0. Negative values pass through as given.
        this.sHour      =   sHour > 23 ? 0 : sHour;
        this.sMinute    =   sMinute > 59 ? 0 : sMinute;
        this.eHour      =   eHour > 23 ? 0 : eHour;
        this.eMinute    =   eMinute > 59 ? 0 : eMinute;
    }

    /**
     * Package-private, so only classes in com.galderio.wifi.data can create timers, as
     * deviceInfo.default_init does.
     */
    timerInfo(boolean isChecked, int group, int sHour, int sMinute, int eHour, int eMinute) {
        set(isChecked,group,sHour,sMinute,eHour,eMinute);
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public int getsHour() {
        return sHour;
    }

    /**
     * Unlike set, the single-field setters apply no range check.
     */
    public void setsHour(int sHour) {
        this.sHour = sHour;
    }

    public int getsMinute() {
        return sMinute;
    }

    public void setsMinute(int sMinute) {
        this.sMinute = sMinute;
    }

    public int geteHour() {
        return eHour;
    }

    public void seteHour(int eHour) {
        this.eHour = eHour;
    }

    public int geteMinute() {
        return eMinute;
    }

    public void seteMinute(int eMinute) {
        this.eMinute = eMinute;
    }

    public void copy(timerInfo info){
        // Copies all six fields exactly as stored, so the values are not re-checked against the
        // ranges.
        this.isChecked =  info.isChecked();
        this.group =  info.getGroup();
        this.sHour =    info.getsHour();
        this.sMinute = info.getsMinute();
        this.eHour = info.geteHour();
        this.eMinute = info.geteMinute();
    }

    @Override
    public String toString() {
        String out = super.toString();
        out += ",isChecked = " + isChecked;
        out += ", group = " + group;
        out += ", sHour = " + sHour;
        out += ", sMinute = " + sMinute;
        out += ", eHour = " + eHour;
        out += ", eMinute = " + eMinute;

        return out;
    }
}
