/*
 * Offers two ways to add a device. The Bluetooth option opens BLEModeActivity straight away. The
 * Wi-Fi option first requires the phone to be on Wi-Fi. If udpReq reports no net yet (getNet() is
 * 0), a progress dialog is shown and message 49 is posted to MyHandler, which runs init_net to
 * start UDP and send a createNet request; the reply comes back as message 29, and a successful net
 * creation is stored through afterCreateNet. Net success, timeout (19), error (18) and message 21
 * all end in gotoAccountActivity, which opens WifiPreviewActivity.
 */
package com.galderio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.blankj.utilcode.util.ToastUtils;
import com.galderio.App;
import com.galderio.BaseActivity;
import com.galderio.R;
import com.galderio.bluetooth.activity.BLEModeActivity;
import com.galderio.wifi.activity.WifiPreviewActivity;
import com.galderio.wifi.data.createNet;
import com.galderio.wifi.data.udpEcho;
import com.galderio.wifi.utils.WifiSupport;

import java.lang.ref.WeakReference;

public class AddPreviewActivity extends BaseActivity {
    private final static String TAG = AddPreviewActivity.class.getSimpleName();

    /**
     * Created in init; it is both the reply target handed to udpReq and the queue this screen
     * posts its own message 49 to.
     */
    private MyHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        setContentView(R.layout.activity_add_preview);
        // --- Initialize ---
        init();
    }

    /**
     * Must run before onResume, because onResume hands mHandler to udpReq. Registering this
     * activity as the click listener routes taps on both option views to onClick.
     */
    public void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.tab_add_device);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        findViewById(R.id.tv_ble_type).setOnClickListener(this);
        findViewById(R.id.tv_wifi_type).setOnClickListener(this);

        mHandler = new MyHandler(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        findViewById(R.id.tv_ble_type).setSelected(false);
        findViewById(R.id.tv_wifi_type).setSelected(false);
        // Replies from udpReq reach this screen only while it is in the foreground; onPause
        // detaches the handler again.
        if (udpReq != null)
            udpReq.setHandler(mHandler);
    }
    @Override
    protected void onPause() {
        // Drops a queued timeout message 19 so it cannot show a toast or navigate after the screen
        // has left the foreground.
        if(mHandler!=null)
            mHandler.removeMessages(19);
        if (udpReq != null)
            udpReq.setHandler(null);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int view_id = v.getId();
        switch (view_id) {
            case R.id.tv_ble_type:
                v.setSelected(true);
                findViewById(R.id.tv_wifi_type).setSelected(false);
                Intent intent = new Intent(this, BLEModeActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_wifi_type:
                findViewById(R.id.tv_ble_type).setSelected(false);
                v.setSelected(true);
                // 1 means the device is on Wi-Fi
                if (1 != WifiSupport.getNetWorkState(this)) {
                    ToastUtils.showShort(R.string.hint_no_wifi1);
                    break;
                }
                // A net value of 0 means none has been created yet. Posting 49 instead of calling
                // init_net directly defers the UDP setup to a later pass of the message loop,
                // after the progress dialog has been requested.
                if (0x00 == udpReq.getNet()) {
                    showProgress(R.string.str_scan2, -1);
                    mHandler.sendEmptyMessage(49);
                } else {
                    gotoAccountActivity();
                }
                break;
        }
    }

    /**
     * Starts UDP with mHandler as the reply target. It then either requests a new net, whose
     * result is handled in message 29 under index 39, or, when a net already exists, continues
     * straight to the Wi-Fi preview.
     */
    private void init_net() {
        udpReq.startUDP(mHandler);
        Log.d(TAG, "UDP 创建成功!");
        if (0x00 == udpReq.getNet()) {
            createNet createNet = new createNet();
            createNet.setNet_port(9528L);
            // The net id is a fixed 20-character prefix followed by the phone's MAC with colons
            // removed, so a MAC of AA:BB:CC:DD:EE:FF gives the prefix plus AABBCCDDEEFF, 32
            // characters in total.
            createNet.setNet_id("01010000000000000000" + WifiSupport.getMacAddress(this).replace(":", ""));
            createNet.setNet_key(App.getApp().getCurrentKeyCode());
            createNet.setServer_host(udpReq.getUdp().getServer_host());
            createNet.setServer_port(9527);
            createNet.setServer_id(udpReq.getUdp().getServer_id());
            udpReq.createNet(createNet);
        } else
            gotoAccountActivity();
    }

    /**
     * Storing the id makes getNet() non-zero, so later Wi-Fi taps skip creation and go straight to
     * the preview.
     */
    private void afterCreateNet(long net) {
        Log.i(TAG, "NET(" + net + ") 创建成功!");
        udpReq.setNet(net);
        gotoAccountActivity();
    }

    /**
     * The 50 ms delay runs on the calling thread's looper, which is the main thread for every
     * caller here. Progress is hidden first so the dialog from onClick does not outlive the
     * navigation.
     */
    private void gotoAccountActivity() {
        new Handler().postDelayed(() -> {
            hideProgress();
            Intent intent = new Intent(this, WifiPreviewActivity.class);
            intent.putExtra("isSTA", true);
            intent.putExtra("isCompatibility", false);
            startActivity(intent);
        }, 50);
    }

    @Override
    protected void onDestroy() {
        mHandler.removeMessages(19);
        super.onDestroy();
    }

    /**
     * Static with a weak reference so queued messages do not keep a finished activity alive; once
     * it is collected, messages are dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<AddPreviewActivity> mActivity;

        MyHandler(AddPreviewActivity addPreviewActivity) {
            mActivity = new WeakReference<>(addPreviewActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            AddPreviewActivity activity = mActivity.get();
            if (activity == null)
                return;
            switch (msg.what) {
                // Timeout: after the toast the flow still continues to the Wi-Fi preview rather
                // than staying here.
                case 19:
                    activity.hideProgress();
                    ToastUtils.showShort(R.string.netTimeout);
                    Log.e(TAG, "6.gotoAccountActivity");
                    activity.gotoAccountActivity();
                    break;
                case 18:
                    activity.hideProgress();
                    // The error toast appears only when the stored isLogin setting is true; the
                    // preview opens either way.
                    if (App.getApp().getSettings0("isLogin"))
                        ToastUtils.showShort(R.string.netError);
                    Log.e(TAG, "5.gotoAccountActivity");
                    activity.gotoAccountActivity();
                    break;
                case 88:
                    activity.showExitDialog();
                    break;
                case 49:
                    activity.init_net();
                    break;
                case 29:
                    udpEcho echo = null;
                    int index;
                    long code;
                    int session_index = 0xff;
                    try {
                        // A payload that is not a udpEcho leaves echo null, and the message is
                        // then ignored.
                        echo = (udpEcho) msg.obj;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (echo != null) {
                        // The index packs the request type in its low byte and a session slot in
                        // the next byte; an index of 0x022B (555) gives index 43 and session_index
                        // 2.
                        index = echo.getIndex().intValue() & 0xff;
                        session_index = ((echo.getIndex().intValue() & 0xff00) >> 8) & 0xff;
                        code = echo.getCode();
                        // Codes above 300 or below 0 count as failures: progress is hidden, the
                        // failure is logged by request type, and nothing further happens. A code
                        // of exactly 300 still counts as success.
                        if (code > 300 || code < 0) {
                            activity.hideProgress();
                            if (index == 39)
                                Log.e(TAG, "NET 创建失败!");
                            else if (index == 43)
                                Log.e(TAG, "SESSION 创建失败!");
                            else
                                Log.e(TAG, "UDP ERROR( index = " + index + ") code = " + echo.getCode());
                            break;
                        }
                        // Code 34 is checked before the request type, so it triggers
                        // invalidAllSession and createSessions(0) whatever the index.
                        if (code == 34) {
                            activity.invalidAllSession();
                            activity.createSessions(0);
                        } else if (index == 39) {
                            activity.afterCreateNet(echo.getNet());
                        } else if (index == 43) {
                            activity.success_session(echo.getSession(), session_index);
                        }
                    }
                    break;
                case 21:
                    Log.e(TAG, "4.gotoAccountActivity");
                    activity.gotoAccountActivity();
                    break;
            }
        }
    }
}
