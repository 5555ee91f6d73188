/*
 * A light ID range with one RGB color, packed by setSectionColor.
 */
package com.galderio.wifi.utils;

class SectionColor {
    int BeginID;
    int EndID;
    int LightColor;
}
