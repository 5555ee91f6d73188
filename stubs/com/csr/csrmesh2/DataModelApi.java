// Stand-in for CSRmesh 2's DataModelApi: carries data-model frames over the mesh to the stand-in lights of standin.ble and hands back their answers.
package com.csr.csrmesh2;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import standin.ble.BleLight;
import standin.ble.BleLights;

public class DataModelApi {

    /**
     * Hears, on the main thread, each frame as it goes onto the mesh and each device's answer.
     */
    public interface DataListener {
        void onDataSent(int destId, byte[] data);

        void onDataReceived(int sourceId, byte[] data);
    }

    private static volatile DataListener listener;
    private static String passPhrase;
    private static int messageId;

    /**
     * Opens the mesh for this listener, or closes it with null.
     */
    public static synchronized void setDataListener(DataListener dataListener) {
        listener = dataListener;
    }

    /**
     * Frames reach only the devices of the network with this pass phrase.
     */
    public static synchronized void setNetworkPassPhrase(String phrase) {
        passPhrase = phrase;
    }

    /**
     * Sends data to device destId (0 = all) over Bluetooth; returns the message id, or -1 while
     * the mesh is closed or Bluetooth is off.
     */
    public static synchronized int sendData(int destId, byte[] data, boolean ack) {
        final DataListener target = listener;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (target == null || adapter == null || !adapter.isEnabled()) {
            return -1;
        }
        final byte[] frame = data.clone();
        final String phrase = passPhrase;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != target) {
                return;
            }
            target.onDataSent(destId, frame);
            if (phrase == null || !phrase.equals(BleLights.network())) {
                return;
            }
            for (BleLight light : BleLights.all()) {
                byte[] answer = light.receive(destId, frame);
                if (answer != null) {
                    target.onDataReceived(light.getMeshId(), answer);
                }
            }
        });
        return ++messageId;
    }
}
