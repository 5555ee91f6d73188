/*
 * Screen where the user picks the Wi-Fi network and password a device should join, then runs a UDP
 * exchange with a device whose access point the phone is connected to. A broadcast receiver feeds
 * onWifiChanged, which fills the SSID field, restores a password saved for the network's BSSID and
 * blocks 5 GHz networks. On versions where Version.isOreo() holds, the receiver is registered only
 * after the location permission and GPS checks pass. When the connected SSID passes
 * Constant.isDeviuceInAPMode, MyHandler runs a message chain: set up a net, start radio, read the
 * device id and IP, stop radio and open a session, then send the router credentials. After the
 * device acknowledges, the handler keeps trying to join the target network and opens
 * APScanActivity once the phone is on it.
 */
package com.galderio.wifi.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chaychan.viewlib.PowerfulEditText;
import com.espressif.iot.esptouch.util.ByteUtil;
import com.galderio.App;
import com.galderio.BaseActivity;
import com.galderio.R;
import com.galderio.utils.BitmapUtil;
import com.galderio.utils.Constant;
import com.galderio.utils.GPS_Presenter;
import com.galderio.wifi.data.createNet;
import com.galderio.wifi.data.createSession;
import com.galderio.wifi.data.deviceInfo;
import com.galderio.wifi.data.radioStart;
import com.galderio.wifi.data.radioStop;
import com.galderio.wifi.data.udpEcho;
import com.galderio.wifi.utils.EspUtils;
import com.galderio.wifi.utils.WifiSupport;
import com.inuker.bluetooth.library.utils.Version;

import java.lang.ref.WeakReference;
import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONException;
import org.json.JSONObject;

public class APConnectActivity extends BaseActivity {
    private static final String TAG = APConnectActivity.class.getSimpleName();
    private EditText mApSsidTV;
    private Button mConfirmBtn;
    private MyHandler mHandler;

    private WifiSupport mWifiSupport;
    private PowerfulEditText tv_psw;
    private TextView message;

    /**
     * Set by onWifiChanged from the connection frequency; while true, gotoNextActivity refuses to
     * continue.
     */
    private boolean is5GWiFi = false;


    /**
     * Tracks whether mReceiver is currently registered, so onPause and onDestroy unregister it at
     * most once; unregisterReceiver throws if the receiver is not registered.
     */
    private boolean mReceiverRegistered = false;

    private boolean isCompatibility;    //兼容模式
    /**
     * Filled only in gotoNextActivity from the form; later used for the router configuration and
     * for the SSID check in check_wifi0.
     */
    private String account;
    private String password;

    private GPS_Presenter gps_presenter;
    /**
     * Re-entry guard for the permission and GPS flow; every exit path of that flow (granted,
     * refused, dialog buttons, cancel) sets it back to false.
     */
    private boolean isOnRoute;

