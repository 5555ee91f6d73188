/*
 * Request object for "jcmd_net_session_creat" carrying the remote key, id, port and host. The
 * command is set in the constructor, so each instance is tagged before any setter runs. toJson
 * produces Gson JSON in which a never-set remote_port is 0 and unset strings are omitted.
 */
package com.galderio.wifi.data;

import com.google.gson.Gson;

public class createSession extends baseData{


    private String remote_key;
    private String remote_id;
    private long remote_port;
    private String remote_host;

    public createSession() {
        setCommand("jcmd_net_session_creat");
    }


    public void setRemote_key(String remote_key) {
        this.remote_key = remote_key;
    }

    public void setRemote_id(String remote_id) {
        this.remote_id = remote_id;
    }

    public void setRemote_port(long remote_port) {
        this.remote_port = remote_port;
    }

    public void setRemote_host(String remote_host) {
        this.remote_host = remote_host;
    }

    public String toJson(){
        return  new Gson().toJson(this);
    }

    @Override
    public String toString() {
        String out = super.toString();
        out += ", remote_key = " + remote_key;
        out += ", remote_id = " + remote_id;
        out += ", remote_port = " + remote_port;
        out += ", remote_hos = " + remote_host;
        return out;
    }

}
