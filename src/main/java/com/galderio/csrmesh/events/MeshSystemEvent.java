package com.galderio.csrmesh.events;

/**
 * Posted on App.bus when the mesh channel changes state.
 */
public class MeshSystemEvent {

    public enum SystemEvent {
        BT_REQUEST,
        CHANNEL_NOT_READY,
        CHANNEL_READY,
        SERVICE_SHUTDOWN
    }

    public final SystemEvent what;

    public MeshSystemEvent(SystemEvent what) {
        this.what = what;
    }
}
