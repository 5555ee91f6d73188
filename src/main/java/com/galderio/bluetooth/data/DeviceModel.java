/*
 * Holds one Bluetooth light's stored fields together with its in-memory display state, and builds
 * the names shown for it. getDeviceNameExt and getDeviceNameExt2 both end with getIdTail. Only the
 * first also adds a year derived from batchId. Both read their switches through SPUtils on every
 * call, so a changed setting shows at the next call without rebuilding the model. compareTo keeps
 * devices of one group together, ordered by string number inside it.
 */
package com.galderio.bluetooth.data;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.SPUtils;

/**
 * One Bluetooth light, stored in DEVICE_MODEL by DeviceModelDao. status, img and isSelected live
 * only in memory. Lists sort by group number, then string number.
 */
public class DeviceModel implements Comparable<DeviceModel> {
    /**
     * Boxed, so it can be null, unlike the int fields.
     */
    private Long id;
    /**
     * CustomGroup matches children by this value when it rejects duplicates and when it deletes.
     */
    private int deviceId;
    /**
     * Decides the year tail: 48 and above reads as 2019, anything lower as 2018.
     */
    private int batchId;
    /**
     * Second sort key, used only when group numbers tie.
     */
    private int deviceStringNumber;
    /**
     * First sort key in compareTo.
     */
    private int deviceGroupNumber;
    private int deviceLength;
    private int modeIndex;
    private int colorIndex;
    private int brightness;
    private int typeId;
    /**
     * Must have at least four characters whenever ENABLE_SHOW_ID_TAIL is on, because getIdTail
     * takes its last four.
     */
    private String deviceSTId;
    private String deviceName;
    private String devicePassword;

    /**
     * Every new model starts OFFLINE until something sets the status.
     */
    private BulkStatus status = BulkStatus.OFFLINE;
    private int img;
    private boolean isSelected;

    public DeviceModel() {
    }

    /**
     * Sets every stored field. status stays OFFLINE, img stays 0 and isSelected stays false.
     */
    public DeviceModel(Long id, int deviceId, int batchId, int deviceStringNumber,
                       int deviceGroupNumber, int deviceLength, int modeIndex, int colorIndex,
                       int brightness, int typeId, String deviceSTId, String deviceName,
                       String devicePassword) {
        this.id = id;
        this.deviceId = deviceId;
        this.batchId = batchId;
        this.deviceStringNumber = deviceStringNumber;
        this.deviceGroupNumber = deviceGroupNumber;
        this.deviceLength = deviceLength;
        this.modeIndex = modeIndex;
        this.colorIndex = colorIndex;
        this.brightness = brightness;
        this.typeId = typeId;
        this.deviceSTId = deviceSTId;
        this.deviceName = deviceName;
        this.devicePassword = devicePassword;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getBatchId() {
        return batchId;
    }

    public void setBatchId(int batchId) {
        this.batchId = batchId;
    }

    public int getDeviceStringNumber() {
        return deviceStringNumber;
    }

    public void setDeviceStringNumber(int deviceStringNumber) {
        this.deviceStringNumber = deviceStringNumber;
    }

    public int getDeviceGroupNumber() {
        return deviceGroupNumber;
    }

    public void setDeviceGroupNumber(int deviceGroupNumber) {
        this.deviceGroupNumber = deviceGroupNumber;
    }

    public int getDeviceLength() {
        return deviceLength;
    }

    public void setDeviceLength(int deviceLength) {
        this.deviceLength = deviceLength;
    }

    public int getModeIndex() {
        return modeIndex;
    }

    public void setModeIndex(int modeIndex) {
        this.modeIndex = modeIndex;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getDeviceSTId() {
        return deviceSTId;
    }

    public void setDeviceSTId(String deviceSTId) {
        this.deviceSTId = deviceSTId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDevicePassword() {
        return devicePassword;
    }

    public void setDevicePassword(String devicePassword) {
        this.devicePassword = devicePassword;
    }

    public BulkStatus getStatus() {
        return status;
    }

    public void setStatus(BulkStatus status) {
        this.status = status;
    }

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * The name with the production year (2019 for batch ids from 48, else 2018) and the id tail,
     * each as the ENABLE_SHOW_YEAR_TAIL and ENABLE_SHOW_ID_TAIL settings allow, e.g. "Rope_2019_001a".
     */
    public String getDeviceNameExt() {
        // Each call starts from deviceName, so repeated calls do not pile up tails.
        String name = deviceName;
        if (SPUtils.getInstance().getBoolean("ENABLE_SHOW_YEAR_TAIL", true)) {
            // batchId 47 gives "_2018" and 48 gives "_2019". Both settings default to true when
            // never saved.
            name += batchId >= 48 ? "_2019" : "_2018";
        }
        return name + getIdTail();
    }

    /**
     * The name with the id tail only, for lists that show the year by colour.
     */
    public String getDeviceNameExt2() {
        // No year is added, whatever ENABLE_SHOW_YEAR_TAIL says.
        return deviceName + getIdTail();
    }

    /**
     * "_" and the last four characters of the id in lower case, as App.addNewItem names WiFi
     * devices, or "" when ENABLE_SHOW_ID_TAIL is off.
     */
    private String getIdTail() {
        if (SPUtils.getInstance().getBoolean("ENABLE_SHOW_ID_TAIL", true)) {
            // For example, "A1B2C3D4" gives "_c3d4".
            return "_" + deviceSTId.substring(deviceSTId.length() - 4).toLowerCase();
        }
        return "";
    }

    @Override
    public int compareTo(@NonNull DeviceModel o) {
        // Integer.compare avoids the overflow that subtracting two ints could cause. Group 1,
        // string 5 sorts before group 2, string 0.
        if (deviceGroupNumber != o.deviceGroupNumber) {
            return Integer.compare(deviceGroupNumber, o.deviceGroupNumber);
        }
        // Equal group and string numbers compare as 0, whatever the other fields hold.
        return Integer.compare(deviceStringNumber, o.deviceStringNumber);
    }
}
