/*
 * Holds one device's state in two layers. The persisted layer (id, deviceSTId, devicePassword,
 * fname, uname, saveType) is what deviceInfoDao reads and writes. The runtime layer covers IP,
 * status, flags, session number, countdown, timers and per-mode settings. The device type is
 * parsed from characters 8 to 19 of deviceSTId, and default_init uses it to size the mode tables,
 * so deviceSTId must be set before default_init runs. Only the (deviceSTId, ip) constructor calls
 * default_init; the other two leave those arrays null.
 */
package com.galderio.wifi.data;

import android.graphics.Color;
import android.util.Log;

import java.util.Objects;

public class deviceInfo {

    /**
     * Null until the row is inserted; deviceInfoDao.updateKeyAfterInsert then fills it.
     */
    private Long id;

    private String deviceSTId;

    private String devicePassword;

    private String fname;
    private String uname;

    private int saveType;

    private String ip;
    private WiFiStatus status;

    private WiFiStatus tempStatus;
    private String version;
    private String token;
    private boolean isSelected;

    private boolean isHasAsk;
    private boolean isOpenTriangle;
    private boolean isOpenMusic;

    private boolean isOpenFan;

    private int triangleLays;

    private int fanLays;

    private boolean isOpenVertical;
    private int veticalLays;

    private long session;


    private int currentMode;

    /**
     * One slot per mode, created by default_init with the same length as mModeStatus.
     */
    private int[] modeChecksum;

    public int getCurrentMode() {
        return currentMode;
    }

    /**
     * Returns the array itself, so a caller writing into it changes this device's state.
     */
    public int[] getModeChecksum() {
        return modeChecksum;
    }

    // XOR over the mode parameters and the RGB parts of every color
    public int getRealChecksum(int index){
        byte out = 0;
        ModeStatus modeStatus = mModeStatus[index];
        out ^= (byte)(modeStatus.getModeIndex() & 0xff);
        out ^= (byte)(modeStatus.getSpeed() & 0xff);
        out ^= (byte)(modeStatus.getBrightness() & 0xff);
        out ^= (byte)(modeStatus.getOther() & 0xff);
        out ^= (byte)(modeStatus.getColorNumbers() & 0xff);
        for (Integer color : modeStatus.getColors()) {
            out ^= (byte)((Color.red(color)) & 0xff);
            out ^= (byte)((Color.green(color)) & 0xff);
            out ^= (byte)((Color.blue(color)) & 0xff);
        }
        return out;
    }

    public void setCurrentMode(int currentMode) {
        this.currentMode = currentMode;
    }

    public counterDownInfo getmCounterDownInfo() {
        return mCounterDownInfo;
    }

    public timerInfo[] getmTimerInfos() {
        return mTimerInfos;
    }

    public ModeStatus[] getmModeStatus() {
        return mModeStatus;
    }

    private counterDownInfo mCounterDownInfo;
    private timerInfo[] mTimerInfos;
    private ModeStatus[] mModeStatus;

    /**
     * This is the only constructor that runs default_init, and it does so after deviceSTId is set,
     * so the device type is known.
     */
    public deviceInfo(String deviceSTId,String ip) {
        this.deviceSTId = deviceSTId;
        this.ip         =  ip;
        default_init();
    }

    /**
     * Can be called again to reset runtime state. It zeroes the session, clears every flag except
     * isOpenMusic, and replaces the countdown, timers and mode tables with new objects. ip,
     * status, version and token are untouched.
     */
    public void default_init(){
        Log.e("deviceInfo",deviceSTId + " default_init");
        session         = 0;
        isSelected      = false;
        isHasAsk        = false;
        isOpenVertical  = false;
        isOpenTriangle  = false;
        isOpenFan       = false;
        mCounterDownInfo = new counterDownInfo(false,1);
        int modeNumbers = 0;
        // Types 1 and 4 to 10 get 19 modes and type 2 gets 15. Types 0 and 3 fall through to 0,
        // leaving empty mode arrays, so getRealChecksum has no valid index.
        if(1 == getDeviceType() || (getDeviceType() >= 4 && getDeviceType() <= 10)){
            modeNumbers = 19;
        }
        if(getDeviceType() == 2){
            modeNumbers = 15;
        }
        modeChecksum = new int[modeNumbers];

        mTimerInfos     = new timerInfo[5];
        for(int i=0;i<5;++i){
            // All five timers start unchecked, running from 00:00 to 00:00, each with its own
            // group number 0 to 4.
            mTimerInfos[i] = new timerInfo(false, i, 0, 0, 0, 0);
        }

        mModeStatus     = new ModeStatus[modeNumbers];
        for(int i=0;i<modeNumbers;++i){
            // Each ModeStatus gets the device type and its own index i; the remaining arguments
            // are the same for every mode.
            mModeStatus[i] =  new ModeStatus(getDeviceType(),i,2,4,5,1,0,1);
        }
    }

