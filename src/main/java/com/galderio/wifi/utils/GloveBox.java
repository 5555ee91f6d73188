/*
 * Static helpers for the app's files under the context's files directory, plus simple planar
 * geometry. A light map lives at <files>/<map>_lightmap.dat and each schema at
 * <files>/<map>/<schema>.scm. Both delete helpers return false when the file is absent.
 * getLinePoints spreads points evenly along a segment.
 */
package com.galderio.wifi.utils;

import android.content.Context;
import android.graphics.Point;

import java.io.File;

public final class GloveBox {
    /**
     * Scene intervals used by SchemaManager: 100 for dynamic schemas and 500 for static ones.
     */
    final static short SCHEMA_INTERVAL1 = 100;
    final static short SCHEMA_INTERVAL2 = 500;
    final static byte  LIGHT_INTERVAL   = 16;

    public static String getMapFileName(Context context, String mapBaseName) {
        return context.getFilesDir() + File.separator + mapBaseName + "_lightmap.dat";
    }
    public static boolean delMapFile(Context context, String mapBaseName) {
        File file = new File(context.getFilesDir() + File.separator + mapBaseName + "_lightmap.dat");
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    public static boolean delSchemaFile(Context context, String mapBaseName, String schemaBaseName) {
        File file = new File(context.getFilesDir() + File.separator + mapBaseName
                + File.separator + schemaBaseName + ".scm");
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    public static String getSchemaFilePath(Context context, String mapBaseName) {
        return context.getFilesDir() + File.separator + mapBaseName;
    }

    static float getDistance(int x1, int y1, int x2, int y2) {
        int x = x1 - x2;
        int y = y1 - y2;
        return (float) Math.sqrt(x * x + y * y);
    }

    // 获取两个点（pointA, pointB）之间的count个等距点
    static Point[] getLinePoints(Point pointA, Point pointB, int count) {
        // The points exclude both ends, because count points split the segment into count + 1
        // equal steps; e.g. A(0,0), B(10,0) and count 4 give step 2 and points at x = 2, 4, 6, 8.
        if (count <= 0) {
            return null;
        }
        int dx = pointB.x - pointA.x;
        int dy = pointB.y - pointA.y;
        int length = (int) Math.sqrt(dx * dx + dy * dy);

        // The length is truncated to an int and kept at 1 or more, so coincident points don't
        // divide by zero.
        float length2 = Math.max(length, 1f);

        float distance = length2 / (count + 1);
        double sin = dy / length2;
        double acs = Math.asin(sin);
        // asin only yields angles from -90 to 90 degrees, so a leftward segment is mirrored to
        // point the other way.
        if (dx < 0) {
            acs = Math.PI - acs;
        }
        double cos = Math.cos(acs);
        double sin2 = Math.sin(acs);
        Point[] points = new Point[count];
        for (short i = 0; i < count; i++) {
            Point tmpPoint = new Point();
            tmpPoint.x = (short) Math.round((pointA.x + cos * (distance * (i + 1))));
            tmpPoint.y = (short) Math.round((pointA.y + sin2 * (distance * (i + 1))));
            points[i] = tmpPoint;
        }
        return points;
    }
}