    /**
     * Set the first time an AP-mode SSID is seen and never cleared here, so init_net is started at
     * most once per activity instance.
     */
    private boolean isSend;
    /**
     * Set when the device's reply to the router configuration decodes successfully.
     */
    private boolean isSend1;
    /**
     * SSID of the device access point that started the exchange; check_wifi0 treats it as "not yet
     * switched".
     */
    private String lastSSID = "";
    /**
     * Both actions end in onWifiChanged, so the form always reflects the current connection; a
     * null WifiInfo clears the form.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null)
                return;

            switch (action) {
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:

                    // Uses the WifiInfo carried by the broadcast when present, otherwise asks
                    // WifiSupport for the current connection.
                    WifiInfo wifiInfo = intent.hasExtra(WifiManager.EXTRA_WIFI_INFO)
                            ? (WifiInfo) intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO)
                            : mWifiSupport.getConnectedWifiInfo();
                    onWifiChanged(wifiInfo);
                    break;
                // A location provider change carries no WifiInfo, so the current connection is
                // re-read.
                case LocationManager.PROVIDERS_CHANGED_ACTION:
                    onWifiChanged(mWifiSupport.getConnectedWifiInfo());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        setContentView(R.layout.activity_ap_connect);
        init();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Here the receiver is not registered directly; message 82 starts the location permission
        // flow, which ends in message 81 registering it. Other versions register at once.
        if (Version.isOreo()) {
            mHandler.sendEmptyMessage(82);
        } else {
            registerBroadcastReceiver();
        }
    }

    @Override
    protected void onPause() {
        // Paired with onResume, so the receiver only runs while the screen is in the foreground.
        if (mReceiverRegistered) {
            unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy");
        // Drops pending retries such as the repeating 68 and 28 messages; without this they would
        // keep rescheduling themselves after the screen closes.
        mHandler.removeCallbacksAndMessages(null);
        if (mReceiverRegistered) {
            unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }
        if (gps_presenter != null)
            gps_presenter.onDestroy();
        super.onDestroy();
    }

    private void init() {
        Toolbar tb = findViewById(R.id.toolbar);
        tb.setTitle(R.string.tab_ap_connect);
        setSupportActionBar(tb);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mWifiSupport = new WifiSupport(this);

        ImageView iv = findViewById(R.id.iv_settings);
        message = (TextView)findViewById(R.id.message);
        mApSsidTV = findViewById(R.id.ap_ssid_text);
        mApSsidTV.clearFocus();
        tv_psw = findViewById(R.id.tv_psw);
        tv_psw.clearFocus();
        mConfirmBtn = findViewById(R.id.confirm_btn);
        mConfirmBtn.setOnClickListener(this);
        iv.setOnClickListener(this);

        //动态权限申请
        mHandler = new APConnectActivity.MyHandler(this);
        // When the presenter reports that GPS is open, message 81 registers the Wi-Fi receiver.
        gps_presenter = new GPS_Presenter(this, gps_is_open -> {
            if (gps_is_open) {
                mHandler.sendEmptyMessage(81);
            } else {
                // With GPS off on these versions the screen cannot continue; both the OK button
                // and cancelling the dialog finish the activity, and touches outside the dialog
                // are ignored.
                if (Version.isOreo()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.notifyTitle)
                            .setMessage(R.string.str_exit_warning1)
                            .setPositiveButton(R.string.OK, (dialog1, which) -> finish());
                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setOnCancelListener(dialog12 -> {
                        finish();
                        dialog12.dismiss();
                    });
                    dialog.show();
                    BitmapUtil.setDialogCenter(this, dialog);
                }
            }
        });

        // Defaults to false when the launching intent lacks the extra; forwarded unchanged to
        // APNextActivity.
        isCompatibility = getIntent().getBooleanExtra("isCompatibility", false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_btn:
                gotoNextActivity();
                break;
            case R.id.iv_settings:
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                break;
        }
    }

    /**
     * Reads the SSID and password as typed at this moment and hands them to APNextActivity; on a 5
     * GHz network only a toast is shown.
     */
    private void gotoNextActivity() {
        Log.e(TAG, "gotoNextActivity");
        if (is5GWiFi) {
            ToastUtils.showLong(R.string.hint_no_5g_wifi);
        } else {
            account = mApSsidTV.getText().toString();
            password = tv_psw.getText().toString();
            Intent intent = new Intent(this, APNextActivity.class);
            intent.putExtra("isCompatibility", isCompatibility);
            intent.putExtra("account", account);
            intent.putExtra("password", password);
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }




    /**
     * Version.isPie() adds the location provider action so that toggling location also refreshes
     * the form.
     */
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        if (Version.isPie()) {
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        }
        registerReceiver(mReceiver, filter);
        mReceiverRegistered = true;
    }

