// Stand-in for the ESP-Touch library's listener, told of each light as it takes the router.
package com.espressif.iot.esptouch;

public interface IEsptouchListener {
    void onEsptouchResultAdded(IEsptouchResult result);
}
