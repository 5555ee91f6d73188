package com.galderio.wifi.utils;

/**
 * Colours of NV21 camera frames (full-range BT.601).
 */
public class YUVColor {

    /**
     * Packs the three components into one int as 0x00YYUUVV.
     */
    public static int yuv(int y, int u, int v) {
        return (y << 16) | (u << 8) | v;
    }

    /**
     * Converts to an opaque ARGB colour.
     */
    public static int toRGB(int y, int u, int v) {
        int r = clamp(y + 1.402f * (v - 128));
        int g = clamp(y - 0.344136f * (u - 128) - 0.714136f * (v - 128));
        int b = clamp(y + 1.772f * (u - 128));
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
