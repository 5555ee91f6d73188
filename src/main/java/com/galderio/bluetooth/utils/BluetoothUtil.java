/*
 * Wraps the device's default Bluetooth adapter: one call reports whether Bluetooth is on, the
 * other asks the system to switch it on.
 */
package com.galderio.bluetooth.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

public class BluetoothUtil {

    private final BluetoothAdapter bluetoothAdapter;

    public BluetoothUtil() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public boolean getBlueToothState() {
        return bluetoothAdapter.isEnabled();
    }

    public void gotoSystem(Activity activity) {

        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

        // The outcome arrives in the activity's onActivityResult under request code 3344, so the
        // caller must check for that code there.
        activity.startActivityForResult(enableBtIntent, 3344);

    }

}
