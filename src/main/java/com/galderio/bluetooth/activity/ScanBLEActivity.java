/*
 * Runs a Bluetooth LE search, gathers devices whose advertised name passes the parser into the
 * app-wide pending list, then shows that list so the user can pick devices to add. onCreate builds
 * the views and one reusable search request, then calls switchLay(true), which clicks bt_scan1.
 * The click posts message 66, and MyHandler routes it to scan(true), which starts the search whose
 * callbacks update the radar, hints and button. When the search stops or is cancelled,
 * gotoListActivity switches to the add page if any device was found. isScanning and isFirst are
 * shared by the callbacks, the buttons and freeResource, and they decide both the button label and
 * whether a search may start.
 */
package com.galderio.bluetooth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.galderio.App;
import com.galderio.BaseActivity;
import com.galderio.OnCheckedListener;
import com.galderio.R;
import com.galderio.activity.CenterActivity;
import com.galderio.bluetooth.adapter.ScanBLEAdapter;
import com.galderio.bluetooth.data.DeviceModel;
import com.galderio.bluetooth.utils.RssiUtil;
import com.galderio.bluetooth.utils.ScannerServiceParser;
import com.galderio.bluetooth.utils.TopLayoutManager;
import com.galderio.utils.BitmapUtil;
import com.galderio.utils.Constant;
import com.galderio.utils.GPS_Presenter;
import com.galderio.widget.RadarView;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class ScanBLEActivity extends BaseActivity {

    private final static String TAG = ScanBLEActivity.class.getSimpleName();
    private Toolbar toolbar;
    /**
     * Set true only inside onSearchStarted and cleared by the stop, cancel and freeResource paths,
     * so it reflects the library's reported state rather than whether search() has been called.
     */
    private boolean isScanning;
    /**
     * Stays true until a search has actually started; the stop paths use it to choose between the
     * first-scan label and the rescan label on bt_scan1.
     */
    private boolean isFirst;
    private TextView tv_hint,tv_hint2,tv_hint3;
    private Button bt_rescan,bt_add, bt_scan1;
    private GPS_Presenter gps_presenter;
    private BluetoothClient mClient;
    private SearchRequest request;
    private RelativeLayout rl_scan, rl_add;
    private RadarView rv_scanning;
    /**
     * Points at the list held by App, so devices added through App.getApp().addDevice and cleared
     * through clearAddDevicesList are read here for counts and the adapter.
     */
    private ArrayList<DeviceModel> AddDevicesList;
    private MyHandler myHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_ble);
        mClient = new BluetoothClient(this);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.tab_scanning);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        AddDevicesList = App.getApp().getAddDevicesList();

        bt_rescan = findViewById(R.id.bt_rescan);
        bt_add = findViewById(R.id.bt_add);

        rl_scan = findViewById(R.id.rl_scan);
        rl_add = findViewById(R.id.rl_add);
        rv_scanning = findViewById(R.id.rv_scanning);
        tv_hint = findViewById(R.id.tv_hint);
        tv_hint2 = findViewById(R.id.tv_hint2);
        tv_hint3 = findViewById(R.id.tv_hint3);
        bt_scan1 = findViewById(R.id.bt_scan1);
        tv_hint2.setVisibility(View.INVISIBLE);
        tv_hint3.setVisibility(View.INVISIBLE);
        isScanning = false;
        isFirst = true;

        bt_rescan.setOnClickListener(this);
        bt_add.setOnClickListener(this);
        bt_scan1.setOnClickListener(this);

        myHandler = new MyHandler(this);
        request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(6000, 2)
                .build();

        // A false result shows a dialog that can't be closed by touching outside it; both OK and
        // cancelling it exit the whole app rather than just this screen.
        gps_presenter = new GPS_Presenter(this, result -> {
            if (!result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ScanBLEActivity.this);
                builder.setTitle(R.string.notifyTitle)
                        .setMessage(R.string.str_exit_warning1)
                        .setPositiveButton(R.string.OK, (dialog, which) -> App.getApp().exit());
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(dialog1 -> {
                    App.getApp().exit();
                    dialog1.dismiss();
                });
                dialog.show();
                BitmapUtil.setDialogCenter(ScanBLEActivity.this, dialog);
            }
        });
        // Clicks bt_scan1 through switchLay, so a scan starts as soon as the screen opens, because
        // isScanning is still false here.
        switchLay(true);
    }

    @Override
    protected void onDestroy() {
        if (gps_presenter != null) {
            gps_presenter.onDestroy();
        }
        // Drops queued 66/67/30 messages so none reaches scan or showDeviceNumber after the views
        // are gone.
        myHandler.removeCallbacksAndMessages(null);
        // Stops any running search so its callbacks don't go on touching this activity's views.
        mClient.stopSearch();
        super.onDestroy();
    }

    private void switchLay(boolean bPage1) {
        if (bPage1) {
            toolbar.setTitle(R.string.tab_scanning);
            rl_scan.setVisibility(View.VISIBLE);
            rl_add.setVisibility(View.INVISIBLE);
            // performClick runs onClick synchronously, which clears the pending list and posts
            // message 66 when no scan is running.
            bt_scan1.performClick();

        } else {
            toolbar.setTitle(R.string.str_add_ble);
            rl_scan.setVisibility(View.INVISIBLE);
            rl_add.setVisibility(View.VISIBLE);

            int count = AddDevicesList.size();

            tv_hint.setVisibility(View.VISIBLE);
            // A count of 0 leaves the hint text unchanged; gotoListActivity only comes here when
            // the list is non-empty. Example: with 3 devices, hint_note8 is formatted with 3.
            if(count == 1){
                tv_hint.setText(R.string.hint_note9);
            }
            if(count > 1){
                tv_hint.setText(getString(R.string.hint_note8, count));
            }

            // A new adapter is built on every visit to the add page, so list changes made since
            // the last visit show up.
            ScanBLEAdapter adapter = new ScanBLEAdapter(ScanBLEActivity.this, AddDevicesList);
            adapter.setOnCheckedListener(new OnCheckedListener() {
                @Override
                public void isPushable(boolean result) {
                    // The adapter decides when the add button is usable; it starts disabled
                    // further down until the adapter reports true.
                    bt_add.setEnabled(result);
                }

                @Override
                public void onLongClick(int position) {
                    // Showing the device ST id on long press happens only when the
                    // ENABLE_LONG_PREESS setting is on.
                    if(App.getApp().getSettings0("ENABLE_LONG_PREESS")){
                        DeviceModel model = AddDevicesList.get(position);
                        ToastUtils.showLong(ScanBLEActivity.this.getString(R.string.hint_device_id,model.getDeviceSTId()));
                    }
                }
            });

            RecyclerView rv_new = findViewById(R.id.rv_new);
            rv_new.setLayoutManager(new TopLayoutManager(this, RecyclerView.VERTICAL, false));
            rv_new.setHasFixedSize(true);
            // The guard stops each return to the add page from stacking another divider on the
            // same RecyclerView.
            if (rv_new.getItemDecorationCount() == 0) {
                rv_new.addItemDecoration(Constant.createDivider0(this));
            }
            rv_new.setAdapter(adapter);

            bt_rescan.setEnabled(true);
            bt_add.setEnabled(false);
        }

    }

    /**
     * Scan start and stop and the count refresh are posted as messages: 66 starts, 67 stops and 30
     * updates the found-device count. Any other code is ignored, and so is every message once the
     * activity has been collected.
     */
    static class MyHandler extends Handler {

        //持有弱引用HandlerActivity,GC回收时会被回收掉.
        WeakReference<ScanBLEActivity> mActivty;

        MyHandler(ScanBLEActivity activity) {
            this.mActivty = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ScanBLEActivity theActivity = mActivty.get();
            if (theActivity != null) {
                switch (msg.what) {
                    case 66:
                        theActivity.scan(true);
                        break;
                    case 67:
                        theActivity.scan(false);
                        break;
                    case 30:
                        theActivity.showDeviceNumber();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void scan(boolean bTurnOn){
        if(bTurnOn){
            // With Bluetooth off, only a toast is shown and isScanning stays false, so the user
            // can tap again.
            if (!mClient.isBluetoothOpened()) {
                ToastUtils.showShort(R.string.hint_note7);
            } else {
                // Prevents a second search from being issued while the library reports one in
                // progress.
                if (!isScanning) {
                    Log.e(TAG, "search");
                    mClient.search(request, new SearchResponse() {
                        @Override
                        public void onSearchStarted() {
                            Log.e(TAG, "onSearchStarted");
                            isScanning = true;
                            // Once a search has started, every later stop labels the button as
                            // rescan.
                            isFirst = false;
                            tv_hint2.setVisibility(View.VISIBLE);
                            tv_hint2.setText(R.string.str_scan2);
                            tv_hint2.setTextColor(getResources().getColor(R.color.gray_translucent));
                            tv_hint3.setVisibility(View.INVISIBLE);
                            bt_scan1.setText(R.string.str_stop);
                            rv_scanning.startScan();
                        }

                        @Override
                        public void onDeviceFounded(SearchResult device) {

                            // A null result means the device was rejected; the name is taken from
                            // the decoded scan record or the device name as isValidDevice chooses.
                            String name = ScannerServiceParser.isValidDevice(
                                    ScannerServiceParser.decodeDeviceName(device.scanRecord), device.getName());

                            if(name != null && name.length() >= 13){
                                Log.e(TAG,String.format("Device name %s, deistance %f meters, signal degree %d",name, RssiUtil.getDistance(device.rssi), RssiUtil.getRssiDegree(device.rssi)));
                                StringBuilder deviceSTId = new StringBuilder(name);
                                // The name must be at least 13 characters with hex digits at
                                // 9..12; a shorter name is skipped and a non-hex slice throws
                                // NumberFormatException here. Example: "XYZ12345601A0" gives
                                // deviceSTId "XYZ00005601A0", type_code 0x01A0 = 416, and the
                                // parts "1234" and "56".
                                deviceSTId.replace(3,7,"0000");
                                int type_code = Integer.parseInt(name.substring(9,13),16);
                                App.getApp().addDevice(type_code, deviceSTId.toString(), name.substring(3,7), name.substring(7,9));
                                // The count refresh is posted through the handler instead of being
                                // called directly from the search callback.
                                myHandler.sendEmptyMessage(30);
                            }
                        }

                        @Override
                        public void onSearchStopped() {
                            Log.e(TAG, "onSearchStopped");
                            isScanning = false;
                            tv_hint2.setVisibility(View.INVISIBLE);
                            if(isFirst){
                                bt_scan1.setText(R.string.str_scan1);
                            }
                            else{
                                bt_scan1.setText(R.string.str_rescan);
                            }
                            rv_scanning.stopScan();
                            // A normal end of the search moves to the add page when devices were
                            // found, or otherwise shows the scan-complete hints on the scan page.
                            gotoListActivity();
                        }

                        @Override
                        public void onSearchCanceled() {
                            Log.e(TAG, "onSearchCanceled");
                            isScanning = false;
                            tv_hint2.setVisibility(View.INVISIBLE);
                            if(isFirst){
                                bt_scan1.setText(R.string.str_scan1);
                            }
                            else{
                                bt_scan1.setText(R.string.str_rescan);
                            }
                            rv_scanning.stopScan();
                            // Cancellation gets the same reset and result handling as a normal
                            // stop.
                            gotoListActivity();
                        }
                    });
                }
            }
        }
        else{
            if (isScanning) {
                // Only asks the library to stop; the UI reset is left to the search callbacks.
                mClient.stopSearch();
            }
        }
    }

    private void gotoListActivity() {
        // Any found device switches to the add page; with none, the scan page stays with
        // completion text in tv_hint2 and the result text in tv_hint3.
        if(AddDevicesList.size() > 0){
            switchLay(false);
        }
        else{
            tv_hint2.setText(R.string.scan_complete);
            tv_hint2.setTextColor(getResources().getColor(R.color.white));
            tv_hint2.setVisibility(View.VISIBLE);
            tv_hint3.setText(R.string.scan_result);
            tv_hint3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the scan UI and state itself before stopping the search, because the screen is about
     * to close. It does nothing when no scan is running.
     */
    private void freeResource(){
        if(isScanning){
            //取消扫描
            Log.e(TAG, "stopSearch");
            isScanning = false;
            tv_hint2.setVisibility(View.INVISIBLE);
            if(isFirst){
                bt_scan1.setText(R.string.str_scan1);
            }
            else{
                bt_scan1.setText(R.string.str_rescan);
            }
            rv_scanning.stopScan();
            mClient.stopSearch();
        }
    }

    @Override
    public void onBackPressed() {
        // Stops a running scan before the default back handling closes the screen.
        freeResource();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow stops any scan and finishes; other menu items go straight to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            freeResource();
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean isBluetoothControlWindow(){
        // Answers the BaseActivity hook with true for this screen.
        return true;
    }

    private void showDeviceNumber(){
        int count = AddDevicesList.size();
        // An empty list hides the counter. One device uses the singular text, and more use a
        // formatted text; for example, 4 devices give hint_note5 formatted with 4.
        if(count <= 0){
            tv_hint3.setVisibility(View.INVISIBLE);
        }
        else{
            tv_hint3.setVisibility(View.VISIBLE);
            if(count == 1){
                tv_hint3.setText(R.string.hint_note6);
            }
            if(count > 1){
                tv_hint3.setText(getString(R.string.hint_note5, count));
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_scan1:
                // Acts as a toggle: starting first clears the pending list so the count begins at
                // zero, and tapping during a scan posts a stop.
                if(!isScanning){
                    App.getApp().clearAddDevicesList();
                    myHandler.sendEmptyMessage(66);
                }
                else {
                    myHandler.sendEmptyMessage(67);
                }
                break;
            case R.id.bt_rescan:
                // switchLay(true) already clicks bt_scan1, which posts 66. removeMessages(66)
                // drops that queued start so that only the single 66 sent next starts a scan.
                switchLay(true);
                App.getApp().clearAddDevicesList();
                myHandler.removeMessages(66);
                myHandler.sendEmptyMessage(66);
                break;
            case R.id.bt_add:
                // With an empty list the tap does nothing and the screen stays open.
                if(AddDevicesList.size() > 0) {
                    Iterator<DeviceModel> iterator = AddDevicesList.iterator();
                    // Removing through the iterator lets selected models leave the list while it
                    // is being walked; unselected ones stay in the pending list.
                    while (iterator.hasNext()) {
                        DeviceModel model = iterator.next();
                        if (model.getIsSelected()) {
                            App.getApp().addNewDeviceModel(model);
                            iterator.remove();
                        }
                    }
                    freeResource();
                    // Sets App's force-refresh flag before CenterActivity is opened, and this
                    // screen then finishes.
                    App.getApp().setForceRefresh(true);
                    Intent intent = new Intent(this, CenterActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }
}
