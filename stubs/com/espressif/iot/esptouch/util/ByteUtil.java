// Stand-in for the ESP-Touch library's byte helpers.
package com.espressif.iot.esptouch.util;

import java.nio.charset.StandardCharsets;

/**
 * Strings to UTF-8 bytes; bytes to lowercase hex.
 */
public class ByteUtil {
    public static byte[] getBytesByString(String string) {
        return string.getBytes(StandardCharsets.UTF_8);
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes)
            out.append(String.format("%02x", b & 0xFF));
        return out.toString();
    }
}
