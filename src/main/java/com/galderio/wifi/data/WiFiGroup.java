/*
 * Entity for a group of WiFi lights, stored by WiFiGroupDao. It holds a name, the current mode,
 * member device names, a countdown, timers and per-mode settings. The no-argument constructor
 * leaves every field empty, default_init() fills in defaults, and the full constructor is what the
 * DAO uses when reading rows. Two accessor pairs reach the countdown, the timers and the mode
 * array; the getM/setM pair is the one the DAO calls. Those setters, like setId, setGroupName,
 * setCurrentMode and both devices accessors, log each value at error level under the tag
 * PropertyConverter.
 */
package com.galderio.wifi.data;

import android.util.Log;

import java.util.List;

/**
 * wifi device group
 */

public class WiFiGroup {
    private Long id;
    private String groupName;
    private int currentMode;
    /**
     * Holds device names only. The DAO stores the list as one text column through
     * StringListConvert.
     */
    private List<String> devices; //device name
    private counterDownInfo mCounterDownInfo; //counter down
    private timerInfo[] mTimerInfos;//timers
    private ModeStatus[] mModeStatus;//Mode

    public WiFiGroup(Long id, String groupName, int currentMode, List<String> devices, counterDownInfo mCounterDownInfo, timerInfo[] mTimerInfos, ModeStatus[] mModeStatus) {
        this.id = id;
        this.groupName = groupName;
        this.currentMode = currentMode;
        this.devices = devices;
        this.mCounterDownInfo = mCounterDownInfo;
        this.mTimerInfos = mTimerInfos;
        this.mModeStatus = mModeStatus;
    }

    /**
     * Leaves id and every reference field null until default_init() or the setters run.
     */
    public WiFiGroup() {
    }

    /**
     * Leaves id, groupName and devices untouched, so a new group still needs those set before
     * saving. The DAO binds groupName into a NOT NULL column.
     */
    public void default_init() {
        currentMode = 0;
        // The countdown starts disabled with 1 hour.
        mCounterDownInfo = new counterDownInfo(false, 1);
        // Creates five timer slots, each constructed with false, its own index 0 to 4, and zeros.
        mTimerInfos = new timerInfo[5];
        for (int i = 0; i < 5; i++) {
            mTimerInfos[i] = new timerInfo(false, i, 0, 0, 0, 0);
        }
        // Creates nineteen modes with modeIndex 0 to 18, each with deviceType 1, speed 2,
        // brightness 4, other 5, color 1, checksum 0 and colorNumbers 1. Each ModeStatus
        // constructor calls App.getApp(), so the App must be set up before this runs.
        mModeStatus = new ModeStatus[19];
        for (int i = 0; i < 19; i++) {
            mModeStatus[i] = new ModeStatus(1, i, 2, 4, 5, 1, 0, 1);
        }
    }

    public String getGroupName() {
        return this.groupName;
    }

    public void setGroupName(String groupName) {
        if (groupName == null) {
            Log.e("PropertyConverter", "WiFiGroup setGroupName groupName = null");
        } else {
            Log.e("PropertyConverter", "WiFiGroup setGroupName groupName = " + groupName);
        }
        this.groupName = groupName;
    }

    public int getCurrentMode() {
        return this.currentMode;
    }

    public void setCurrentMode(int currentMode) {
        Log.e("PropertyConverter", "WiFiGroup setCurrentMode currentMode = " + currentMode);
        this.currentMode = currentMode;
    }

    public List<String> getDevices() {
        if (devices == null){
            Log.e("PropertyConverter", "WiFiGroup getDevices devices = null");
        }else {
            Log.e("PropertyConverter", "WiFiGroup getDevices devices.size() = " + devices.size());
        }

        return devices;
    }

    public void setDevices(List<String> devices) {
        if (devices == null){
            Log.e("PropertyConverter", "WiFiGroup setDevices devices = null");
        }else {
            Log.e("PropertyConverter", "WiFiGroup setDevices devices.size() = " + devices.size());
        }
        this.devices = devices;
    }

