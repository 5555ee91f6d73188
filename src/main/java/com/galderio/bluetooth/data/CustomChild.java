/*
 * Holds a child name plus a device reference and group, child, colour and mode indices. The
 * constructor sets only the name, so device starts null and each index starts at 0.
 */
package com.galderio.bluetooth.data;

public class CustomChild{

    private DeviceModel device;

    private int groupIndex;
    private int childIndex;
    private String childName;
    private int colorIndex;
    private int modeIndex;

    public CustomChild(String name) {
        this.childName = name;
    }

    public DeviceModel getDevice() {
        return device;
    }

    public void setDevice(DeviceModel device) {
        this.device = device;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public int getChildIndex() {
        return childIndex;
    }

    /**
     * Package-private, unlike the other setters, so only classes in com.galderio.bluetooth.data
     * can set the child index.
     */
    void setChildIndex(int childIndex) {
        this.childIndex = childIndex;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public String getChildName() {
        return childName;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    /**
     * Stores any int without a range check; neither this setter nor setModeIndex compares the
     * value with any list length.
     */
    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public int getModeIndex() {
        return modeIndex;
    }

    public void setModeIndex(int modeIndex) {
        this.modeIndex = modeIndex;
    }
}
