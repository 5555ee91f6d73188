/*
 * A mesh device whose type is 2, the same value as AppearanceDevice.HEATER_APPEARANCE.
 */
package com.galderio.csrmesh.data.model.devices;

/**
 * 温控设备类
 */
public class TemperatureDevice extends Device {

    @Override
    public int getType() {
        return 2;
    }
}
