// Stand-in for the inuker BluetoothKit search result: one advertisement found by the LE scanner.
package com.inuker.bluetooth.library.search;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

public class SearchResult {
    public BluetoothDevice device;
    public int rssi;
    public byte[] scanRecord;
    private final String name;

    public SearchResult(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        device = result.getDevice();
        rssi = result.getRssi();
        scanRecord = record != null ? record.getBytes() : null;
        name = record != null ? record.getDeviceName() : null;
    }

    /**
     * The advertised local name, or null when the advertisement has none.
     */
    public String getName() {
        return name;
    }
}
