/*
 * Wraps an NV21 frame: a full-size Y plane of width*height bytes, followed by one interleaved V,U
 * byte pair for each 2x2 block of pixels. Callers can read single pixels or one channel, take the
 * Y plane as grayscale, convert the whole frame to an ARGB Bitmap, or rotate the buffer in place.
 * Rotating swaps width and height for every later call.
 */
package com.galderio.wifi.data;

import android.graphics.Bitmap;

import com.galderio.wifi.utils.YUVColor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;

public class NV21Image {
    @Retention(RetentionPolicy.SOURCE)
    @interface YUVFlag {
    }

    //YUV420
    public static final byte YFlag = 0;
    public static final byte UFlag = 1;
    public static final byte VFlag = 2;

    /**
     * Kept as the caller's array, not copied; rotateForward90 rewrites it in place.
     */
    private byte[] mData;
    private int mWidth;
    private int mHeight;

    public NV21Image(byte[] data, int width, int height) {
        mData = data;
        mWidth = width;
        mHeight = height;
    }

    /**
     * 获得此Image的宽
     *
     * @return 经过data[]排列后的数组的宽，而不是原图的宽
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * 获得此Image的高
     *
     * @return 经过data[]排列后的数组的高，而不是原图的高
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * 获取(x,y)的像素
     *
     * @param x x坐标
     * @param y y坐标
     */
    public int getPixel(int x, int y) {
        int YValue = mData[y * mWidth + x] & 0xff;
        // NV21: V 在前，U 在后
        int VValue = mData[mWidth * mHeight + (y / 2) * mWidth + (x / 2) * 2] & 0xff;
        int UValue = mData[mWidth * mHeight + (y / 2) * mWidth + (x / 2) * 2 + 1] & 0xff;

        return YUVColor.yuv(YValue, UValue, VValue);
    }

    public int getPixel(int x, int y, @YUVFlag int yuvFlag) {
        switch (yuvFlag) {
            case YFlag:
                return mData[y * mWidth + x] & 0xff;

            case VFlag:
                return mData[mWidth * mHeight + (y / 2) * mWidth + (x / 2) * 2] & 0xff;

            case UFlag:
                return mData[mWidth * mHeight + (y / 2) * mWidth + (x / 2) * 2 + 1] & 0xff;

            default:
                // Any flag other than the three constants yields -1, a value no channel byte can
                // produce after masking with 0xff.
                return -1;
        }
    }

    /**
     * 顺时针旋转90°
     */
    public void rotateForward90() {
        // The clone is the read source, because writing straight into mData would overwrite bytes
        // that have not been read yet.
        byte[] data = mData.clone();

        int nw = 0;

        for (int i = 0; i < mWidth; i++) {
            // Walking each source column from bottom to top produces one row of the rotated image,
            // so the new width equals the old height.
            for (int j = mHeight - 1; j >= 0; j--) {
                mData[nw++] = data[j * mWidth + i];
            }
        }
        int pro = mWidth * mHeight;

        for (int i = 0; i < mWidth / 2; i++) {
            for (int j = mHeight / 2 - 1; j >= 0; j--) {
                // V and U are moved as a pair, which keeps the NV21 order inside each rotated
                // chroma row.
                mData[nw++] = data[pro + j * mWidth + i * 2];
                mData[nw++] = data[pro + j * mWidth + i * 2 + 1];
            }
        }

        int temp = mWidth;
        mWidth = mHeight;
        mHeight = temp;
    }

    public byte[] getGrayData() {
        return Arrays.copyOfRange(mData, 0, mWidth * mHeight);
    }

    public Bitmap getBitmap() {
        int UValue = 0;
        int VValue = 0;
        int data_i = mWidth * mHeight;
        int pix_i = 0;
        int[] pixs = new int[data_i];
        for (int h = 0; h < mHeight; h++) {
            for (int w = 0; w < mWidth; w++) {
                // One V,U pair covers two adjacent pixels, so it is read on even columns and
                // reused on the following odd one.
                if (w % 2 == 0) {
                    VValue = mData[data_i + (h / 2) * mWidth + w] & 0xFF;
                    UValue = mData[data_i + (h / 2) * mWidth + w + 1] & 0xFF;
                }
                pixs[pix_i] = YUVColor.toRGB(mData[pix_i] & 0xFF, UValue, VValue);
                pix_i++;
            }
        }
        return Bitmap.createBitmap(pixs, mWidth, mHeight, Bitmap.Config.ARGB_8888);
    }
}
