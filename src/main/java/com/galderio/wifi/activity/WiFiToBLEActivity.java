/*
 * Shows the current device's id and firmware version and offers three actions through a handler
 * that udpReq feeds only while the activity is resumed. One action queries the version from the
 * device; the reply (code 29, command 46) updates deviceInfo and the label. Another requests
 * firmware info; the bundle in message 90 is compared with the stored version and may start
 * updateFirmware, while message 91 reports failure. The third runs a red, green, blue
 * "show_device" sequence driven by messages 71 and 69 and counted by controlNo.
 */
package com.galderio.wifi.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.blankj.utilcode.util.ToastUtils;
import com.espressif.iot.esptouch.util.ByteUtil;
import com.galderio.App;
import com.galderio.BaseActivity;
import com.galderio.R;
import com.galderio.wifi.data.deviceInfo;
import com.galderio.wifi.data.udpEcho;
import com.galderio.wifi.utils.EspUtils;

import java.lang.ref.WeakReference;

public class WiFiToBLEActivity extends BaseActivity {
    private static final String TAG = WiFiToBLEActivity.class.getSimpleName();
    private MyHandler mHandler;
    private TextView tv_version;
    /**
     * Step counter for sendVoiceControl: 0, 1 and 2 pick red, green and blue, and 3 means the
     * sequence is done. Only the btn_send click resets it.
     */
    private int controlNo = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_to_ble);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (udpReq != null)
            udpReq.setHandler(mHandler);
    }

    @Override
    protected void onPause() {
        if (mHandler != null)
            mHandler.removeMessages(19);
        if (udpReq != null)
            udpReq.setHandler(null);
        super.onPause();
    }

    public void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.tab_wifi_to_ble);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        TextView tv_device_id = findViewById(R.id.tv_device_id);
        tv_version = findViewById(R.id.tv_version);
        tv_device_id.setText(getString(R.string.current_id, udpReq.getDevice_id()));
        // The handler is created here in onCreate, before onResume hands it to udpReq.
        mHandler = new MyHandler(this);
        findViewById(R.id.btn_get).setOnClickListener(this);
        findViewById(R.id.btn_put).setOnClickListener(this);

        // init requires udpReq to already hold device info, because getVersion is called on it
        // without a null check.
        deviceInfo deviceInfo = udpReq.getmDeviceInfo();

        tv_version.setText(getString(R.string.current_ver, deviceInfo.getVersion()));

        findViewById(R.id.btn_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get:// 获取当前设备固件的版本号
                try {
                    showProgress(R.string.loading_dialog_text2, 6000);
                    udpReq.getFirmwareVersion(0, udpReq.getmDeviceInfo());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_put:
                try {
                    showProgress(R.string.loading_dialog_text2, -1);
                    // No progress timeout is given here; the dialog is hidden by the handler's 90
                    // or 91 case, or by an error or timeout message.
                    udpReq.getUdp().get_firmware_info(udpReq.getDevice_id());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_send:
                // Resetting the counter before posting 71 makes each click restart the sequence
                // from red.
                controlNo = 0;
                showProgress(R.string.loading_dialog_text1, 6000);
                // The first step is posted rather than called directly, so all steps run through
                // the same handler path.
                mHandler.sendEmptyMessage(71);
                break;
        }
    }

    private void sendVoiceControl() {
        // Example: a click sets controlNo to 0, and message 71 sends red and sets it to 1. Each
        // message 69 then posts another 71 after 1000 ms, which sends green (2) and then blue (3).
        // The next 71 only hides the progress. The counter advances even when the send throws, so
        // a failed colour is skipped rather than retried.
        if (controlNo == 3) {
            hideProgress();
        } else {
            String uname = udpReq.getmDeviceInfo().getUname();
            try {
                switch (controlNo) {
                    case 0:
                        udpReq.getUdp().voiceControl("show_device", uname, "red");
                        break;
                    case 1:
                        udpReq.getUdp().voiceControl("show_device", uname, "green");
                        break;
                    case 2:
                        udpReq.getUdp().voiceControl("show_device", uname, "blue");
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            controlNo++;
        }
    }

    /**
     * A null or empty string leaves everything unchanged. Otherwise the raw value is stored and
     * shown with a "v" prefix; for example, "1.2.3" is stored and displayed as "v1.2.3".
     */
    private void freshDeviceBase(String baseStr) {
        if (baseStr != null && baseStr.length() > 0) {
            deviceInfo deviceInfo = udpReq.getmDeviceInfo();
            if (deviceInfo == null) {
                Log.e(TAG, "设备状态错误:没有可同步的设备!");
                return;
            }
            String tmp = "v" + baseStr;
            deviceInfo.setVersion(baseStr);
            tv_version.setText(getString(R.string.current_ver, tmp));
        }
    }

    private void fresh_firmware_info(Bundle bundle) {
        String version = bundle.getString("version");
        String url = bundle.getString("url");
        // The upgrade goes ahead only when compareVersions(version, current) returns true;
        // otherwise a toast is shown and nothing is sent.
        if (!EspUtils.compareVersions(version, udpReq.getmDeviceInfo().getVersion())) { // 已经是最新版本，无需升级
            ToastUtils.showShort(R.string.hint_click2);
            return;
        }

        try {
            // A null or empty url cancels the upgrade with a toast; the version check above has
            // already passed.
            if (url != null && url.length() > 0) {
                showProgress(R.string.loading_dialog_text1, 6000);
                udpReq.updateFirmware(url, udpReq.getmDeviceInfo());
            } else {
                ToastUtils.showShort(R.string.invalid_link);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The home button finishes without setting a result, unlike the layout-result screen.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps only a weak reference to the activity, so no message runs against a collected activity
     * and pending messages do not keep it alive.
     */
    static class MyHandler extends Handler {
        WeakReference<WiFiToBLEActivity> mActivity;

        MyHandler(WiFiToBLEActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WiFiToBLEActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case 71:
                        activity.sendVoiceControl();
                        break;
                    case 69:
                        // Each 69 message schedules the next sequence step 1000 ms later instead
                        // of running it at once.
                        sendEmptyMessageDelayed(71, 1000);
                        break;
                    case 18:
                        activity.hideProgress();
                        // The progress dialog is always hidden, but the network-error toast
                        // appears only while the "isLogin" setting is true.
                        if (App.getApp().getSettings0("isLogin"))
                            ToastUtils.showShort(R.string.netError);
                        break;
                    case 19:
                        activity.hideProgress();
                        ToastUtils.showShort(R.string.netTimeout);
                        break;
                    case 88:
                        activity.showExitDialog();
                        break;
                    case 29:// 收到服务放过来的命令回复
                        int cmd;
                        int direction;
                        udpEcho echo = null;
                        try {
                            echo = (udpEcho) msg.obj;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        if (echo != null) {
                            // The low byte of the index is the command and the next byte is the
                            // direction; for example index 0x002E gives cmd 46 and direction 0.
                            int index = echo.getIndex().intValue();
                            cmd = index & 0xFF;
                            direction = ((index & 0xFF00) >> 8) & 0xFF;
                            long errCode = echo.getCode();
                            // Unlike the layout-result screen, every negative code and every code
                            // above 300 is dropped here, with a log entry only for command 43.
                            if (errCode > 300 || errCode < 0) { // 服务器返回错误
                                if (cmd == 43) {
                                    Log.e(TAG, "SESSION 创建失败!");
                                }
                                return;
                            } else {
                                if (errCode == 34) { // session 失效，需要重新建立
                                    activity.invalidAllSession();
                                    activity.createSessions(0);
                                } else {
                                    if (cmd == 43) { // 更新session缓存
                                        activity.success_session(echo.getSession(), direction);
                                    } else if (cmd == 45) { // transfer session 的回复
                                        String payload = echo.getPayload();
                                        if (payload != null) {
                                            byte[] cmdPayload = Base64.decode(payload.getBytes(), Base64.NO_WRAP);
                                            if (cmdPayload != null && cmdPayload.length > 0) {
                                                Log.i(TAG, "decode payload = " + ByteUtil.toHexString(cmdPayload));
                                            }
                                        } else {
                                            Log.e(TAG, "transfer session no payload.");
                                        }
                                    } else {
                                        /**
                                         * 发送控制命令的回复消息
                                         */
                                        switch (cmd) {
                                            // Progress is hidden after this reply whatever arg1
                                            // says; the decoded payload is only logged.
                                            case 48:
                                                if (msg.arg1 == 0) {
                                                    String payload = echo.getPayload();
                                                    if (payload != null) {
                                                        byte[] cmdPayload = Base64.decode(payload.getBytes(), Base64.NO_WRAP);
                                                        if (cmdPayload != null && cmdPayload.length > 0) {
                                                            Log.e(TAG, "固件升级的回复:" + ByteUtil.toHexString(cmdPayload));
                                                        }
                                                    }
                                                } else {
                                                    EspUtils.commonHandlerprinf(msg, TAG, "固件升级", echo.getPayload());
                                                }
                                                activity.hideProgress();
                                                break;
                                            case 46: // 获取固件的版本号的回复
                                                if (msg.arg1 == 0) {
                                                    String payload = echo.getPayload();
                                                    if (payload != null) {
                                                        byte[] cmdPayload = Base64.decode(payload.getBytes(), Base64.NO_WRAP);
                                                        // The payload must decode to at least 5 bytes. It is
                                                        // turned into text with the platform default charset
                                                        // and passed to freshDeviceBase; shorter payloads
                                                        // leave the displayed version unchanged.
                                                        if (cmdPayload != null && cmdPayload.length >= 5) {
                                                            String resp = new String(cmdPayload);
                                                            Log.e(TAG, "获取固件版本号的回复:" + resp);
                                                            activity.freshDeviceBase(resp);
                                                        }
                                                    }
                                                } else {
                                                    EspUtils.commonHandlerprinf(msg, TAG, "获取固件版本号", echo.getPayload());
                                                }
                                                activity.hideProgress();
                                                break;
                                            // Replies to any other command are only logged.
                                            default:
                                                Log.d(TAG, "Received index = " + cmd + ", code = " + echo.getCode());
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case 90:
                        Bundle data = msg.getData();
                        // fresh_firmware_info may show the progress dialog again to start the
                        // upgrade, but the hideProgress call right after it closes it again.
                        activity.fresh_firmware_info(data);
                        activity.hideProgress();
                        break;
                    case 91:
                        // A failure to get firmware info hides the progress and shows a failure
                        // toast; no version comparison happens.
                        activity.hideProgress();
                        ToastUtils.showShort(R.string.hint_fail_version);
                        break;
                }
            }
        }
    }
}
