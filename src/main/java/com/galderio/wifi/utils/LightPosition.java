package com.galderio.wifi.utils;

import android.os.Handler;

import com.galderio.wifi.data.LightMap;
import com.galderio.wifi.data.NV21Image;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds where each light of a tree sits in camera frames. Every light shows one base-3 digit of
 * its own index per step, as red (0), green (1) or blue (2), so all lights stay lit in every step
 * and calCodeTimes steps tell up to 3^steps lights apart. A light is a patch of strongly coloured
 * pixels in every code frame; its digits, read from the patch's colour frame by frame, give its
 * index. The first frame of a run is the baseline taken before any code was sent and only fixes
 * the image size.
 */
public class LightPosition {
    private static final int[] CODE_COLORS = {0xFF0000, 0x00FF00, 0x0000FF};
    // U and V of pure red, green and blue (BT.601, full range).
    private static final int[][] CODE_UV = {{85, 255}, {44, 21}, {255, 107}};
    private static final int MIN_CHROMA = 60;

    private Handler mHandler;
    private int lightTotal;
    private int width, height;
    private final List<NV21Image> codeFrames = new ArrayList<>();
    private LightMap mLightMap;

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public int calCodeTimes(int lightTotal) {
        int times = 1;
        for (int n = 3; n < lightTotal; n *= 3) {
            times++;
        }
        return times;
    }

    /**
     * Step 1 shows the lowest digit. The device's answer reaches the handler as 2006/2007.
     */
    public void sendCodeColor(int step) {
        int total = UDPReq.getInstance().getLightsNumber();
        int[] colors = new int[total];
        int weight = 1;
        for (int s = 1; s < step; s++) {
            weight *= 3;
        }
        for (int i = 0; i < total; i++) {
            colors[i] = CODE_COLORS[i / weight % 3];
        }
        LightControl.setOrderColor(colors, mHandler);
    }

    public void beginDecode(int lightTotal) {
        this.lightTotal = lightTotal;
        width = -1;
        codeFrames.clear();
        mLightMap = null;
    }

    public void decodeImage(NV21Image image) throws CustomException {
        if (image == null) {
            throw new CustomException("No camera image");
        }
        if (width < 0) {
            width = image.getWidth();
            height = image.getHeight();
            return;
        }
        if (image.getWidth() != width || image.getHeight() != height) {
            throw new CustomException("Camera image size changed");
        }
        codeFrames.add(image);
    }

    public void endDecode() throws CustomException {
        if (width < 0 || codeFrames.size() != calCodeTimes(lightTotal)) {
            throw new CustomException("Missing camera images");
        }
        // Chroma comes in 2x2 blocks, so patches are searched on that half-size grid.
        int gw = width / 2, gh = height / 2;
        boolean[] lit = new boolean[gw * gh];
        for (int gy = 0; gy < gh; gy++) {
            for (int gx = 0; gx < gw; gx++) {
                boolean on = true;
                for (NV21Image frame : codeFrames) {
                    int u = frame.getPixel(gx * 2, gy * 2, NV21Image.UFlag) - 128;
                    int v = frame.getPixel(gx * 2, gy * 2, NV21Image.VFlag) - 128;
                    on &= Math.abs(u) + Math.abs(v) > MIN_CHROMA;
                }
                lit[gy * gw + gx] = on;
            }
        }

        mLightMap = new LightMap(width, height);
        int[] bestArea = new int[lightTotal];
        int[] stack = new int[gw * gh];
        for (int start = 0; start < lit.length; start++) {
            if (!lit[start]) {
                continue;
            }
            // Flood-fill one patch, summing its position and each frame's chroma.
            long sumX = 0, sumY = 0;
            long[] sumU = new long[codeFrames.size()], sumV = new long[codeFrames.size()];
            int area = 0, top = 0;
            stack[top++] = start;
            lit[start] = false;
            while (top > 0) {
                int p = stack[--top];
                int gx = p % gw, gy = p / gw;
                area++;
                sumX += gx;
                sumY += gy;
                for (int f = 0; f < codeFrames.size(); f++) {
                    sumU[f] += codeFrames.get(f).getPixel(gx * 2, gy * 2, NV21Image.UFlag);
                    sumV[f] += codeFrames.get(f).getPixel(gx * 2, gy * 2, NV21Image.VFlag);
                }
                int[] next = {gx > 0 ? p - 1 : -1, gx < gw - 1 ? p + 1 : -1, gy > 0 ? p - gw : -1, gy < gh - 1 ? p + gw : -1};
                for (int q : next) {
                    if (q >= 0 && lit[q]) {
                        lit[q] = false;
                        stack[top++] = q;
                    }
                }
            }

            int id = 0;
            for (int f = codeFrames.size() - 1; f >= 0; f--) {
                id = id * 3 + nearestCode((int) (sumU[f] / area), (int) (sumV[f] / area));
            }
            // A patch whose code names no light is something else in the picture; where two
            // patches read the same light, the larger one wins.
            if (id < lightTotal && area > bestArea[id]) {
                bestArea[id] = area;
                mLightMap.putLight((short) id, (int) (sumX * 2 / area) + 1, (int) (sumY * 2 / area) + 1, false);
            }
        }
    }

    public LightMap getLightMap() {
        return mLightMap;
    }

    private static int nearestCode(int u, int v) {
        int best = 0, bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < CODE_UV.length; i++) {
            int du = u - CODE_UV[i][0], dv = v - CODE_UV[i][1];
            if (du * du + dv * dv < bestDistance) {
                bestDistance = du * du + dv * dv;
                best = i;
            }
        }
        return best;
    }
}
