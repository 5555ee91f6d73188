/*
 * Holds the settings of one light-flashing mode for one device type: speed, brightness, a default
 * color, a checksum and color lists. The constructor stores the values through set() and then
 * fills colorslist from one of two ColorData tables. Which table it uses depends on the color
 * count that App reports for this device type and mode, not on the colorNumbers argument. copy()
 * pulls every field from another instance and shares that instance's list objects rather than
 * building new ones.
 */
package com.galderio.wifi.data;

import com.galderio.App;
import com.galderio.bluetooth.data.ColorData;
import com.galderio.utils.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * 某个灯闪灯模式
 */

public class ModeStatus {
    private int deviceType;
    private int modeIndex;//灯闪灯模式
    private int speed;//速度
    private int brightness;//亮度
    private int other;//其他
    private int color; //默认的颜色
    private int checksum;//校验值
    private int colorNumbers;
    private boolean Init;//是否初始化
    private int selected;//选中的颜色值
    private int defaultColorListSize;
    private List<Integer> colors; //颜色列表

    public List<List<Integer>> getColorslist() {
        return colorslist;
    }

    public void setColorslist(List<List<Integer>> colorslist) {
        this.colorslist = colorslist;
    }

    /**
     * Holds one inner list per preset color entry. It stays empty when App reports a color count
     * other than 1 or 15.
     */
    private List<List<Integer>> colorslist;//一个数组 存储各个颜色的使用情况

    /**
     * Package-private, so instances are made inside this package, for example by
     * WiFiGroup.default_init. App.getApp() must be ready first, because the table choice below
     * calls into it.
     */
    ModeStatus(int deviceType, int modeIndex, int speed, int brightness, int other, int color, int checksum, int colorNumbers) {
        set(deviceType, modeIndex, speed, brightness, other, color, checksum, colorNumbers);
        colorslist = new ArrayList<>();
        // Stays 0 when neither branch below matches, so getDefaultColorListSize() then reports no
        // preset colors.
        defaultColorListSize = 0;
        int colorNumbers2 = App.getApp().getColorNumbers(deviceType,modeIndex);
        // A count of 1 selects colorList0 and a count of 15 selects colorList1. Each entry goes
        // through Constant.deepCopy before it is added, and defaultColorListSize records the size
        // of the chosen table.
        if (1 == colorNumbers2) {
            for (List<Integer> cList : ColorData.colorList0) {
                colorslist.add(Constant.deepCopy(cList));
            }
            defaultColorListSize = ColorData.colorList0.size();
        }
        if (15 == colorNumbers2) {
            for (List<Integer> cList : ColorData.colorList1) {
                colorslist.add(Constant.deepCopy(cList));
            }
            defaultColorListSize = ColorData.colorList1.size();
        }
    }

    /**
     * Also replaces colors with a new empty list, so calling set() on a live instance drops any
     * colors added before. colorslist, selected and Init are left as they were.
     */
    public void set(int deviceType, int modeIndex, int speed, int brightness, int other, int color, int checksum, int colorNumbers) {
        this.deviceType = deviceType;
        this.modeIndex = modeIndex;
        this.speed = speed;
        this.brightness = brightness;
        this.other = other;
        this.color = color;
        this.checksum = checksum;
        this.colorNumbers = colorNumbers;
        colors = new ArrayList<>();
    }

    public int getModeIndex() {
        return modeIndex;
    }

    public void setModeIndex(int modeIndex) {
        this.modeIndex = modeIndex;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getOther() {
        return other;
    }

    public void setOther(int other) {
        this.other = other;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getChecksum() {
        return checksum;
    }

    public void setColorNumbers(int colorNumbers) {
        this.colorNumbers = colorNumbers;
    }

    public int getColorNumbers() {
        return colorNumbers;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public List<Integer> getColors() {
        return colors;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public boolean isInit() {
        return Init;
    }

    public void setInit(boolean init) {
        this.Init = init;
    }

    public int getDefaultColorListSize() {
        return defaultColorListSize;
    }

    /**
     * Copies field by field, including deviceType. colors and colorslist are assigned by
     * reference, so after the call both instances hold the same lists and a change made through
     * one is seen through the other.
     */
    public void copy(ModeStatus tmpModeStatu) {
        modeIndex = tmpModeStatu.getModeIndex();
        speed = tmpModeStatu.getSpeed();
        brightness = tmpModeStatu.getBrightness();
        other = tmpModeStatu.getOther();
        colorNumbers = tmpModeStatu.getColorNumbers();
        colors = tmpModeStatu.getColors();
        colorslist = tmpModeStatu.getColorslist();
        color = tmpModeStatu.getColor();
        checksum = tmpModeStatu.getChecksum();
        Init = tmpModeStatu.isInit();
        selected = tmpModeStatu.getSelected();
        deviceType = tmpModeStatu.getDeviceType();
        defaultColorListSize = tmpModeStatu.getDefaultColorListSize();
    }
}
