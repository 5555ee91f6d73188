/*
 * Converts a received signal strength to an estimated distance with a log-distance model, and
 * buckets it into five strength levels.
 */
package com.galderio.bluetooth.utils;

public class RssiUtil {

    /**
     * 参考信号强度（绝对值）
     */
    private static final double A_Value = 59;

    private static final double n_Value = 2.2;

    /**
     * 根据接收到的RSSI强度，得出距离
     */
    public static double getDistance(int rssi) {
        // distance = 10^((|rssi| - 59) / 22); rssi -59 gives 1, and -81 gives 10^1 = 10.
        double dValue = (Math.abs(rssi) - A_Value) / (10 * n_Value);
        return Math.pow(10, dValue);
    }
    /**
     * Levels are -60 and above → 4, -61..-70 → 3, -71..-80 → 2, -81..-90 → 1, below -90 → 0; each
     * boundary value falls into the higher level.
     */
    public static int getRssiDegree(int rssi) {
        if (rssi < -90) {
            return 0;
        }
        if (rssi < -80) {
            return 1;
        }
        if (rssi < -70) {
            return 2;
        }
        if (rssi < -60) {
            return 3;
        }
        return 4;
    }


}
