// Test-side bridge: the stand-in lights' advertisements reach the scan callbacks registered with Robolectric's ShadowBluetoothLeScanner.
package standin.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;

public final class BleAir {

    private BleAir() {
    }

    /**
     * Hands every light's scan result to every running scan; returns how many results went out.
     */
    public static int advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            return 0;
        }
        ShadowBluetoothLeScanner shadow = Shadow.extract(scanner);
        int count = 0;
        for (ScanCallback callback : new ArrayList<>(shadow.getScanCallbacks())) {
            for (BleLight light : BleLights.all()) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, light.getScanResult());
                count++;
            }
        }
        return count;
    }
}
