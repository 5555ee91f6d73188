package com.galderio.wifi.data;

/**
 * How a WiFi device is reached: not at all, through a UDP session on the LAN, or through the
 * cloud.
 */
public enum WiFiStatus {
    OFFLINE,
    ONLINE_LAN,
    ONLINE_EXT
}
