/*
 * Request object for "jcmd_net_session_transmit" carrying a session number and a payload. The
 * payload is kept Base64-encoded with NO_WRAP, so the JSON from toJson holds the encoded text
 * without line breaks.
 */
package com.galderio.wifi.data;

import android.util.Base64;
import android.util.Log;

import com.espressif.iot.esptouch.util.ByteUtil;
import com.google.gson.Gson;

public class transferSession extends baseData{
    private long session;
    private String payload;

    public transferSession() {
        setCommand("jcmd_net_session_transmit");
    }
    
    public long getSession() {
        return session;
    }

    public void setSession(long session) {
        this.session = session;
    }

    public String getPayload() {
        String payload2;
        // Decodes back to text with the platform default charset. One of the setters must have run
        // first, because a null payload cannot call getBytes.
        payload2 = new String(Base64.decode(payload.getBytes(),Base64.NO_WRAP));
        return payload2;
    }

    public void setPayload(String payload) {
        // The text is turned into bytes with the default charset before encoding; for example,
        // "hi" is stored as "aGk=".
        this.payload = Base64.encodeToString(payload.getBytes(),Base64.NO_WRAP);
    }

    public void setPayload(byte[] p) {
        // Logs the raw byte length and a hex dump, then the encoded string, all at debug level.
        Log.d("setPayload","Before Base64.encodeToString payload.length = " + p.length);
        Log.d("setPayload","Before Base64.encodeToString payload = " + ByteUtil.toHexString(p));
        this.payload = Base64.encodeToString(p,Base64.NO_WRAP);
        Log.d("setPayload","After Base64.encodeToString payload2 = " + this.payload);
    }

    public String toJson(){
        return  new Gson().toJson(this);
    }

    @Override
    public String toString() {
        String out = super.toString();
        out += ", session = " + session;
        out += ", payload = " + payload;

        return out;
    }
}
