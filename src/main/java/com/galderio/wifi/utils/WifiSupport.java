package com.galderio.wifi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/**
 * The phone's network state and WiFi connection, read from Android's connectivity and WiFi
 * managers.
 */
public class WifiSupport {
    private final Context mContext;
    private final WifiManager mWifiManager;

    public WifiSupport(Context context) {
        mContext = context.getApplicationContext();
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The current WiFi connection, or null when the phone is not on WiFi.
     */
    public WifiInfo getConnectedWifiInfo() {
        return getNetWorkState(mContext) == 1 ? mWifiManager.getConnectionInfo() : null;
    }

    /**
     * The SSID, in quotes as Android stores it, of the configured network with this id, or "".
     */
    public String isExist(int networkId) {
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (config.networkId == networkId && config.SSID != null) {
                    return config.SSID;
                }
            }
        }
        return "";
    }

    /**
     * The SSID of the active network as the connectivity manager names it, without quotes, or "".
     */
    public String getWiFiSSID() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        String ssid = info != null ? info.getExtraInfo() : null;
        return ssid == null ? "" : unquote(ssid);
    }

    /**
     * Asks Android to join the network with this SSID and password (open when the password is
     * empty). Returns false when the request is refused.
     */
    public boolean connectToTargetWiFi(String ssid, String password) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (TextUtils.isEmpty(password)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
        }
        int netId = mWifiManager.addNetwork(config);
        return netId != -1 && mWifiManager.enableNetwork(netId, true);
    }

    /**
     * The SSID's own bytes, which need not be UTF-8.
     */
    public static byte[] getOriginalSsidBytes(WifiInfo info) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && info.getWifiSsid() != null) {
            return info.getWifiSsid().getBytes();
        }
        return unquote(info.getSSID()).getBytes(StandardCharsets.UTF_8);
    }

    private static String unquote(String ssid) {
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * -1 with no connection, 1 on WiFi, 0 on any other network.
     */
    public static int getNetWorkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
    }

    /**
     * The WiFi MAC address as "aa:bb:cc:dd:ee:ff". Where Android hides it, this is the
     * "02:00:00:00:00:00" that Android reports instead.
     */
    public static String getMacAddress(Context context) {
        try {
            NetworkInterface nif = NetworkInterface.getByName("wlan0");
            byte[] mac = nif != null ? nif.getHardwareAddress() : null;
            if (mac != null) {
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm.getConnectionInfo().getMacAddress();
    }

    /**
     * The phone's IPv4 address on WiFi, e.g. "192.168.1.5".
     */
    public static String getLocalIpStr(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wm.getConnectionInfo().getIpAddress();
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    /**
     * True unless the address lies in the subnet of one of the phone's network interfaces.
     */
    public static boolean isInNotSameLAN(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return true;
        }
        try {
            byte[] target = InetAddress.getByName(ip).getAddress();
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InterfaceAddress address : nif.getInterfaceAddresses()) {
                    byte[] local = address.getAddress().getAddress();
                    int prefix = address.getNetworkPrefixLength();
                    boolean same = local.length == target.length;
                    for (int i = 0; same && i < local.length; i++) {
                        int mask = (0xFF00 >> Math.max(0, Math.min(8, prefix - 8 * i))) & 0xFF;
                        same = (local[i] & mask) == (target[i] & mask);
                    }
                    if (same) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
