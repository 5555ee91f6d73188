// Stand-in for the inuker BluetoothKit client: Bluetooth LE search through Android's BluetoothLeScanner.
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

public class BluetoothClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable roundEnd = this::endRound;
    private SearchResponse response;
    private ScanCallback callback;
    private int duration;
    private int roundsLeft;

    /**
     * The context goes unused in this stub, unlike BluetoothKit, whose client passes it on to set
     * up its Bluetooth service.
     */
    public BluetoothClient(Context context) {
    }

    public boolean isBluetoothOpened() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Scans request.getTimes() rounds of request.getDuration() ms; the response hears started,
     * each advertisement found, then stopped (or canceled after stopSearch), on the main thread.
     */
    public void search(SearchRequest request, SearchResponse response) {
        runOnMain(() -> {
            stopSearch();
            this.response = response;
            duration = request.getDuration();
            roundsLeft = request.getTimes();
            response.onSearchStarted();
            startRound();
        });
    }

    public void stopSearch() {
        runOnMain(() -> {
            SearchResponse r = response;
            if (r != null) {
                stopScan();
                response = null;
                r.onSearchCanceled();
            }
        });
    }

    private void startRound() {
        BluetoothLeScanner scanner = isBluetoothOpened()
                ? BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner() : null;
        if (scanner == null) {
            roundsLeft = 0;
            handler.post(roundEnd);
            return;
        }
        callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                runOnMain(() -> {
                    if (response != null && callback == this) {
                        response.onDeviceFounded(new SearchResult(result));
                    }
                });
            }
        };
        scanner.startScan(callback);
        handler.postDelayed(roundEnd, duration);
    }

    private void endRound() {
        stopScan();
        if (--roundsLeft > 0) {
            startRound();
        } else if (response != null) {
            SearchResponse r = response;
            response = null;
            r.onSearchStopped();
        }
    }

    private void stopScan() {
        handler.removeCallbacks(roundEnd);
        if (callback != null) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothLeScanner scanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
            if (scanner != null) {
                scanner.stopScan(callback);
            }
            callback = null;
        }
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
