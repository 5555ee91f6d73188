/*
 * Shows the access points found by a prior scan as a checkable list and adds the chosen ones as
 * devices. Setup reads the scan map from App, sets the hint text and starts FreshTask. FreshTask
 * is a background thread that turns each entry into a deviceInfo through App.addNewItem and posts
 * it to MyHandler, which adds it to the adapter. After setup, the work runs through MyHandler
 * message codes: tapping Add sends 31, which runs pushDevice. When logged in, the selection goes
 * out through udpReq; otherwise the screen returns straight to CenterActivity. Leaving by back or
 * home also reopens CenterActivity with a forced refresh.
 */
package com.galderio.wifi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.galderio.App;
import com.galderio.BaseActivity;
import com.galderio.OnCheckedListener;
import com.galderio.R;
import com.galderio.activity.CenterActivity;
import com.galderio.bluetooth.utils.TopLayoutManager;
import com.galderio.utils.Constant;
import com.galderio.wifi.adapter.APAddAdapter;
import com.galderio.wifi.data.deviceInfo;
import com.galderio.wifi.data.udpEcho;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class APAddActivity extends BaseActivity {
    private static final String TAG = APAddActivity.class.getSimpleName();
    /**
     * Created in init before FreshTask starts; onPause clears its pending 19 messages and onResume
     * hands it back to udpReq.
     */
    private MyHandler mHandler;
    private APAddAdapter adapterNew;
    /**
     * Read from the launching intent, defaulting to false, and passed on unchanged to
     * APScanActivity on rescan.
     */
    private boolean isSTA;
    private Button bt_add;
    /**
     * Backing list given to adapterNew; the selected flag on each entry decides what pushDevice
     * sends.
     */
    private ArrayList<deviceInfo> data;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG,"onCreate");
        setContentView(R.layout.activity_ap_add);
        init();
    }

    private void init() {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.str_add_wifi);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        TextView tv_hint = findViewById(R.id.tv_hint);
        findViewById(R.id.bt_rescan).setOnClickListener(this);
        bt_add = findViewById(R.id.bt_add);
        bt_add.setOnClickListener(this);

        data = new ArrayList<>();
        isSTA = getIntent().getBooleanExtra("isSTA",false);
        Log.e(TAG,"isSTA = "+isSTA);
        HashMap<String, String> map = App.getApp().getScanData();
        // Exactly one scanned entry gets the singular hint. Any other count, zero included, fills
        // hint_note8 with the map size, so three entries show the plural text with 3.
        if (1 == map.size()) {
            tv_hint.setText(R.string.hint_note9);
        } else {
            tv_hint.setText(getString(R.string.hint_note8, map.size()));
        }
        adapterNew = new APAddAdapter(APAddActivity.this, data);
        // A long press shows the row's ST id only when the ENABLE_LONG_PREESS setting is on.
        // isPushable turns the Add button on or off as the adapter reports whether anything can be
        // pushed.
        adapterNew.setOnCheckedListener(new OnCheckedListener() {
            @Override
            public void onLongClick(int pos) {
                if (App.getApp().getSettings0("ENABLE_LONG_PREESS")){
                    deviceInfo info = data.get(pos);
                    ToastUtils.showLong(getString(R.string.hint_device_id,info.getDeviceSTId()));
                }
            }

            @Override
            public void isPushable(boolean pushable) {
                bt_add.setEnabled(pushable);
            }
        });
        RecyclerView mRecycler = findViewById(R.id.rv_new);
        LinearLayoutManager manager = new TopLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(manager);
        mRecycler.setHasFixedSize(true);
        mRecycler.addItemDecoration(Constant.createDivider0(this));
        mRecycler.setAdapter(adapterNew);

        // The handler must exist before the thread starts, because FreshTask.run posts through
        // mHandler from its first entry.
        mHandler = new MyHandler(APAddActivity.this);
        FreshTask task = new FreshTask(map);
        task.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
         // Reattach the handler so UDP replies reach this screen again after onPause detached it.
         if (udpReq != null){
             udpReq.setHandler(mHandler);
         }
    }

    @Override
    protected void onPause() {
        // Drop any pending timeout (19) so it cannot toast and re-enable Add while paused, then
        // detach from udpReq.
        if (mHandler != null){
            mHandler.removeMessages(19);
        }
        if (udpReq != null){
            udpReq.setHandler(null);
        }
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Same exit as back: mark CenterActivity for a forced refresh, reopen it and close
            // this screen.
            App.getApp().setForceRefresh(true);
             startActivity(new Intent(APAddActivity.this, CenterActivity.class));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        App.getApp().setForceRefresh(true);
        startActivity(new Intent(APAddActivity.this, CenterActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {
         switch (v.getId()){
             case R.id.bt_add:
                 // Acts only when at least one row is checked. Add is disabled and progress shown
                 // before 31 is queued, so further taps cannot queue extra pushes.
                 if (adapterNew.getFirstChecked() >= 0){
                     bt_add.setEnabled(false);
                     showProgress(R.string.loading_dialog_text1,-1);
                     mHandler.sendEmptyMessage(31);
                 }
                 break;
             case R.id.bt_rescan:
                 // Rescan carries the same isSTA flag forward and finishes this screen rather than
                 // leaving it behind.
                 Intent intent0 = new Intent(APAddActivity.this,APScanActivity.class);
                 intent0.putExtra("isSTA",isSTA);
                 startActivity(intent0);
                 finish();
                 break;
         }
    }

    /**
     * Each selected row has its flag cleared and is registered with App as it is collected. When
     * logged in, the list goes to udpReq's addDevice, passed as both arguments. Otherwise the rows
     * are cleared and the screen exits at once.
     */
    private void pushDevice(){
        List<deviceInfo> list = new ArrayList<>();
        for (int i=0;i<data.size();i++){
            if (data.get(i).isSelected()){
                data.get(i).setSelected(false);
                list.add(data.get(i));
                App.getApp().addData(data.get(i));
            }
        }
        Log.e(TAG,"pushDevice select device number = "+list.size());

        if (App.getApp().getSettings0("isLogin")) {
            udpReq.getUdp().addDevice(list, list);
        }else {
            adapterNew.removeAll();
            bt_add.setEnabled(true);
            directly_goto();
        }
    }

    private void directly_goto(){
        hideProgress();
        App.getApp().setForceRefresh(true);
        startActivity(new Intent(APAddActivity.this,CenterActivity.class));
        finish();
    }

    /**
     * Redraws the rows; if a row is still checked, another 31 runs pushDevice again, otherwise it
     * toasts success and exits to CenterActivity.
     */
    private void pushSuccess(){
        adapterNew.notifyDataSetChanged();
        if (adapterNew.getFirstChecked() >= 0){
            mHandler.sendEmptyMessage(31);
        }else {
            ToastUtils.showShort(R.string.push_success);
            Log.e(TAG,"pushSuccess");
            bt_add.setEnabled(true);
            directly_goto();
        }
    }
    /**
     * Runs off the UI thread, so each addNewItem result reaches the adapter only through a message
     * 73 posted to mHandler.
     */
    class FreshTask extends Thread {
        HashMap<String, String> data;
        FreshTask(HashMap<String,String> data){
            this.data = data;
        }
        @Override
        public void run() {
            for (String bssid : data.keySet()){
                Message msg = new Message();
                msg.what = 73;
                msg.obj = App.getApp().addNewItem(bssid, data.get(bssid));
                mHandler.sendMessage(msg);
            }
        }
    }
    /**
     * Holds the activity weakly so queued messages do not keep it alive; once it has been
     * collected, every message is ignored.
     */
    static class MyHandler extends Handler{
        WeakReference<APAddActivity> mActivity;
        MyHandler(APAddActivity ac){
            mActivity = new WeakReference<>(ac);
        }

        @Override
        public void handleMessage(Message msg) {
            APAddActivity ac = mActivity.get();
            if (ac != null){
                int index;
                int netId;
                long errorcode;
                udpEcho tmp = null;
                // Only the low byte of what selects a case, so 0x149 (329) is handled as 73.
                switch (msg.what & 0xFF){
                    case 73:
                        ac.adapterNew.addData((deviceInfo) msg.obj);
                        break;
                    // On a timeout, hide progress and re-enable Add so the user can try again.
                    case 19:
                        ToastUtils.showShort(R.string.netTimeout);
                        ac.hideProgress();
                        ac.bt_add.setEnabled(true);
                        break;
                    case 18:
                        ToastUtils.showShort(R.string.netError);
                        break;
                    case 29:
                        try {
                            tmp = (udpEcho) msg.obj;
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // A null object, or one that failed the udpEcho cast, ends handling here.
                        if (null == tmp){
                            break;
                        }
                        // low byte: request index, second byte: net id
                        netId = tmp.getIndex().intValue();
                        // For an index value of 0x052B, index becomes 0x2B (43) and netId becomes
                        // 0x05.
                        index = netId & 0XFF;
                        netId = (netId & 0XFF00) >> 8;
                        netId = netId & 0XFF;
                        errorcode = tmp.getCode();

                        // Codes above 300 or below zero count as failures and are only logged;
                        // index 39 and index 43 get their own log lines.
                        if ((errorcode > 300) || (errorcode < 0)){
                            if (index == 39 ){
                                Log.e(TAG,"NET 创建失败!");
                            }else if (index == 43){
                                Log.e(TAG,"SESSION 创建失败!");
                            }else {
                                Log.e(TAG,"UDP ERROR( index = "+index+") code = "+tmp.getCode());
                            }
                        }else {
                            switch ((int)errorcode){
                                // Code 34 applies whatever the request index was, restarting
                                // session creation from 0.
                                case 34:
                                    // rebuild all sessions
                                    ac.invalidAllSession();
                                    ac.createSessions(0);
                                    break;
                                default:
                                    switch (index){
                                        // A successful reply to request 43 passes its session and
                                        // the decoded netId to success_session; other indexes need
                                        // nothing here.
                                        case 43:
                                            ac.success_session(tmp.getSession(),netId);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                            }
                        }
                        break;
                    case 88:
                        ac.showExitDialog();
                        break;
                    // 31 starts a push, 33 follows a finished push and may start the next one, and
                    // 32 exits straight to CenterActivity.
                    case 31:
                        ac.pushDevice();
                        break;
                    case 33:
                        ac.pushSuccess();
                        break;
                    case 32:
                        ac.directly_goto();
                        break;
                }
            }
        }
    }
}
