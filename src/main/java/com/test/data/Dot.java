/*
 * Mutable description of one dot to draw: its centre, two radii, a stroke width, an ARGB color and
 * a position index, with a readable string form.
 */
package com.test.data;

public class Dot {
    public float centerX, centerY;
    /**
     * The views draw radius2 as a ring with the border paint and fill radius1 on top; a radius1 of
     * 0 makes them skip the dot.
     */
    public float radius1, radius2, width;
    public int color;
    /**
     * Not set by the constructor, so it stays 0 until SnowView1 numbers the dots.
     */
    public int index;

    public Dot(float _centerX, float _centerY, float _radius1, float _radius2, float _width, int _color) {
        centerX = _centerX;
        centerY = _centerY;
        radius1 = _radius1;
        radius2 = _radius2;
        width = _width;
        color = _color;
    }

    @Override
    public String toString() {
        String ret = "";
        ret += "centerX = " + centerX;
        ret += ", centerY = " + centerY;
        ret += ", radius1 = " + radius1;
        ret += ", radius2 = " + radius2;
        ret += ", width = " + width;
        ret += ", color = " + color;
        return ret;
    }
}
