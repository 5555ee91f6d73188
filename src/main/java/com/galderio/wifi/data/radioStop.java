package com.galderio.wifi.data;

import com.google.gson.Gson;

/**
 * Request for the "jcmd_net_radio_stop" command, which ends the search started by radioStart.
 */
public class radioStop extends baseData {

    public radioStop() {
        setCommand("jcmd_net_radio_stop");
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
