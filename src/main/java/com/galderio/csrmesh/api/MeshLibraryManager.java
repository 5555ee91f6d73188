package com.galderio.csrmesh.api;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.csr.csrmesh2.DataModelApi;
import com.galderio.App;
import com.galderio.bluetooth.utils.Bytes2Hex;
import com.galderio.csrmesh.data.model.listeners.LogLevel;
import com.galderio.csrmesh.events.MeshSystemEvent;
import com.galderio.csrmesh.events.MeshSystemEvent.SystemEvent;
import com.galderio.csrmesh.utils.LocalLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Opens the CSRmesh network over Bluetooth, reports its state as MeshSystemEvent on App.bus and
 * hands the devices' answers to App. The low nibble of an answer's first byte names the command
 * it answers: 0x0e select (setDeviceModel), 0x02 status (setHouse), 0x06 the string poll
 * (setDeviceLength, bytes 5-6), 0x0c a custom group query (setCustomInfo). A device that answered
 * before and answers nothing between two selects goes offline (setSingleOffline).
 */
public class MeshLibraryManager implements DataModelApi.DataListener {
    private static final String TAG = MeshLibraryManager.class.getSimpleName();

    public enum MeshChannel {
        BLUETOOTH
    }

    public static LogLevel logLevel = LogLevel.NONE;
    private static MeshLibraryManager mInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mChannelReady;
    /**
     * Device id → the select round in which it last answered.
     */
    private final Map<Integer, Integer> mAnswered = new HashMap<>();
    private int mRound;

    private final BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            if (mChannelReady && (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_OFF)) {
                LocalLog.w(TAG, "Bluetooth closed");
                closeChannel();
                post(SystemEvent.CHANNEL_NOT_READY);
            }
        }
    };

    private MeshLibraryManager(Context context) {
        mContext = context;
        mContext.registerReceiver(mStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    /**
     * Null until initInstance.
     */
    public static MeshLibraryManager getInstance() {
        return mInstance;
    }

    /**
     * Creates the manager once and opens its channel: CHANNEL_READY follows, or BT_REQUEST while
     * Bluetooth is off.
     */
    public static void initInstance(Context context, MeshChannel channel, LogLevel level) {
        logLevel = level;
        if (mInstance == null) {
            mInstance = new MeshLibraryManager(context);
        }
        mInstance.openChannel();
    }

    private void openChannel() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            LocalLog.w(TAG, "Bluetooth is off");
            post(SystemEvent.BT_REQUEST);
            return;
        }
        mChannelReady = true;
        post(SystemEvent.CHANNEL_READY);
    }

    private void closeChannel() {
        mChannelReady = false;
        DataModelApi.setDataListener(null);
        mAnswered.clear();
    }

    public boolean isChannelReady() {
        return mChannelReady;
    }

    /**
     * Joins the mesh over the Bluetooth channel, so the devices' answers arrive.
     */
    public void setBluetoothChannelEnabled() {
        DataModelApi.setDataListener(this);
    }

    public void setNetworkPassPhrase(String passPhrase) {
        DataModelApi.setNetworkPassPhrase(passPhrase);
    }

    /**
     * Leaves the mesh; SERVICE_SHUTDOWN follows.
     */
    public void shutdown() {
        closeChannel();
        post(SystemEvent.SERVICE_SHUTDOWN);
    }

    public void onDestroy() {
        closeChannel();
        mHandler.removeCallbacksAndMessages(null);
        mContext.unregisterReceiver(mStateReceiver);
        if (mInstance == this) {
            mInstance = null;
        }
    }

    private void post(SystemEvent what) {
        mHandler.post(() -> {
            if (App.bus != null) {
                App.bus.post(new MeshSystemEvent(what));
            }
        });
    }

    @Override
    public void onDataSent(int destId, byte[] data) {
        if ((data[0] & 0x0f) != 0x0e) {
            return;
        }
        // A new select: whoever stayed silent since the last one is gone.
        Iterator<Map.Entry<Integer, Integer>> it = mAnswered.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Integer> entry = it.next();
            if (entry.getValue() < mRound) {
                LocalLog.i(TAG, "device " + entry.getKey() + " stopped answering");
                it.remove();
                App.getApp().setSingleOffline(entry.getKey());
            }
        }
        mRound++;
    }

    @Override
    public void onDataReceived(int sourceId, byte[] data) {
        String mess = Bytes2Hex.Bytes2HexString(data);
        LocalLog.d(TAG, "answer from " + sourceId + ": " + mess);
        mAnswered.put(sourceId, mRound);
        switch (data[0] & 0x0f) {
            case 0x0e:
                App.getApp().setDeviceModel(sourceId, mess);
                break;
            case 0x02:
                App.getApp().setHouse(sourceId, mess);
                break;
            case 0x06:
                App.getApp().setDeviceLength(sourceId, mess.substring(10, 14));
                break;
            case 0x0c:
                App.getApp().setCustomInfo(sourceId, mess);
                break;
            default:
                break;
        }
    }
}
