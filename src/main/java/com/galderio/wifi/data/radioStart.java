/*
 * Request object for "jcmd_net_radio_start" carrying a port and a key. toJson serializes it with
 * Gson, sending radio_port as 0 if it was never set and omitting a null radio_key.
 */
package com.galderio.wifi.data;

import com.google.gson.Gson;

public class radioStart extends baseData{
    private long radio_port;
    private String radio_key;

    public radioStart() {
        setCommand("jcmd_net_radio_start");
    }

    public void setRadio_port(long radio_port) {
        this.radio_port = radio_port;
    }

    public void setRadio_key(String radio_key) {
        this.radio_key = radio_key;
    }

    public String toJson(){
        return  new Gson().toJson(this);
    }

    @Override
    public String toString() {
        String out = super.toString();
        out += ", radio_port = " + radio_port;
        out += ", radio_key = " + radio_key;

        return out;
    }
}