    /**
     * Reaches the same field as getMCounterDownInfo, but this accessor pair does not log.
     */
    public counterDownInfo getmCounterDownInfo() {
        return this.mCounterDownInfo;
    }

    public void setmCounterDownInfo(counterDownInfo mCounterDownInfo) {
        this.mCounterDownInfo = mCounterDownInfo;
    }

    public timerInfo[] getmTimerInfos() {
        return this.mTimerInfos;
    }

    public void setmTimerInfos(timerInfo[] mTimerInfos) {
        this.mTimerInfos = mTimerInfos;
    }

    public ModeStatus[] getmModeStatus() {
        return this.mModeStatus;
    }

    public void setmModeStatus(ModeStatus[] mModeStatus) {
        this.mModeStatus = mModeStatus;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        if (id == null) {
            Log.e("PropertyConverter", "WiFiGroup setId id = null");
        } else {
            Log.e("PropertyConverter", "WiFiGroup setId id = " + id);
        }
        this.id = id;
    }

    /**
     * This accessor pair is the one read and written by WiFiGroupDao.
     */
    public counterDownInfo getMCounterDownInfo() {
        return this.mCounterDownInfo;
    }

    public void setMCounterDownInfo(counterDownInfo mCounterDownInfo) {
        if (mCounterDownInfo == null) {
            Log.e("PropertyConverter", "WiFiGroup setMCounterDownInfo mCounterDownInfo = null");
        } else {
            Log.e("PropertyConverter", "WiFiGroup setMCounterDownInfo mCounterDownInfo.getHours() = " + mCounterDownInfo.getHours());
        }
        this.mCounterDownInfo = mCounterDownInfo;
    }

    public timerInfo[] getMTimerInfos() {
        return this.mTimerInfos;
    }

    public void setMTimerInfos(timerInfo[] mTimerInfos) {
        if (mTimerInfos == null) {
            Log.e("PropertyConverter", "WiFiGroup setMTimerInfos mTimerInfos = null");
        } else {
            Log.e("PropertyConverter", "WiFiGroup setMTimerInfos mTimerInfos.length = " + mTimerInfos.length);
        }
        this.mTimerInfos = mTimerInfos;
    }

    public ModeStatus[] getMModeStatus() {
        return this.mModeStatus;
    }

    public void setMModeStatus(ModeStatus[] mModeStatus) {
        if (mModeStatus == null) {
            Log.e("PropertyConverter", "WiFiGroup setMModeStatus mModeStatus = null");
        } else {
            Log.e("PropertyConverter", "WiFiGroup setMModeStatus mModeStatus.length = " + mModeStatus.length);
        }
        this.mModeStatus = mModeStatus;
    }

    /**
     * Reports sizes and null states for the collections rather than their contents, which keeps
     * log lines short.
     */
    @Override
    public String toString() {
        String object = "\nid = " + id;
        object += ", groupName = " + groupName;
        object += ", currentMode = " + currentMode;
        object += "\n";
        if (devices != null) {
            object += "devices.size() = " + devices.size();
        } else {
            object += "devices is null";
        }
        object += "\n";
        if (mCounterDownInfo != null) {
            object += "mCounterDownInfo.isChecked() = " + mCounterDownInfo.isChecked();
            object += ",  mCounterDownInfo.getHours() = " + mCounterDownInfo.getHours();
        } else {
            object += "mCounterDownInfo is null";
        }
        object += "\n";
        if (mTimerInfos != null) {
            object += "mTimerInfos.length = " + mTimerInfos.length;
        } else {
            object += "mTimerInfos is null";
        }
        object += "\n";
        if (mModeStatus != null) {
            object += "mModeStatus.length = " + mModeStatus.length;
        } else {
            object += "mModeStatus is null";
        }
        return object;
    }
}
