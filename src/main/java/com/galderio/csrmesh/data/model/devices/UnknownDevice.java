/*
 * Fallback Device whose getType reports 0, for unrecognised appearance codes.
 */
package com.galderio.csrmesh.data.model.devices;

/**
 * 未知设备类
 */
public class UnknownDevice extends Device {

    @Override
    public int getType() {
        return 0;
    }
}
