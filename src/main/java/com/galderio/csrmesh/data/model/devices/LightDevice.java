/*
 * A mesh device whose type is 1, the same value as AppearanceDevice.LIGHT_APPEARANCE.
 */
package com.galderio.csrmesh.data.model.devices;

/**
 * 灯设备类
 */
public class LightDevice extends Device {

    @Override
    public int getType() {
        return 1;
    }
}
