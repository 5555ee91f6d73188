// Stand-in for the ESP-Touch library's task interface: hands a router's SSID and password to the lights that wait for them.
package com.espressif.iot.esptouch;

import java.util.List;

public interface IEsptouchTask {
    void setPackageBroadcast(boolean broadcast);

    void setEsptouchListener(IEsptouchListener listener);

    /** Blocks until count lights took the router (all that answer when count is not positive). */
    List<IEsptouchResult> executeForResults(int count);

    void interrupt();
}
