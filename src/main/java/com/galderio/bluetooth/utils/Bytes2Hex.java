/*
 * Static helpers that convert between byte arrays, hex strings, integers and character strings.
 * HexString2Bytes and parse turn text into raw bytes, and Bytes2HexString renders bytes back as
 * uppercase text for logging. isNonePassword decides whether a stored password counts as "no
 * password", which Commands uses before computing a checksum.
 */
package com.galderio.bluetooth.utils;

import android.text.TextUtils;

public class Bytes2Hex {
    private final static byte[] hex = "0123456789ABCDEF".getBytes();

    /**
     * 将字节数组转换为16进制字符串的形式.
     *
     * @param bb 字节数组
     * @return 16进制字符串（大写）.
     */
    public static String Bytes2HexString(byte[] bb) {
        // Each input byte becomes exactly two uppercase characters, so 0xA5 (stored as -91) yields
        // "A5" and an empty array yields "".
        byte[] outbuf = new byte[bb.length * 2];
        for (int i = 0; i < bb.length; i++) {
            // The arithmetic shift sign-extends negative bytes, but masking with 0x0f keeps only
            // the high nibble: -91 >> 4 is -6, and -6 & 0x0f is 10, giving 'A'.
            outbuf[i * 2] = hex[(bb[i] >> 4) & 0x0f];
            outbuf[i * 2 + 1] = hex[bb[i] & 0x0f];
        }
        return new String(outbuf);
    }

    /**
     * 将16进制字符串转换成字节数组.
     *
     * @param hexString
     * @return byte[].
     */
    public static byte[] HexString2Bytes(String hexString) {
        // Integer division means a trailing odd character is ignored: "A5F" gives the single byte
        // 0xA5.
        byte[] bytes = new byte[hexString.length() / 2];
        int i = 0;
        int loop = 0;
        while (i < bytes.length) {
            char high = hexString.charAt(loop++);
            char low = hexString.charAt(loop++);
            int value = parse(high) << 4 | parse(low);
            bytes[i++] = (byte) value;
        }
        return bytes;
    }

    private static int parse(char c) {
        int intV = 0;
        // Anything below 'A' is treated as a digit, 'A' up to just before 'a' as uppercase, and
        // the rest as lowercase. The final mask keeps every result in 0..15, so a non-hex
        // character such as 'G' (16 & 0xf) becomes 0 instead of throwing.
        if (c < 'a') {
            if (c < 'A') {
                intV = (int) c - (int) '0';
            } else {
                intV = (int) c - (int) 'A' + 10;
            }
        } else {
            intV = (int) c - (int) 'a' + 10;
        }
        intV &= 0xf;
        return intV;
    }

    /**
     * int转String，长度为两位，不足两位补零
     */
    public static String intToString(int value) {
        // Only single digits are padded: 10 gives "0a" in lowercase, 255 gives "ff", 256 gives
        // "100", and a negative value gives eight digits.
        String valueString = Integer.toHexString(value);
        if (valueString.length() == 1) {
            valueString = "0" + valueString;
        }
        return valueString;
    }

    /**
     * 16进制直接转换成为字符串（无需Ascii码表对照）
     */
    public static String AsciiStringToString(String content) {
        StringBuilder result = new StringBuilder();
        // Each two-digit pair becomes one char code, so "4142" gives "AB"; an odd trailing digit
        // is dropped.
        int length = content.length() / 2;
        for (int i = 0; i < length; i++) {
            String c = content.substring(i * 2, i * 2 + 2);
            int a = hexStringToAlgorism(c);
            char b = (char) a;
            String d = String.valueOf(b);
            result.append(d);
        }
        return result.toString();
    }

    /**
     * 16进制转换成为整形
     */
    public static int hexStringToAlgorism(String hex) {
        hex = hex.toUpperCase();
        int max = hex.length();
        int result = 0;
        // Digits are read right to left, each weighted by 16 raised to its distance from the end:
        // "1F" is 15 * 1 + 1 * 16 = 31.
        for (int i = max; i > 0; i--) {
            char c = hex.charAt(i - 1);
            int algorism = 0;
            if (c >= '0' && c <= '9') {
                algorism = c - '0';
            } else {
                // 55 is 'A' minus 10, so after the uppercasing above, 'A' through 'F' map to 10
                // through 15.
                algorism = c - 55;
            }
            // Math.pow returns a double; the compound assignment casts the sum back to int on each
            // step.
            result += Math.pow(16, max - i) * algorism;
        }
        return result;
    }
    /**
     * True for null, an empty string, or one to eight '0' characters; any other string, including
     * "0000 " or nine zeros, is a real password.
     */
    static boolean isNonePassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return true;
        } else if (password.equals("0")) {
            return true;
        } else if (password.equals("00")) {
            return true;
        } else if (password.equals("000")) {
            return true;
        } else if (password.equals("0000")) {
            return true;
        } else if (password.equals("00000")) {
            return true;
        } else if (password.equals("000000")) {
            return true;
        } else if (password.equals("0000000")) {
            return true;
        } else if (password.equals("00000000")) {
            return true;
        }
        return false;
    }
}
