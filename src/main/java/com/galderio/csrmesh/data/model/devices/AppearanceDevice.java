package com.galderio.csrmesh.data.model.devices;

/**
 * Appearance codes that DeviceFactory tells apart.
 */
public class AppearanceDevice {
    public static final int LIGHT_APPEARANCE = 1;
    public static final int HEATER_APPEARANCE = 2;
    public static final int SENSOR_APPEARANCE = 3;
}
