/*
 * Holds net, index, session, code and payload values, each null until set, so an absent value can
 * be told apart from 0.
 */
package com.galderio.wifi.data;

public class udpEcho {
    private Long net        =  null;
    private Long index      =  null;
    private Long session    =  null;
    private Long code       =  null;

    private String payload  =  null;

    public Long getNet() {
        return net;
    }

    public void setNet(Long net) {
        this.net = net;
    }

    public Long getIndex() {
        return index;
    }

    public void setIndex(Long index) {
        this.index = index;
    }

    public Long getSession() {
        return session;
    }

    public void setSession(Long session) {
        this.session = session;
    }

    public Long getCode() {
        // A missing code reads as 200, for example after setCode(null), yet toString still prints
        // the raw null.
        return code == null ? 200L: code;
    }

    public void setCode(Long code) { this.code = code;}

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        String out = "";

        out += "net = " + net;
        out += ", index = " + index;
        out += ", session = " + session;
        out += ", code = " + code;
        // The payload part is left out entirely when it is null, while the numeric fields print
        // "null".
        if(payload != null) {
            out += ", payload = " + payload ;
        }

        return out ;
    }

}
