/*
 * Runs a timed scan for devices that announce themselves over UDP, then moves to APAddActivity,
 * passing on the isSTA flag it received. Each onResume attaches the handler to udpReq and clicks
 * the scan button. The click starts the radio through message 50 and schedules message 51 six
 * seconds later; a second click stops at once. Announced devices go into App's shared scan map,
 * and the on-screen count is refreshed at most about every 500 ms. Message 51 stops the radio and
 * navigates on.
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

import com.galderio.App;
import com.galderio.BaseActivity;
import com.galderio.R;
import com.galderio.widget.RadarView;
import com.galderio.wifi.data.radioStart;
import com.galderio.wifi.data.radioStop;
import com.galderio.wifi.data.udpEcho;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class APScanActivity extends BaseActivity {
    private static final String TAG = APScanActivity.class.getSimpleName();

    private MyHandler mHandler;
    private boolean isScanning;
    private boolean isSTA;
    /**
     * App-wide map from device id to host. It is cleared on each new scan, so the count covers
     * only this scan.
     */
    private HashMap<String, String> data;
    private Button bt_scan;
    private RadarView rv_scanning;
    private TextView tv_hint2, tv_hint3;

    /**
     * Time of the last count refresh, used by addNewItem to throttle updates.
     */
    private long lastTimeStamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_ap);
        init();
    }

    private void init(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.tab_scanning1);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        findViewById(R.id.bt_scan).setOnClickListener(this);
        bt_scan = (Button) findViewById(R.id.bt_scan);
        rv_scanning = (RadarView) findViewById(R.id.rv_scanning);
        tv_hint2 = (TextView) findViewById(R.id.tv_hint2);
        tv_hint3 = (TextView) findViewById(R.id.tv_hint3);
        tv_hint2.setVisibility(View.INVISIBLE);
        tv_hint3.setVisibility(View.INVISIBLE);


        mHandler = new MyHandler(this);
        data = App.getApp().getScanData();
        isScanning = false;
        isSTA = getIntent().getBooleanExtra("isSTA", false);
        Log.e(TAG, "isSTA = " + isSTA);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_scan:
                radio_control();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(udpReq != null)
            udpReq.setHandler(mHandler);
        // Posting defers the click until the button is attached. Because onPause resets
        // isScanning, every resume starts a fresh scan.
        bt_scan.post(() -> {
            bt_scan.performClick();
        });
    }

    @Override
    protected void onPause() {
        // Stops the radio and clears isScanning. Removing 51 keeps a paused screen from
        // navigating, and detaching the handler stops echoes from arriving here.
        hideRefreshAnimation();
        if(mHandler != null){
            mHandler.removeMessages(51);
            mHandler.removeMessages(19);
        }
        if(udpReq != null)
            udpReq.setHandler(null);

        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * When idle, it clears old results, starts now and stops after 6000 ms. When scanning, a
     * pending start is dropped and the stop is sent immediately.
     */
    private void radio_control(){
        if(!isScanning){
            data.clear();//重新扫描
            isScanning = true;
            mHandler.sendEmptyMessage(50);

            mHandler.sendEmptyMessageDelayed(51, 6000);
        }else{
            mHandler.removeMessages(50);
            mHandler.sendEmptyMessage(51);
        }
    }

    private void gotoNextActivity(){
        Log.e(TAG, "gotoNextActivity");
        // Finishing here means Back doesn't return to the scan screen.
        Intent intent = new Intent(this, com.galderio.wifi.activity.APAddActivity.class);
        intent.putExtra("isSTA", isSTA);
        startActivity(intent);
        finish();
    }

    /**
     * Resets the hints, turns the button into stop and starts the radar. It then starts the radio
     * on its port with the current key and stamps the time, so the first count refresh waits 500
     * ms.
     */
    private void start_radio() {
        tv_hint2.setVisibility(View.VISIBLE);
        tv_hint2.setText(R.string.str_scan2);
        tv_hint2.setTextColor(getResources().getColor(R.color.gray_translucent));
        tv_hint3.setVisibility(View.INVISIBLE);
        bt_scan.setText(R.string.str_stop);
        rv_scanning.startScan();
        radioStart radio = new radioStart();
        radio.setRadio_port(9529);
        radio.setRadio_key(App.getApp().getCurrentKeyCode());
        udpReq.radioStart(radio);
        lastTimeStamp = System.currentTimeMillis();
    }

    /**
     * Shared by message 51 and onPause. It clears isScanning before stopping, so the next click
     * starts a new scan.
     */
    private void hideRefreshAnimation(){
        isScanning = false;
        rv_scanning.stopScan();
        radioStop stop = new radioStop();
        udpReq.radioStop(stop);
    }

    /**
     * Zero devices hides the hint. One uses the singular text, and more than one formats the
     * count, e.g. 3 into hint_note5.
     */
    private void showDeviceNumber(){
        int number = data.size();
        if(number > 0){
            if (!tv_hint3.isShown()) {
                tv_hint3.setVisibility(View.VISIBLE);
            }
            if(number == 1){
                tv_hint3.setText(R.string.hint_note6);
            }

            if(number > 1) {
                tv_hint3.setText(getString(R.string.hint_note5, number));
            }
        }else{
            tv_hint3.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * put replaces an existing id, so repeat announcements don't raise the count. A refresh is
     * sent only when more than 500 ms have passed since the last one: with the last stamp at t, an
     * item at t+300 only updates the map, while one at t+600 refreshes.
     */
    public void addNewItem(String name, String host){
        data.put(name, host);
        long current = System.currentTimeMillis();
        if(current - lastTimeStamp > 500){
            mHandler.sendEmptyMessage(30);
            lastTimeStamp = current;
        }
    }

    static class MyHandler extends Handler{
        WeakReference<APScanActivity> mActivity;
        MyHandler(APScanActivity activity){
            mActivity = new WeakReference<APScanActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            APScanActivity activity = mActivity.get();
            if(activity != null){
                // Only the low byte picks the case. For example, what 286 (0x11E) is handled as
                // 30.
                int what = msg.what & 0xff;
                switch (what){
                    case 30: // show device count
                        Log.e(TAG, "1.MSG_SHOW_INFO");
                        activity.showDeviceNumber();
                        break;
                    case 88:
                        activity.showExitDialog();
                        break;
                    case 50: // start radio
                        activity.start_radio();
                        break;
                    case 51: // stop radio
                        Log.e(TAG, "MSG_STOP_RADIO");
                        activity.hideRefreshAnimation();
                        activity.gotoNextActivity();
                        break;
                    case 29: // UDP echo from the device
                        udpEcho echo = null;
                        try{
                            echo = (udpEcho) msg.obj;
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        if(echo != null){
                            // Same split as in APNextActivity: the low byte is the echo type and
                            // the next byte is the session slot.
                            int index = echo.getIndex().intValue();
                            int sis_index = index & 0xff;
                            int session_index = (index & 0xff00) >> 8;
                            session_index &= 0xff;

                            long code = echo.getCode();
                            // A code outside 0 to 300 is logged and dropped. Code 34 rebuilds
                            // every session from 0 before any type dispatch.
                            if(code > 300 || code < 0)
                            {
                                if (sis_index == 43) //未成功创建了session
                                    Log.e(TAG, "SESSION 创建失败!");
                                else
                                {
                                    Log.e(TAG, "UDP ERROR( index = " + sis_index + ") code = " + echo.getCode());
                                }
                                break;
                            }else if (code == 34)
                            {
                                activity.invalidAllSession();
                                activity.createSessions(0);
                                break;
                            }

                            switch ((int)sis_index)
                            {
                                case 43: // session created
                                    activity.success_session(echo.getSession(), session_index);
                                    break;
                                // Here an announcement only records the device; it needs both
                                // device_id and device_ip in valid JSON.
                                case 41: // device announce
                                    String jstr = echo.getPayload();
                                    String remote_id = null;
                                    String remote_host = null;
                                    JSONObject jsobj = null;
                                    if(jstr != null && jstr.length() > 0)
                                    {
                                        try {
                                            jsobj = new JSONObject(jstr);
                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                        }
                                        if(jsobj != null)
                                        {
                                            try {
                                                remote_id = jsobj.getString("device_id");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                remote_host = jsobj.getString("device_ip");
                                                Log.e(TAG, "device_ip = " + remote_host);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    if(remote_id != null && remote_host != null){
                                        activity.addNewItem(remote_id, remote_host);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                }
            }
        }
    }
}
