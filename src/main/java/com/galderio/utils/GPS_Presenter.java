/*
 * The constructor reads the current location state and then registers a PROVIDERS_CHANGED receiver
 * on the given context. Each broadcast re-reads gpsIsOpen and calls gpsSwitchState only when the
 * result differs from the last state seen. The owner must call onDestroy to unregister the
 * receiver from that same context.
 */
package com.galderio.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

/**
 * Watches the location providers and tells its GPS_Interface each time location turns on or off.
 * It reports only changes, never from the constructor.
 */
public class GPS_Presenter {
    private final Context mContext;
    private final GPS_Interface mInterface;
    private boolean isOpen;
    private BroadcastReceiver mReceiver;

    public GPS_Presenter(Context context, GPS_Interface gpsInterface) {
        mContext = context;
        mInterface = gpsInterface;
        // Seeded before registering, so the first broadcast is reported only if the state really
        // changed.
        isOpen = gpsIsOpen(context);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
                    boolean open = gpsIsOpen(context);
                    // Broadcasts come for any provider change. Switching from GPS-only to
                    // network-only keeps open true, so nothing is reported.
                    if (open != isOpen) {
                        isOpen = open;
                        if (mInterface != null) {
                            // The callback runs on the thread that delivers the broadcast,
                            // normally the main thread.
                            mInterface.gpsSwitchState(open);
                        }
                    }
                }
            }
        };
        mContext.registerReceiver(mReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    /**
     * @return true when the GPS or the network location provider is on
     */
    public static boolean gpsIsOpen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider counts. Turning GPS off while network location stays on still reads as
        // open.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public void onDestroy() {
        if (mReceiver != null) {
            // Nulling the receiver makes a second onDestroy do nothing instead of unregistering
            // twice.
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
}