    public deviceInfo() {
    }

    public deviceInfo(Long id, String deviceSTId,
            String devicePassword, String fname, String uname,
            int saveType) {
        this.id = id;
        this.deviceSTId = deviceSTId;
        this.devicePassword = devicePassword;
        this.fname = fname;
        this.uname = uname;
        this.saveType = saveType;
    }

    public String getDeviceSTId() {
        return this.deviceSTId;
    }

    public void setDeviceSTId(String deviceSTId) {
        this.deviceSTId = deviceSTId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public WiFiStatus getStatus() {
        return status;
    }

    public void setStatus(WiFiStatus status) {
        this.status = status;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getDevicePassword() {
        return this.devicePassword;
    }

    public void setDevicePassword(String devicePassword) {
        this.devicePassword = devicePassword;
    }

    @Override
    public String toString() {
        String out = super.toString();
        out += "deviceSTId = "  +deviceSTId;
        out += "ip = "          + ip;
        out += "status = "      + status;
        out += "isSelected = "  + isSelected;
        return out;
    }

    public int getLightsNumber(){
        // Uses the same id layout as getDeviceType: at least 20 characters, with "0002" at
        // positions 8 to 11. A suffix of "00000001" gives 301 and "00000002" gives 196; "00000003"
        // or any other suffix gives 0. Unlike getDeviceType, the suffix match here is
        // case-sensitive.
        if(deviceSTId != null) {
            if (deviceSTId.length() >= 20) {
                if (Objects.equals(deviceSTId.substring(8, 12), "0002")) {
                    switch (deviceSTId.substring(12,20)) {
                        case "00000001":
                            return 301;
                        case "00000002":
                            return 196;
                        case "00000003":
                            break;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Returns 0 for a null id, an id shorter than 20 characters, a different value at positions 8
     * to 11, or an unlisted suffix. The suffix is lowercased first, so "0000000A" yields 10 just
     * as "0000000a" does. Example: characters 8 to 19 equal to "000200000005" give 5.
     */
    public int getDeviceType(){
        if(deviceSTId != null) {
            if (deviceSTId.length() >= 20) {
                if (Objects.equals(deviceSTId.substring(8, 12), "0002")) {
                    switch (deviceSTId.substring(12,20).toLowerCase()) {
                        case "00000001":
                            return 1;
                        case "00000002":
                            return 2;
                        case "00000003":
                            return 3;
                        case "00000004":
                            return 4;
                        case "00000005":
                            return 5;
                        case "00000006":
                            return 6;
                        case "00000007":
                            return 7;
                        case "00000008":
                            return 8;
                        case "00000009":
                            return 9;
                        case "0000000a":
                            return 10;
                    }
                }
            }
        }

        return 0;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean isHasAsk() {
        return isHasAsk;
    }

    public void setHasAsk(boolean hasAsk) {
        isHasAsk = hasAsk;
    }

    public boolean isOpenTriangle() {
        return isOpenTriangle;
    }

    public void setOpenTriangle(boolean openTriangle) {
        isOpenTriangle = openTriangle;
    }

    public boolean isOpenMusic() {
        return isOpenMusic;
    }

    public void setOpenMusic(boolean openMusic) {
        isOpenMusic = openMusic;
    }

    public boolean isOpenFan() {
        return isOpenFan;
    }

    public void setOpenFan(boolean openFan) {
        isOpenFan = openFan;
    }

    public int getTriangleLays() {
        return triangleLays;
    }

    public void setTriangleLays(int triangleLays) {
        this.triangleLays = triangleLays;
    }

    public int getFanLays() {
        return fanLays;
    }

    public void setFanLays(int fanLays) {
        this.fanLays = fanLays;
    }

    public boolean isOpenVertical() {
        return isOpenVertical;
    }

    public void setOpenVertical(boolean openVertical) {
        isOpenVertical = openVertical;
    }

    public int getVeticalLays() {
        return veticalLays;
    }

    public void setVeticalLays(int veticalLays) {
        this.veticalLays = veticalLays;
    }

    public int getSaveType() {
        return this.saveType;
    }

    public void setSaveType(int saveType) {
        this.saveType = saveType;
    }

    public WiFiStatus getTempStatus() {
        return tempStatus;
    }

    public void setTempStatus(WiFiStatus tempStatus) {
        this.tempStatus = tempStatus;
    }

    public long getSession() {
        return session;
    }

    public void setSession(long session) {
        this.session = session;
    }
}
