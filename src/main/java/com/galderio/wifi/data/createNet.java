/*
 * Builds the "jcmd_net_creat" request. The constructor sets that command, the setters fill the net
 * and server fields, and toJson serializes the object with Gson. Gson writes each non-static,
 * non-transient field, inherited ones included, under its Java name. Unset numbers go out as 0,
 * and unset strings are left out because a default Gson omits nulls.
 */
package com.galderio.wifi.data;

import com.google.gson.Gson;

public class createNet extends baseData{
    private long net_port;
    private String net_id;
    private String net_key;
    private String server_host;
    private int server_port;
    private String server_id;

    public createNet() {
        setCommand("jcmd_net_creat");
    }

    public void setNet_port(long net_port) {
        this.net_port = net_port;
    }

    public void setNet_id(String net_id) {
        this.net_id = net_id;
    }

    public void setNet_key(String net_key) {
        this.net_key = net_key;
    }

    public void setServer_host(String server_host) {
        this.server_host = server_host;
    }

    public void setServer_port(int server_port) {
        this.server_port = server_port;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String toJson(){
        return  new Gson().toJson(this);
    }

    @Override
    public String toString() {
        String out = super.toString();
        out += ", port = " + net_port;
        out += ", net_id = " + net_id;
        out += ", net_key = " + net_key;
        out += ", port = " + server_host;
        out += ", net_id = " + server_port;
        out += ", net_key = " + server_id;
        return out;
    }

}
