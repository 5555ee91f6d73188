// Stands in for OpenCV's Mat (built into the app as com.galderio.opencv), in plain Java: single-channel matrices and the Laplacian sharpness measure.
package com.galderio.opencv;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Holds one value a cell, row by row. {@link #nativeObj} is a handle by which the static
 * functions find the matrix; a matrix leaves the registry when released or garbage-collected.
 */
public class Mat {

    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    private static final Map<Long, Handle> REGISTRY = new ConcurrentHashMap<>();
    private static final ReferenceQueue<Mat> COLLECTED = new ReferenceQueue<>();

    public final long nativeObj;
    private int rows;
    private int cols;
    private int type;
    private double[] data;

    public Mat() {
        this(0, 0, CvType.CV_8UC1);
    }

    public Mat(int rows, int cols, int type) {
        create(rows, cols, type);
        nativeObj = NEXT_HANDLE.getAndIncrement();
        Reference<? extends Mat> collected;
        while ((collected = COLLECTED.poll()) != null) {
            REGISTRY.remove(((Handle) collected).handle);
        }
        REGISTRY.put(nativeObj, new Handle(this));
    }

    private void create(int rows, int cols, int type) {
        this.rows = rows;
        this.cols = cols;
        this.type = type;
        data = new double[rows * cols];
    }

    /**
     * Writes bytes, as unsigned values, into an 8-bit matrix from (row, col) on, row by row.
     */
    public void put(int row, int col, byte[] values) {
        if (type != CvType.CV_8UC1) {
            throw new UnsupportedOperationException("byte values need an 8-bit matrix");
        }
        int start = row * cols + col;
        int count = Math.min(values.length, data.length - start);
        for (int i = 0; i < count; i++) {
            data[start + i] = values[i] & 0xff;
        }
    }

    /**
     * The channel values of one cell, or null outside the matrix.
     */
    public double[] get(int row, int col) {
        if (row < 0 || col < 0 || row >= rows || col >= cols) {
            return null;
        }
        return new double[]{data[row * cols + col]};
    }

    public void release() {
        create(0, 0, type);
        REGISTRY.remove(nativeObj);
    }

    private static Mat find(long handle) {
        Handle ref = REGISTRY.get(handle);
        Mat mat = ref == null ? null : ref.get();
        if (mat == null) {
            throw new IllegalArgumentException("no matrix " + handle);
        }
        return mat;
    }

    /**
     * Filters src with the Laplacian of aperture ksize (3) into dst of type ddepth, borders
     * reflected without repeating the edge, then writes the mean and the standard deviation of
     * dst into 1x1 matrices.
     */
    public static void autoFocus(long src, long dst, int ddepth, int ksize, long mean, long stddev) {
        if (ksize != 3) {
            throw new IllegalArgumentException("aperture " + ksize);
        }
        Mat in = find(src);
        Mat out = find(dst);
        out.create(in.rows, in.cols, ddepth);
        for (int r = 0; r < in.rows; r++) {
            int up = reflect(r - 1, in.rows) * in.cols;
            int down = reflect(r + 1, in.rows) * in.cols;
            int row = r * in.cols;
            for (int c = 0; c < in.cols; c++) {
                int left = reflect(c - 1, in.cols);
                int right = reflect(c + 1, in.cols);
                double value = 2 * (in.data[up + left] + in.data[up + right] + in.data[down + left] + in.data[down + right])
                        - 8 * in.data[row + c];
                if (ddepth == CvType.CV_16SC1) {
                    value = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
                }
                out.data[row + c] = value;
            }
        }
        double sum = 0;
        for (double value : out.data) {
            sum += value;
        }
        double average = out.data.length == 0 ? 0 : sum / out.data.length;
        double squares = 0;
        for (double value : out.data) {
            squares += (value - average) * (value - average);
        }
        Mat meanMat = find(mean);
        meanMat.create(1, 1, CvType.CV_64FC1);
        meanMat.data[0] = average;
        Mat stddevMat = find(stddev);
        stddevMat.create(1, 1, CvType.CV_64FC1);
        stddevMat.data[0] = out.data.length == 0 ? 0 : Math.sqrt(squares / out.data.length);
    }

    private static int reflect(int index, int length) {
        if (length == 1) {
            return 0;
        }
        if (index < 0) {
            return -index;
        }
        if (index >= length) {
            return 2 * length - 2 - index;
        }
        return index;
    }

    private static final class Handle extends WeakReference<Mat> {
        final long handle;

        Handle(Mat mat) {
            super(mat, COLLECTED);
            handle = mat.nativeObj;
        }
    }
}