    /**
     * With no connection the SSID field and its byte tag are cleared and continuing is disabled.
     */
    private void onWifiChanged(WifiInfo info) {
        if (info == null) {
            mApSsidTV.setText("");
            mApSsidTV.setTag(null);
            mConfirmBtn.setEnabled(false);
        } else {
            String ssid = "";
            if (Version.isOreo()) {
                ssid = mWifiSupport.isExist(info.getNetworkId());
                Log.e(TAG, "1.onWifiChanged ssid = " + ssid);
            } else {
                ssid = info.getSSID();
                Log.e(TAG, "2.onWifiChanged ssid = " + ssid);
            }
            // getSSID wraps readable names in quotes, e.g. "\"Home\"" becomes "Home"; a name
            // without both quotes is kept as is.
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }

            // An empty name after stripping falls back to WifiSupport.getWiFiSSID().
            if (ssid.length() <= 0)
                ssid = mWifiSupport.getWiFiSSID();
            mApSsidTV.setText(ssid);
            mApSsidTV.setTag(ByteUtil.getBytesByString(ssid));
            // The tag carries the raw SSID bytes from the WifiInfo, so later code can use the
            // exact bytes rather than the displayed text.
            byte[] ssidOriginalData = WifiSupport.getOriginalSsidBytes(info);
            mApSsidTV.setTag(ssidOriginalData);
            // The first AP-mode SSID starts the UDP setup through message 49 and is remembered in
            // lastSSID for check_wifi0.
            if (Constant.isDeviuceInAPMode(ssid) && !isSend) {
                isSend = true;
                mHandler.sendEmptyMessage(49);
                lastSSID = ssid;
            }

            // Credentials are stored per BSSID under the keys BSSID + "1" (SSID) and BSSID + "2"
            // (password); the password is restored only when a saved SSID exists for this BSSID.
            String sta_bssid = info.getBSSID();
            SPUtils sps = App.getApp().getSPUtils();
            String sta_ssid = sps.getString(sta_bssid + "1","");
            if(sta_ssid.length() > 0){
                String sta_psw = sps.getString(sta_bssid + "2","");
                tv_psw.setText(sta_psw);
                Log.e(TAG, "load ssid = " + sta_ssid +", sta_bssid = " + sta_bssid);
            }

            mConfirmBtn.setEnabled(true);
            message.setText(R.string.hint_sta_connect1);


            // Strict bounds: 5180 MHz gives is5GWiFi true, while 2437 MHz, or exactly 4900 or
            // 5900, gives false.
            int frequency = info.getFrequency();
            if (frequency > 4900 && frequency < 5900) {
                // Connected 5G wifi. Device does not support 5G
                ToastUtils.showLong(R.string.hint_no_5g_wifi);
                is5GWiFi = true;
            } else {
                is5GWiFi = false;
            }
        }
    }



    /**
     * Below Version.isMarshmallow() there is no runtime permission, so the flow jumps straight to
     * permissionSuccess.
     */
    private void request_location_rights() {
        if (!isOnRoute) {
            isOnRoute = true;
            if (Version.isMarshmallow())
                PermissionGen
                        .needPermission(this, 200,
                                new String[]{
                                        Manifest.permission.ACCESS_COARSE_LOCATION,
                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                });
            else
                permissionSuccess();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionGen dispatches the result to success_location or fail_location through their
        // request code 200 annotations.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }


    /**
     * shouldShowRequestPermissionRationale is false after "don't ask again" was chosen. On
     * Version.isPie() either permission being false counts; otherwise only the coarse location
     * result is checked.
     */
    private boolean isUserSelectNeverRequery() {
        boolean r_fine = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean r_asc = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (Version.isPie())
            return !r_fine | !r_asc;
        else
            return !r_fine;
    }


    /**
     * On Version.isMarshmallow() and later, GPS must also be on before message 81 registers the
     * receiver; otherwise a dialog offers location settings or finishing.
     */
    private void permissionSuccess() {
        if (Version.isMarshmallow()) {
            if (!GPS_Presenter.gpsIsOpen(this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.notifyTitle)
                        .setMessage(R.string.gpsNotifyMsg)
                        .setNegativeButton(R.string.str_cancel, (dialog1, which) -> {
                            isOnRoute = false;
                            finish();
                        })
                        .setPositiveButton(R.string.setting, (dialog1, which) -> {
                            Intent intent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Request code 3345 is matched in onActivityResult, which re-checks
                            // GPS when the user returns.
                            startActivityForResult(intent, 3345);
                            isOnRoute = false;
                        });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(dialog13 -> {
                    isOnRoute = false;
                    finish();
                    dialog13.dismiss();
                });
                dialog.show();
                BitmapUtil.setDialogCenter(this, dialog);
            } else {
                mHandler.sendEmptyMessage(81);
                isOnRoute = false;
            }
        } else {
            mHandler.sendEmptyMessage(81);
            isOnRoute = false;
        }
    }

    @PermissionSuccess(requestCode = 200)
    public void success_location() {
        Log.e("permission", "LOCATION permission granted success");
        permissionSuccess();
    }

    /**
     * When asking again is blocked, the user is sent to the app's details screen to grant the
     * permission by hand; otherwise the refusal simply closes the screen.
     */
    @PermissionFail(requestCode = 200)
    public void fail_location() {
        boolean b = isUserSelectNeverRequery();
        if (b) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.notifyTitle)
                    .setMessage(R.string.locationRightsMsg)
                    .setNegativeButton(R.string.str_cancel, (dialog1, which) -> {
                        isOnRoute = false;
                        finish();
                    })
                    .setPositiveButton(R.string.setting, (dialog1, which) -> {
                        Intent intent = new Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri
                                .fromParts("package", getApplicationContext().getPackageName(), null));
                        startActivity(intent);
                        isOnRoute = false;
                    });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(dialog14 -> {
                isOnRoute = false;
                finish();
                dialog14.dismiss();
            });
            dialog.show();
            BitmapUtil.setDialogCenter(this, dialog);
        } else {
            isOnRoute = false;
            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If GPS is now on, registration waits 1500 ms through message 81. If it is still off and
        // the result is not RESULT_OK, the screen closes; otherwise nothing more happens.
        if (3345 == requestCode) {
            if (GPS_Presenter.gpsIsOpen(this)) {
                mHandler.sendEmptyMessageDelayed(81, 1500);
            }else if (resultCode != RESULT_OK) {
                finish();
            }
        }
    }

    /**
     * True only when the phone has moved off the device access point onto the network the user
     * typed.
     */
    private boolean check_wifi0() {
        WifiInfo ei = new WifiSupport(this).getConnectedWifiInfo();
        String sta_ssid = ei != null ? ei.getSSID() : null;
        if (sta_ssid == null)
            return false;

        if (sta_ssid.startsWith("\"") && sta_ssid.endsWith("\"")) {
            sta_ssid = sta_ssid.substring(1, sta_ssid.length() - 1);
        }
        // For example, with lastSSID "Dev" and account "Home", a connection to "Home" passes, but
        // one to "Dev" or "Office" fails.
        return !sta_ssid.equals(lastSSID) && sta_ssid.equals(account);
    }

    /**
     * On failure it reminds the user to switch networks and checks again every 10 s until it
     * succeeds or the activity is destroyed.
     */
    private void check_wifi() {
        if (check_wifi0()) {
            hideProgress();
            Intent intent = new Intent(APConnectActivity.this, APScanActivity.class);
            intent.putExtra("isSTA", true);
            startActivity(intent);
            APConnectActivity.this.finish();
        } else {
            ToastUtils.showShort(getString(R.string.hint_change_to_normal, account));
            mHandler.sendEmptyMessageDelayed(28, 10000);
        }
    }
    /**
     * Holds the activity weakly so queued delayed messages do not keep a closed activity
     * reachable; messages arriving after it is collected are ignored.
     */
    static class MyHandler extends Handler {
        WeakReference<APConnectActivity> mActivity;

        MyHandler(APConnectActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final APConnectActivity activity = mActivity.get();
            if (activity != null) {
                // Dispatch uses only the low byte of what, so 0x0151 is handled as 0x51 = 81.
                switch (msg.what & 0x00FF) {
                    case 81:
                        activity.registerBroadcastReceiver();
                        break;
                    case 82:
                        activity.request_location_rights();
                        break;
                    case 68:
                        // Keeps retrying every 3 s until the phone joins the target network, then
                        // checks the connection after 10 s through message 28.
                        if (!activity.connectToTargetWiFi())
                            sendEmptyMessageDelayed(68, 3000);
                        else
                            sendEmptyMessageDelayed(28, 10000);
                        break;
                    case 28:
                        activity.check_wifi();
                        break;
                    case 19:
                        activity.hideProgress();
                        ToastUtils.showShort(R.string.netTimeout);
                        break;
                    case 18:
                        activity.hideProgress();
                        ToastUtils.showShort(R.string.netError);
                        break;
                    case 49:
                        activity.init_net();
                        break;
                    case 88:
                        activity.showExitDialog();
                        break;
                    case 29:
                        // msg.obj is expected to be a udpEcho; anything else is logged and the
                        // message is dropped.
                        udpEcho echo = null;
                        try {
                            echo = (udpEcho) msg.obj;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (echo != null) {
                            // The low byte of the index is the command and the next byte is the
                            // session slot, e.g. 0x012B gives command 43 for session 1.
                            int cmd = echo.getIndex().intValue();
                            int index = cmd & 0x00ff;
                            int session_index = (cmd & 0xff00) >> 8;
                            long code = echo.getCode();
                            // Codes outside 0..300 are failures and are only logged for session
                            // creation; code 34 lies inside that range and is handled before
                            // normal dispatch.
                            if (code > 300 || code < 0) {
                                if (index == 43)
                                    Log.e(TAG, "SESSION 创建失败!");
                            } else if (code == 34){
                                // Invalidates all sessions and creates them again from slot 0.
                                activity.invalidAllSession();
                                activity.createSessions(0);
                            } else {
                                switch (index) {
                                    // Net created: its id is stored and radio starts.
                                    case 39:
                                        activity.afterCreateNet(echo.getNet());
                                        break;
                                    // A session reply; the slot index from the high byte tells
                                    // success_session which device it belongs to.
                                    case 43:
                                        activity.success_session(echo.getSession(), session_index);
                                        break;
                                    // The payload is JSON naming the device; a session is opened
                                    // only when both device_id and device_ip parse, and any parse
                                    // error is printed and ignored.
                                    case 41:
                                        String payload1 = echo.getPayload();
                                        String device_id1 = null;
                                        String device_ip1 = null;
                                        if (payload1 != null && payload1.length() > 0) {
                                            JSONObject jsonObject = null;
                                            try {
                                                jsonObject = new JSONObject(payload1);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            if (jsonObject != null) {
                                                try {
                                                    device_id1 = jsonObject.getString("device_id");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    device_ip1 = jsonObject.getString("device_ip");
                                                    Log.e(TAG, "device_ip = " + device_ip1);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        if (device_id1 != null && device_ip1 != null) {
                                            activity.createSession(device_id1, device_ip1);
                                        }
                                        break;
                                    case 72:
                                        // arg1 of 0 marks a successful reply; its payload is
                                        // Base64 without line wrapping.
                                        if (msg.arg1 == 0) {
                                            String decode_msg = echo.getPayload();
                                            if (decode_msg != null) {
                                                byte[] data = Base64.decode(decode_msg.getBytes(), Base64.NO_WRAP);
                                                if (data != null) {
                                                    Log.e(TAG, "配置路由的回复:" + ByteUtil.toHexString(data));
                                                    // After the device accepts the router settings, the
                                                    // phone starts trying to join that router 3 s later.
                                                    sendEmptyMessageDelayed(68, 3000);
                                                    activity.isSend1 = true;
                                                }
                                            }
                                        } else {
                                            EspUtils.commonHandlerprinf(msg, TAG, "配置路由", echo.getPayload());
                                        }
                                        // Runs for both success and failure, so the progress
                                        // indicator always closes on a router configuration reply.
                                        activity.hideProgress();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        break;

                }
            }
        }
    }

    /**
     * Starts UDP with this handler, so every reply arrives as message 29.
     */
    private void init_net() {
        udpReq.startUDP(mHandler);
        Log.d(TAG, "UDP 创建成功!");

        long tmp_network = udpReq.getNet();
        // A net value of 0 means none exists yet: one is created (port 9528, id "1", server port
        // 9527) and radio starts after reply 39. Otherwise radio starts at once on port 9529.
        if (0 == tmp_network) {
            createNet cn = new createNet();
            cn.setNet_port(9528L);
            cn.setNet_id("1");
            cn.setNet_key(App.getApp().getCurrentKeyCode());
            cn.setServer_host(udpReq.getUdp().getServer_host());
            cn.setServer_port(9527);
            cn.setServer_id(udpReq.getUdp().getServer_id());
            udpReq.createNet(cn);
        } else {
            radioStart rs = new radioStart();
            rs.setRadio_port(9529L);
            rs.setRadio_key(((App) getApplication()).getCurrentKeyCode());
            udpReq.radioStart(rs);
        }
    }

    /**
     * Stores the new net before starting radio on port 9529, so a later init_net sees a non-zero
     * net and reuses it.
     */
    private void afterCreateNet(long net){
        Log.i(TAG, "NET(" + net + ") 创建成功!");
        udpReq.setNet(net);
        radioStart rs = new radioStart();
        rs.setRadio_port(9529L);
        rs.setRadio_key(((App) getApplication()).getCurrentKeyCode());
        udpReq.radioStart(rs);
    }

    /**
     * Registers the device through App.addNewItem before requesting a session in slot 0 on port
     * 9529, so success_session finds it in getDeviceInfo().
     */
    private void createSession(String device_id1, String device_ip1) {
        //终止RADIO后获得Session
        radioStop rs = new radioStop();
        udpReq.radioStop(rs);
        createSession cs = new createSession();
        cs.setRemote_id(device_id1);
        cs.setRemote_host(device_ip1);
        udpReq.setDeviceInfo(App.getApp().addNewItem(device_id1, device_ip1));
        cs.setRemote_port(9529L);
        cs.setRemote_key(App.getApp().getCurrentKeyCode());
        udpReq.createSession(cs, 0);
    }

    /**
     * Stores the session on the device at the given index when that index is in range. Only when
     * exactly one device is known does it become the active session and the router credentials
     * from gotoNextActivity get sent.
     */
    @Override
    protected void success_session(Long session, int index) {
        Log.e(TAG, "createSessions No. " + index + " receive session = " + session);
        List<deviceInfo> list = udpReq.getDeviceInfo();
        if (index >= 0 && index < list.size()) {
            Log.d(TAG, "SESSION(" + session + ") 创建成功!");
            list.get(index).setSession(session);
        }
        if (1 == list.size()) {
            udpReq.setSession(session);
            mHandler.sendEmptyMessage(51);
            try {
                udpReq.configSTARouter(account, password, udpReq.getmDeviceInfo());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns whether WifiSupport accepted the request; message 68 retries on false.
     */
    private boolean connectToTargetWiFi() {
        return mWifiSupport.connectToTargetWiFi(account, password);
    }
}
