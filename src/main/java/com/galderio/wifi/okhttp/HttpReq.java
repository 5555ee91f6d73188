/*
 * Declares the app's HTTP operations: login and logout, register and recovery codes, adding and
 * removing devices, voice and common control commands, firmware and user info, file download and
 * cancelling requests. Only token_refresh returns a value. The other calls return nothing, so
 * their results must reach callers another way.
 */
package com.galderio.wifi.okhttp;

import android.content.Context;

import com.galderio.wifi.data.deviceInfo;
import com.galderio.wifi.utils.OnDownloadListener;

import java.util.List;

public interface HttpReq {

    void login(String userAccount , String userPassword);
    void logout();
    void addDevice(List<deviceInfo> localDeviceInfoList , List<deviceInfo> deviceIDLists);
    void voiceControl(String plugType, String voiceType , String voiceControl);
    void removeDevice(List<deviceInfo> deviceInfoList, int deviceType);
    void getRegisterCode(String userAccount);
    void register(String verifyCode, String userAccount , String userPassword , String userName);
    /**
     * TokenInterceptor calls this synchronously after a 401 and sends the returned string as a
     * Bearer token.
     */
    String token_refresh();
    void getUserInfo();
    void getRecoverCode(String userAccount);
    void recovery(String userAccount , String verifyCode , String userPassword);
    void commonControl(String plugType, String commonType , String commonControl , long interval);
    void get_firmware_info(String pluginfo);
    void download(Context context , String Url , String DesPath, OnDownloadListener onLogoBackListener);
    void cancelRequests();

}
