/*
 * Device variant whose getType reports 4, built by DeviceFactory for sensors.
 */
package com.galderio.csrmesh.data.model.devices;

/**
 * 传感器设备类
 */

public class SensorDevice extends Device {
    @Override
    public int getType() {
        return 4;
    }
}
