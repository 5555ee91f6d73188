/*
 * Holds the account fields of a user_info reply. Most fields can only be set; only login, username
 * and the device list can be read back.
 */
package com.galderio.wifi.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in account as the server's user_info reply describes it. data holds the account's
 * WiFi devices.
 */
public class userInfo {
    private boolean introReviewed;
    private boolean allDeviceTypesAvailable;
    private int id;
    private int role;
    private int status;
    private String login;
    private String lastLogin;
    private String username;
    /**
     * Starts empty and is never replaced. getData hands out this same list, so callers add or read
     * devices on it directly, since there is no setter.
     */
    private final List<deviceInfo> data = new ArrayList<>();

    public void setIntroReviewed(boolean introReviewed) {
        this.introReviewed = introReviewed;
    }

    public void setAllDeviceTypesAvailable(boolean allDeviceTypesAvailable) {
        this.allDeviceTypesAvailable = allDeviceTypesAvailable;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public List<deviceInfo> getData() {
        return data;
    }
}
