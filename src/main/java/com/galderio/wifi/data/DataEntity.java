/*
 * Value object that bundles a command code, a timing interval, a lay mode, a bar title, a theme
 * name and a color count. All of these are set once in the constructor, and only cmd can be
 * changed afterwards. toString prints every field for logging.
 */
package com.galderio.wifi.data;

public class DataEntity {

    private long intervals;
    private int cmd;
    private int layMode; // 布灯方式
    private String barTitle;
    private String themeName;
    private int colorNumbers; // 颜色数


    public DataEntity(long intervals, int cmd, int layMode, String barTitle, String themeName,
                      int colorNumbers) {
        this.intervals = intervals;
        this.cmd = cmd;
        this.layMode = layMode;
        this.barTitle = barTitle;
        this.themeName = themeName;
        this.colorNumbers = colorNumbers;
    }



    @Override
    public String toString() {
        return "DataEntity{" +
                ", intervals = " + intervals + ", cmd = " + cmd + ", layMode = "
                + layMode + ", barTitle = " + barTitle + ", themeName = "
                + themeName + ", colorNumbers = " + colorNumbers + "}";
    }

    public long getIntervals() {
        return intervals;
    }

    public int getCmd() {
        return cmd;
    }

    /**
     * The only mutator, so cmd is the one value a holder can rewrite after construction.
     */
    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getLayMode() {
        return layMode;
    }

    public String getBarTitle() {
        return barTitle;
    }
    public String getThemeName() {
        return themeName;
    }
    public int getColorNumbers() {
        return colorNumbers;
    }
}
