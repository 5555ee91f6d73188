package com.galderio.wifi.utils;

import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Convex hull and centroid of a set of light positions.
 */
public class ConvexHull {

    /**
     * Returns the hull's vertices in counter-clockwise order (monotone chain). Null entries are
     * skipped; fewer than three distinct points come back as they are.
     */
    public static Point[] getConvexPoint(Point[] points) {
        List<Point> list = new ArrayList<>();
        for (Point p : points) {
            if (p != null) {
                list.add(p);
            }
        }
        Point[] sorted = list.toArray(new Point[0]);
        Arrays.sort(sorted, (a, b) -> a.x != b.x ? Integer.compare(a.x, b.x) : Integer.compare(a.y, b.y));
        if (sorted.length < 3) {
            return sorted;
        }
        Point[] hull = new Point[2 * sorted.length];
        int k = 0;
        for (Point p : sorted) {
            while (k >= 2 && cross(hull[k - 2], hull[k - 1], p) <= 0) {
                k--;
            }
            hull[k++] = p;
        }
        for (int i = sorted.length - 2, lower = k + 1; i >= 0; i--) {
            while (k >= lower && cross(hull[k - 2], hull[k - 1], sorted[i]) <= 0) {
                k--;
            }
            hull[k++] = sorted[i];
        }
        return Arrays.copyOf(hull, k - 1);
    }

    private static long cross(Point o, Point a, Point b) {
        return (long) (a.x - o.x) * (b.y - o.y) - (long) (a.y - o.y) * (b.x - o.x);
    }

    /**
     * Returns the centroid of the polygon with these vertices, or the mean of the points when
     * they enclose no area.
     */
    public static PointF getCenterOfGravityPoint(Point[] points) {
        double area = 0, cx = 0, cy = 0;
        int n = points.length;
        for (int i = 0; i < n; i++) {
            Point p = points[i];
            Point q = points[(i + 1) % n];
            double c = (double) p.x * q.y - (double) q.x * p.y;
            area += c;
            cx += (p.x + q.x) * c;
            cy += (p.y + q.y) * c;
        }
        if (area == 0) {
            cx = 0;
            cy = 0;
            for (Point p : points) {
                cx += p.x;
                cy += p.y;
            }
            return n == 0 ? new PointF(0, 0) : new PointF((float) (cx / n), (float) (cy / n));
        }
        return new PointF((float) (cx / (3 * area)), (float) (cy / (3 * area)));
    }
}
