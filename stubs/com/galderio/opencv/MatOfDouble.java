// Stands in for OpenCV's MatOfDouble (built into the app as com.galderio.opencv): a matrix of doubles.
package com.galderio.opencv;

public class MatOfDouble extends Mat {

    public MatOfDouble() {
        super(0, 0, CvType.CV_64FC1);
    }
}
