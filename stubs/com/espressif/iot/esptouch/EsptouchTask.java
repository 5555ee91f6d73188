// Stand-in for the ESP-Touch library's task: hands the router's SSID and password to the stand-in lights (standin.wifi) and reports each light that took them.
package com.espressif.iot.esptouch;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import standin.wifi.Lights;

public class EsptouchTask implements IEsptouchTask {
    private final byte[] ssid;
    private final byte[] password;
    private IEsptouchListener listener;
    private volatile boolean interrupted;

    public EsptouchTask(byte[] ssid, byte[] bssid, byte[] password, Context context) {
        this.ssid = ssid;
        this.password = password;
    }

    @Override
    public void setPackageBroadcast(boolean broadcast) {
        // Each light is reached on its own address, so broadcast or multicast makes no difference here.
    }

    @Override
    public void setEsptouchListener(IEsptouchListener listener) {
        this.listener = listener;
    }

    /** Each light is sent the router setting (02 03 00 00 lenLE, ssidLenLE, pwdLenLE, ssid, pwd); one that answers OK took it. */
    @Override
    public List<IEsptouchResult> executeForResults(int count) {
        byte[] frame = new byte[10 + ssid.length + password.length];
        frame[0] = 2;
        frame[1] = 3;
        frame[4] = (byte) (frame.length - 6);
        frame[5] = (byte) ((frame.length - 6) >> 8);
        frame[6] = (byte) ssid.length;
        frame[7] = (byte) (ssid.length >> 8);
        frame[8] = (byte) password.length;
        frame[9] = (byte) (password.length >> 8);
        System.arraycopy(ssid, 0, frame, 10, ssid.length);
        System.arraycopy(password, 0, frame, 10 + ssid.length, password.length);
        List<IEsptouchResult> results = new ArrayList<>();
        for (String id : Lights.ids()) {
            if (interrupted || (count > 0 && results.size() >= count))
                break;
            byte[] reply = Lights.send(id, frame);
            if (reply != null && reply[reply.length - 1] == 0) {
                IEsptouchResult result = new Result(true, false, id.substring(20));
                results.add(result);
                if (listener != null)
                    listener.onEsptouchResultAdded(result);
            }
        }
        if (results.isEmpty())
            results.add(new Result(false, interrupted, null));
        return results;
    }

    @Override
    public void interrupt() {
        interrupted = true;
    }

    private static class Result implements IEsptouchResult {
        private final boolean suc;
        private final boolean cancelled;
        private final String bssid;

        Result(boolean suc, boolean cancelled, String bssid) {
            this.suc = suc;
            this.cancelled = cancelled;
            this.bssid = bssid;
        }

        @Override
        public boolean isSuc() {
            return suc;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public String getBssid() {
            return bssid;
        }
    }
}
