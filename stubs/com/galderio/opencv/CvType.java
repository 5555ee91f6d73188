// Stands in for OpenCV's CvType (built into the app as com.galderio.opencv): the single-channel matrix types used here.
package com.galderio.opencv;

public final class CvType {
    public static final int CV_8UC1 = 0;
    public static final int CV_16SC1 = 3;
    public static final int CV_64FC1 = 6;

    private CvType() {
    }
}
