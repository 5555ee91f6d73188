/*
 * Parses raw BLE advertising bytes to pull out a device's local name, and tests candidate names
 * against a fixed pattern. decodeDeviceName walks the length-type-value records and hands the
 * first name record to decodeLocalName for UTF-8 conversion. isValidDevice accepts a name only if,
 * once uppercased, it starts with "LA" followed by a character from isValidDevice0's set. All
 * methods are static and share no state.
 */
package com.galderio.bluetooth.utils;

import android.util.Log;

import java.nio.charset.StandardCharsets;

/**
 * This class is used to extract information from scan record.
 */
public class ScannerServiceParser {
    private static final String TAG = "ScannerServiceParser";
    private static final int COMPLETE_LOCAL_NAME = 0x09;
    private static final int SHORTENED_LOCAL_NAME = 0x08;

     /**
      * 对广播发送数据进行解码
     */
    public static String decodeDeviceName(final byte[] data) {
        String name = null;
        if(data == null) return "";
        int offset = 0;
        while (offset < data.length) {
            // Each record starts with a length byte that counts the type byte plus the payload; a
            // zero length ends the scan.
            int length = data[offset++];
            if (length == 0)
                break;
            int type = data[offset] & 0xff;
            switch (type) {
                case SHORTENED_LOCAL_NAME:
                case COMPLETE_LOCAL_NAME:
                    // The payload starts after the type byte, so it is length - 1 bytes from
                    // offset + 1. For example, bytes 05 09 followed by four name bytes give
                    // decodeLocalName(data, 2, 4). The first name record found wins, whether it is
                    // shortened or complete.
                    name = decodeLocalName(data, offset + 1, length - 1);
                    return name;
            }
            // offset points at the type byte here, so adding length lands on the next record's
            // length byte; for 02 01 06 the next record starts at index 3.
            offset += length;
        }
        // Reached only when no name record was found, so the result is null here, while a null
        // array returns "" instead.
        return name;
    }

    private static String decodeLocalName(final byte[] data, final int start, final int length) {
        try {
            return new String(data, start, length, StandardCharsets.UTF_8);
        } catch (final IndexOutOfBoundsException e) {
            Log.e(TAG, "Error when reading complete local name", e);
            return null;
        }
    }

    private static boolean isValidDevice0(char c) {
        int index1 = "123456789ABC".indexOf(c);
        int index2 = "123456789abc".indexOf(c);
        // Both lists are checked, so the character passes in either letter case.
        return index1 >= 0 || index2 >= 0;
    }

    /**
     * 判断是否是有效设备
     */
    public static String isValidDevice(String name1, String name2) {
        String name;
        // name1 is tried first and wins if both match. The matching name is returned uppercased,
        // and null means neither matched.
        if (name1 == null) {
            if (name2 == null) {
                return null;
            } else {
                name = name2.toUpperCase();
                if (name.length() > 2 && name.startsWith("LA") && isValidDevice0(name.charAt(2))) {
                    return name;
                }
            }
        } else {
            name = name1.toUpperCase();
            if (name.length() > 2 && name.startsWith("LA") && isValidDevice0(name.charAt(2))) {
                return name;
            }
            if (name2 == null) {
                Log.v(TAG, "name1： " + name);
                return null;
            } else {
                name = name2.toUpperCase();
                if (name.length() > 2 && name.startsWith("LA") && isValidDevice0(name.charAt(2))) {
                    return name;
                }
            }
        }
        return null;
    }
}
