/*
 * Request object for "jcmd_net_session_destroy" carrying one session number, which is 0 unless
 * setSession is called. toJson serializes it with Gson, inherited fields included.
 */
package com.galderio.wifi.data;

import com.google.gson.Gson;

public class destorySession extends baseData{

    private long session;
    public destorySession() {
        setCommand("jcmd_net_session_destroy");
    }

    public long getSession() {
        return session;
    }

    public void setSession(long session) {
        this.session = session;
    }

    public String toJson(){
        return  new Gson().toJson(this);
    }

    @Override
    public String toString() {
        String out = super.toString();
        out += ", session = " + session;
        out += ", command = " + command;
        return out;
    }
}
