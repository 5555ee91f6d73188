/*
 * Maps an appearance code to a Device subclass, falling back to UnknownDevice for any code other
 * than the light, heater or sensor constants.
 */
package com.galderio.csrmesh.data.model.devices;

public class DeviceFactory {
    public static Device getDevice(int appearance) {
        if (appearance == AppearanceDevice.LIGHT_APPEARANCE) {
            return new LightDevice();
        } else if (appearance == AppearanceDevice.HEATER_APPEARANCE) {
            return new TemperatureDevice();
        }else if (appearance == AppearanceDevice.SENSOR_APPEARANCE) {
            return new SensorDevice();
        } else
            return new UnknownDevice();
    }
}
