/*
 * Shows a list of light-strip devices and lets the user set each one's group and order, sending
 * one command through the Commands singleton for each change. click_test and click_confirm split
 * the devices by group and queue, for each group, one length command per device and then a closing
 * test or save command into mCmdQueue. They then drain the queue through MyHandler: loopTask posts
 * the next entry, the handler sends it and calls loopTask again with a 250 ms delay, and an empty
 * queue posts message 16, which ends sending. While the fragment is resumed, a background thread
 * posts message 83 every 750 ms, and the handler uses it for a periodic broadcast. isOnSending is
 * shared by all of these, and it blocks the click handlers and the periodic broadcast while a
 * queue is being sent.
 */
package com.galderio.bluetooth.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.galderio.App;
import com.galderio.R;
import com.galderio.bluetooth.OnChasingClickListener;
import com.galderio.bluetooth.activity.BLEChasingActivity;
import com.galderio.bluetooth.adapter.ChasingAdapter;
import com.galderio.bluetooth.data.CmdData;
import com.galderio.bluetooth.data.CmdQueue;
import com.galderio.bluetooth.data.DeviceModel;
import com.galderio.bluetooth.utils.Bytes2Hex;
import com.galderio.bluetooth.utils.Commands;
import com.galderio.bluetooth.utils.TopLayoutManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StringsFragment extends Fragment {
    private static final String ARG_DEVICE_TYPE_ID = "typeId";
    private static final String TAG = StringsFragment.class.getSimpleName();

    private int typeId;
    private MyHandler mHandler;
    private List<DeviceModel> models;
    private ChasingAdapter adapter;
    private RecyclerView rv_stripes;
    private Context mContext;

    /**
     * One list per nonzero group number, built by splitHorceInformation and emptied by
     * clearHorceInfo before each test or confirm run. Each inner list is created holding one
     * device, so get(0) in getSameGroup always has an element.
     */
    private List<List<DeviceModel>> horceInfo;

    /**
     * Set by myThread just before the ticker thread starts, and cleared by that thread as it
     * exits.
     */
    private boolean isThreadStart = false;
    /**
     * Loop condition of the ticker thread; volatile because onResume and onPause write it on the
     * main thread while the ticker reads it.
     */
    private volatile boolean isOk = true;
    private boolean isPause = false;
    /**
     * Tick count, incremented by the ticker thread and carried in message 83's arg1; the handler
     * acts only when it is a multiple of 20.
     */
    private int loopCnt = 1;

    /**
     * Filled by click_test or click_confirm; loopTask takes one entry per step until the queue
     * returns null.
     */
    private CmdQueue mCmdQueue;

    public StringsFragment() {
        // Required empty public constructor
    }

    public static StringsFragment newInstance(int typeId) {
        StringsFragment fragment = new StringsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DEVICE_TYPE_ID, typeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.e(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_chasing, container, false);
        // Get arguments
        Bundle bundle = getArguments();
        if (bundle != null) {
            // typeId stays 0 when no arguments were set; the value 900 selects the chasing device
            // list in initRecyclerView.
            typeId = bundle.getInt(ARG_DEVICE_TYPE_ID);
        }

        mContext = getActivity();
        // Order matters: initRecyclerView needs rv_stripes from init, and init_listener needs the
        // adapter that initRecyclerView creates.
        init(rootView);
        initRecyclerView();
        init_listener();

        return rootView;
    }

    private void init(View view) {
        mHandler = new MyHandler(this);
        rv_stripes = (RecyclerView) view.findViewById(R.id.rv_stripes);
        mCmdQueue = new CmdQueue();
        horceInfo = new ArrayList<>();
    }

    private void cancelSending() {
        // Called when the queue drains or the fragment is destroyed mid-send; this re-enables the
        // click handlers and the periodic broadcast.
        isOnSending = false;
        closeProgress();
    }

    /**
     * isThreadStart is cleared when the ticker thread exits, so this starts at most one ticker
     * thread at a time. The loop checks isOk after each 750 ms sleep, which onPause turns false.
     */
    private void myThread() {
        if (!isThreadStart) {
            isThreadStart = true;
            new Thread() {
                @Override
                public void run() {
                    while (isOk) {
                        try {
                            // isOk is only checked after this sleep, so after onPause the thread
                            // can still post one more tick; handleMessage then skips it because
                            // isPause is set.
                            Thread.sleep(750);
                            // Wraps to 0 instead of overflowing, so the modulo test in the handler
                            // never sees a negative count.
                            if (loopCnt < Integer.MAX_VALUE) {
                                loopCnt++;
                            } else {
                                loopCnt = 0;
                            }

                            Message msg = new Message();
                            msg.what = 83;
                            msg.arg1 = loopCnt;
                            // The message is handled on the thread that created mHandler in init,
                            // so the Commands call for case 83 runs there, not on this thread.
                            mHandler.sendMessage(msg);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // If onResume sets isOk back to true before this thread leaves its loop,
                    // myThread still finds isThreadStart set and starts nothing, so the existing
                    // thread keeps ticking.
                    isThreadStart = false;
                }
            }.start();
        }
    }

    private boolean isOnSending;
    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        // Pending queue steps (84, 85 and 86) are dropped only while a send is in progress, and
        // cancelSending then closes the progress display.
        if(isOnSending) {
            mHandler.removeMessages(84);
            mHandler.removeMessages(85);
            mHandler.removeMessages(86);
            cancelSending();
        }
        // Stops any tick that is already posted from reaching the handler after destruction.
        mHandler.removeMessages(83);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        // Registers mHandler with the App while the fragment is visible; onPause sets it back to
        // null.
        App.getApp().setMeshHandler(mHandler);
        isPause = false;
        isOk = true;
        myThread();
    }

    @Override
    public void onPause() {
        Log.e(TAG, "onPause");
        App.getApp().setMeshHandler(null);
        isPause = true;
        isOk = false;
        super.onPause();
    }

    private void init_listener() {
        adapter.setOnChasingClickListener(new OnChasingClickListener() {
            @Override
            public boolean onLongClick(View view, int position) {
                // The device id toast appears only when the setting is enabled. Returning false
                // leaves the long press unconsumed in every case.
                if (App.getApp().getSettings0("ENABLE_LONG_PREESS")) {
                    DeviceModel device = adapter.getItem(position);
                    ToastUtils.showLong(getString(R.string.hint_device_id, device.getDeviceSTId()));
                }
                return false;
            }

            @Override
            public void onDirectionClick(View view, int index) {
                // Each click handler returns early during a queued send, so per-device commands
                // cannot interleave with the queue.
                if (isOnSending) {
                    return;
                }
                int deviceId = models.get(index).getDeviceId();
                int groupId = models.get(index).getBatchId();
                int typeId = models.get(index).getTypeId();
                // The selected state is toggled for the view only; the command bytes sent are the
                // same in both states.
                view.setSelected(!view.isSelected());
                Commands.getInstance().setStripes(deviceId, groupId, typeId, (byte)5, (byte)0, (byte)0);
            }

            @Override
            public void onLocationClick(int index) {
                if (isOnSending) {
                    return;
                }
                int deviceId = models.get(index).getDeviceId();
                int groupId = models.get(index).getBatchId();
                int typeId = models.get(index).getTypeId();
                Commands.getInstance().setStripes(deviceId, groupId, typeId, (byte)2, (byte)0, (byte)0);
            }

            @Override
            public void onGroupClick(String value, int index) {
                if (isOnSending) {
                    return;
                }

                // The device's current order, paired with the newly chosen group.
                byte mOrder = (byte)models.get(index).getDeviceStringNumber();
                byte mGroup;
                // "--" is the list's unset choice and maps to 0. Any other value must parse as a
                // byte, or Byte.parseByte throws.
                if (value.equals("--")) {
                    mGroup = 0;
                } else {
                    mGroup = Byte.parseByte(value);
                }
                int deviceId = models.get(index).getDeviceId();
                int groupId = models.get(index).getBatchId();
                int typeId = models.get(index).getTypeId();
                models.get(index).setDeviceGroupNumber(mGroup);
                // Command 3 carries order and group only when both are nonzero. Otherwise it is
                // sent with zeros, e.g. group 2 with order 0 sends (3, 0, 0).
                if (mGroup == 0) {
                    Commands.getInstance().setStripes(deviceId, groupId, typeId, (byte)3, (byte)0, (byte)0);
                } else {
                    if (mOrder == 0) {
                        Commands.getInstance().setStripes(deviceId, groupId, typeId, (byte)3, (byte)0, (byte)0);
                    } else {
                        Commands.getInstance().setStripes(deviceId, groupId, typeId, (byte)3, mOrder, mGroup);
                    }
                }

                // A group change can move the device between the assigned and unassigned parts of
                // the list, so the list is re-sorted before redrawing.
                sort();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onOrderClick(String value, int index) {
                Log.e(TAG, "0.onOrderClick:index = " + index + ", value = " + value);
                if (isOnSending) {
                    return;
                }
                // The device's current group, paired with the newly chosen order; the rules mirror
                // onGroupClick.
                byte mGroup = (byte)models.get(index).getDeviceGroupNumber();
                byte mOrder;
                if (value.equals("--")) {
                    mOrder = 0;
                } else {
                    mOrder = Byte.parseByte(value);
                }
                int deviceId = models.get(index).getDeviceId();
                int groupId = models.get(index).getBatchId();
                int typeId = models.get(index).getTypeId();
                models.get(index).setDeviceStringNumber(mOrder);
                if (mOrder == 0) {
                    Commands.getInstance().setStripes(deviceId, groupId, typeId, (byte)3, (byte)0, (byte)0);
                } else {
                    if (mGroup == 0) {
                        Commands.getInstance().setStripes(deviceId, groupId, typeId, (byte)3, (byte)0, (byte)0);
                    } else {
                        Commands.getInstance().setStripes(deviceId, groupId, typeId, (byte)3, mOrder, mGroup);
                    }
                }

                sort();
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initRecyclerView() {
        if (900 == typeId) {
            models = App.getApp().getChasingDevices(false);
        } else {
            models = App.getApp().getNormalDevices(typeId, false);
        }
        // The list is sorted once before the adapter is built, and sorted again in place after
        // each group or order change.
        sort();
        adapter = new ChasingAdapter(mContext, models);
        rv_stripes.setLayoutManager(new TopLayoutManager(mContext, RecyclerView.VERTICAL, false));
        rv_stripes.setHasFixedSize(true);
        rv_stripes.setAdapter(adapter);
    }

    /**
     * Sorts with DeviceModel's own ordering, then moves the leading entries whose group number is
     * 0 to the end. Example: groups [0, 0, 2, 3] become [2, 3, 0, 0].
     */
    private void sort() {
        Collections.sort(models);
        int i = 0;
        while (i < models.size()) {
            if (models.get(i).getDeviceGroupNumber() == 0) {
                i++;
            } else {
                break;
            }
        }
        // When every device has group 0, i equals the size and the list keeps its sorted order.
        if (i < models.size()) {
            while (i > 0) {
                DeviceModel model = models.get(0);
                models.remove(0);
                models.add(model);
                i--;
            }
        }
    }

    public void click_test() {
        if (models.size() == 0) {
            return;
        }
        if (isOnSending) return;

        // horceInfo is rebuilt from the current models on every run, so edits made since the last
        // run are included.
        clearHorceInfo();
        splitHorceInformation();
        sortHorceInformation();
        for(int idx = 0; idx < horceInfo.size(); idx++) {
            List<DeviceModel> horce = horceInfo.get(idx);
            // Sum of all lengths in this group.
            int totalLength = calLength(horce, horce.size());
            // Queued from last to first, each with the sum of the lengths before that device.
            // Example: lengths [10, 20, 30] give total 60 and queue arg2 values 30, 10, 0 in that
            // order.
            for(int i=horce.size() - 1; i>=0; i--) {
                putCmdQueue(CODE_WRITE_LENGTH, totalLength, calLength(horce, i), horce.get(i));
            }
            // All devices in the list share a group number, so the last one's group is the group
            // of the whole list.
            putCmdQueue(CODE_TEST, horce.size(), horce.get(horce.size() - 1).getDeviceGroupNumber(), null);
        }

        // Passes 3000 * 2 = 6000 as the delay argument to the activity's progress display.
        showProgress(R.string.sending_dialog_text, 3000 * 2);
        Log.e(TAG, "test command List:" + mCmdQueue.toString());
        // Starts the drain with no delay; each later step is scheduled by the handler.
        loopTask(0);
    }

    public void click_confirm() {
        if (models.size() == 0) {
            return;
        }
        if (isOnSending) return;

        clearHorceInfo();
        splitHorceInformation();
        sortHorceInformation();
        for(int idx = 0; idx < horceInfo.size(); idx++) {
            List<DeviceModel> horce = horceInfo.get(idx);
            int totalLength = calLength(horce, horce.size());
            for (int i = horce.size() - 1; i >= 0; i--) {
                putCmdQueue(CODE_WRITE_LENGTH, totalLength, calLength(horce, i), horce.get(i));
            }
            putCmdQueue(CODE_SEND, horce.size(), horce.get(horce.size() - 1).getDeviceGroupNumber(), null);
        }

        showProgress(R.string.sending_dialog_text, 3000 * 2);
        Log.e(TAG, "save command List:" + mCmdQueue.toString());
        loopTask(0);
    }

    private static final int CODE_WRITE_LENGTH    = 84;
    private static final int CODE_TEST            = 85;
    private static final int CODE_SEND            = 86;

    /**
     * Copies the message fields into a CmdData, so that loopTask can rebuild a Message from it
     * later.
     */
    private void putCmdQueue(int cmd, int arg1, int arg2, Object obj) {
        CmdData data = new CmdData();
        data.what = cmd;
        data.obj = obj;
        data.arg1 = arg1;
        data.arg2 = arg2;
        mCmdQueue.put(data);
    }

    private CmdData getCmdQueue() {
        return mCmdQueue.get();
    }

    /**
     * Zero is returned directly. Any other value is written as two hex digits, so 5 becomes "05"
     * and 21 "15", and the first decoded byte is returned.
     */
    private byte intToByte(int number) {
        if (number == 0) {
            return 0;
        } else {
            String hexNumber = String.format("%02x", number);
            byte[] b = Bytes2Hex.HexString2Bytes(hexNumber);
            return b[0];
        }
    }

    /**
     * Sums the lengths of the first pos devices: pos 0 gives 0, and pos equal to the list size
     * gives the total.
     */
    private int calLength(List<DeviceModel> horce, int pos) {
        int length = 0;
        for(int i=0; i<pos; i++) {
            length += horce.get(i).getDeviceLength();
        }
        return length;
    }

    /**
     * Posts one queued entry as a handler message. The handler sends its command and calls this
     * again with 250 ms, which spaces the commands out one by one.
     */
    private void loopTask(long delay) {
        CmdData data = getCmdQueue();
        if (data != null) {
            Message msg = new Message();
            msg.what = data.what;
            msg.obj = data.obj;
            msg.arg1 = data.arg1;
            msg.arg2 = data.arg2;
            mHandler.sendMessageDelayed(msg, delay);
            // Set on every posted step and cleared only by cancelSending.
            isOnSending = true;
        } else {
            // Queue drained: finish sending
            mHandler.sendEmptyMessage(16);
        }
    }

    private void clearHorceInfo() { //清除马戏信息
        if(horceInfo.size() > 0) {
            for (int i = 0; i < horceInfo.size(); i++) {
                horceInfo.get(i).clear();
            }
            horceInfo.clear();
        }
    }

    /**
     * Matches on the first member's group number, since every member of a list shares it; returns
     * null when no list for that group exists yet.
     */
    private List<DeviceModel> getSameGroup(int groupNumber) {
        for(int i = 0; i < horceInfo.size(); i++) {
            if (groupNumber == horceInfo.get(i).get(0).getDeviceGroupNumber()) {
                return horceInfo.get(i);
            }
        }
        return null;
    }

    private void splitHorceInformation() {  //分割马戏信息放入 horceInfo
        for(int i = 0; i < models.size(); i++) {
            int groupNumber = models.get(i).getDeviceGroupNumber();
            // Devices missing either an order or a group are left out of every run.
            if (models.get(i).getDeviceStringNumber() == 0 || groupNumber == 0) {
                Log.e(TAG, "models.get(" + i + ").getDeviceGroupNumber() = " + models.get(i).getDeviceGroupNumber());
                Log.e(TAG, "models.get(" + i + ").getDeviceStringNumber() = " + models.get(i).getDeviceStringNumber());
                continue;
            }
            List<DeviceModel> tempDevices = getSameGroup(groupNumber);
            if (tempDevices != null) {
                tempDevices.add(models.get(i));
            } else {
                List<DeviceModel> list= new ArrayList<>();
                list.add(models.get(i));
                horceInfo.add(list);
            }
        }
    }

    /**
     * Uses DeviceModel's ordering within each group, which sets the device order used for the
     * length prefix sums.
     */
    private void sortHorceInformation() {
        for(int i = 0; i < horceInfo.size(); i++) {
            Collections.sort(horceInfo.get(i));
        }
    }

    private void sendLength(DeviceModel model, int totalLength, int length) {
        int deviceId = model.getDeviceId();
        int groupId = model.getBatchId();
        int typeId = model.getTypeId();
        // Each value is passed through intToByte before being sent with command 7.
        Commands.getInstance().setStripes(deviceId, groupId, typeId, (byte)7, intToByte(totalLength), intToByte(length));
    }

    private void testHouse(int size, int lastGroup) { //发测试马戏
        // Broadcast to device 0 and group 0, with the type id taken from App for the current
        // models; saveHouse differs only in sending command 4.
        Commands.getInstance().setStripes(0, 0, App.getApp().getAllOnlineTypeID(models), (byte)1, intToByte(size), intToByte(lastGroup));
    }

    private void saveHouse(int size, int lastGroup) {
        Commands.getInstance().setStripes(0, 0, App.getApp().getAllOnlineTypeID(models), (byte)4, intToByte(size), intToByte(lastGroup));
    }

    static class MyHandler extends Handler {
        /**
         * Weak, so a queued message does not keep the fragment alive; handleMessage ignores
         * messages once the fragment is gone.
         */
        WeakReference<StringsFragment> mActivity;

        MyHandler(StringsFragment fragment) {
            mActivity = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            StringsFragment theFragment = mActivity.get();
            if (theFragment != null) {
                switch(msg.what) {
                    case 83:
                        if (!theFragment.isPause) {
                            // 20 ticks of 750 ms give one broadcast every 15 s, skipped while
                            // paused or while a queue is being sent.
                            if (!theFragment.isOnSending && msg.arg1 % (5 * 4) == 0) {
                                Commands.getInstance().setStripes(0, 0, App.getApp().getAllOnlineTypeID(theFragment.models), (byte) 6, (byte) 0, (byte) 0);
                            }
                        }
                        break;
                    case 84:
                        // Each queue step sends its own command, then schedules the next entry.
                        theFragment.sendLength((DeviceModel) msg.obj, msg.arg1, msg.arg2);
                        theFragment.loopTask(250);
                        break;
                    case 85:
                        theFragment.testHouse(msg.arg1, msg.arg2);
                        theFragment.loopTask(250);
                        break;
                    case 86:
                        theFragment.saveHouse(msg.arg1, msg.arg2);
                        theFragment.loopTask(250);
                        break;

                    case 16:    // See loopTask()
                        theFragment.cancelSending();
                        break;
                }
            }
        }
    }

    public void closeProgress() {
        // Assumes the host is a BLEChasingActivity; nothing is shown when the fragment is
        // detached.
        BLEChasingActivity activity = (BLEChasingActivity) getActivity();
        if (activity != null) {
            activity.closeProgress();
        }
    }

    public void showProgress(int msg_id, int delay) {
        BLEChasingActivity activity = (BLEChasingActivity) getActivity();
        if (activity != null) {
            activity.showProgress(msg_id, delay);
        }
    }
}
