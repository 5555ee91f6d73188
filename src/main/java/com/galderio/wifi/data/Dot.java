/*
 * Holds a circle's drawing parameters in public mutable fields: center, two radii, stroke width
 * and packed color. toString lists them in constructor order, separated by commas.
 */
package com.galderio.wifi.data;

public class Dot {
    public float centerX, centerY; // 圆心坐标
    public float radius1;
    public float radius2;
    public float width;
    public int color;

    public Dot(float centerX, float centerY, float radius1, float radius2, float width, int color) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius1 = radius1;
        this.radius2 = radius2;
        this.width = width;
        this.color = color;
    }

    @Override
    public String toString() {
        String string;
        string = "centerX = " + centerX;
        string = string + ", centerY = " + centerY;
        string = string + ", radius1 = " + radius1;
        string = string + ", radius2 = " + radius2;
        string = string + ", width = " + width;
        string = string + ", color = " + color;
        return string;
    }
}
