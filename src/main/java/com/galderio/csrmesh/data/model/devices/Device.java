package com.galderio.csrmesh.data.model.devices;

/**
 * A mesh device; DeviceFactory picks the subclass by appearance.
 */
public abstract class Device {

    public abstract int getType();
}
