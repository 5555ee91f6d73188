// Stand-in for the ESP-Touch library's result: whether a light took the router, and which one.
package com.espressif.iot.esptouch;

public interface IEsptouchResult {
    boolean isSuc();

    boolean isCancelled();

    /** The light's MAC as 12 hex digits. */
    String getBssid();
}
