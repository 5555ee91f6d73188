// Stand-in for the ESP-Touch library's network helper.
package com.espressif.iot.esptouch.util;

public class EspNetUtil {
    /** "aa:bb:cc:dd:ee:ff" to its six bytes; a part that is not hex gives 0. */
    public static byte[] parseBssid2bytes(String bssid) {
        String[] parts = bssid.split(":");
        byte[] out = new byte[6];
        for (int i = 0; i < out.length && i < parts.length; i++) {
            try {
                out[i] = (byte) Integer.parseInt(parts[i], 16);
            } catch (NumberFormatException e) {
                out[i] = 0;
            }
        }
        return out;
    }
}
