/*
 * Confirms that the phone is attached to a device's access point, then either opens the scanning
 * screen or, in compatibility mode, runs the UDP setup itself. In compatibility mode it posts
 * message 49 to start UDP and create a net or radio, and message 28 to check every ten seconds
 * whether the phone has moved to the router named by account. MyHandler receives the UDP echoes as
 * message 29 and routes them by the low byte of their index. A created net starts the radio, a
 * device announcement opens a session, and the first session sends the router credentials. The
 * click path and the handler share the fields and udpReq.
 */
package com.galderio.wifi.activity;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.blankj.utilcode.util.ToastUtils;
import com.espressif.iot.esptouch.util.ByteUtil;
import com.galderio.App;
import com.galderio.BaseActivity;
import com.galderio.R;
import com.galderio.utils.Constant;
import com.galderio.wifi.data.createNet;
import com.galderio.wifi.data.createSession;
import com.galderio.wifi.data.deviceInfo;
import com.galderio.wifi.data.radioStart;
import com.galderio.wifi.data.radioStop;
import com.galderio.wifi.data.udpEcho;
import com.galderio.wifi.utils.EspUtils;
import com.galderio.wifi.utils.WifiSupport;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class APNextActivity extends BaseActivity{
    private static final String TAG = APNextActivity.class.getSimpleName();

    /**
     * Both come from the launching intent: account is the router SSID that check_wifi0 waits for,
     * and password is sent with it in configSTARouter.
     */
    private String account, password;
    /**
     * SSID captured when next is pressed, so that check_wifi0 can tell when the phone has left
     * that network.
     */
    private String wifiId;
    private boolean isCompatibility;
    /**
     * Posts the scheduled steps and receives UDP echoes; created in init and used by every later
     * step.
     */
    private MyHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        setContentView(R.layout.activity_ap_next);
        init();
    }

    private void init(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.tab_confirm_status);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        findViewById(R.id.bt_next).setOnClickListener(this);

        Intent intent = getIntent();
        account = intent.getStringExtra("account");
        password = intent.getStringExtra("password");
        isCompatibility = intent.getBooleanExtra("isCompatibility", false);
        Log.e(TAG, "isCompatibility = " + isCompatibility);


        mHandler = new MyHandler(this);
        // udpReq is inherited and may be null; when present, its echoes are delivered to this
        // screen's handler.
        if(udpReq != null)
            udpReq.setHandler(mHandler);
    }

    @Override
    protected void onDestroy() {
        // Queued messages such as the delayed 28 would still run after finish; clearing them stops
        // that from happening.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_next:
                gotoNextActivity();
                break;
        }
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

    private void gotoNextActivity(){
        wifiId = getWifiId();
        // Every other step is refused until the current SSID counts as a device access point.
        if(Constant.isDeviuceInAPMode(wifiId)){
            if(!isCompatibility){
                Intent intent = new Intent(this, com.galderio.wifi.activity.APScanActivity.class);
                intent.putExtra("isSTA", false);
                startActivity(intent);
                // Pending timeout and poll messages are cancelled and the handler is detached
                // before finishing, so that later echoes don't reach this screen.
                if(mHandler != null){
                    mHandler.removeMessages(19);
                    mHandler.removeMessages(28);
                }
                if(udpReq != null)
                    udpReq.setHandler(null);
                finish();
            }else {
                // Progress is shown with -1 as its second argument, UDP starts at once, and the
                // first router check runs ten seconds later.
                showProgress(R.string.str_scan2, -1);
                mHandler.sendEmptyMessage(49);
                mHandler.sendEmptyMessageDelayed(28, 10000);
            }
        }else{
            ToastUtils.showShort(R.string.hint_change_to_ap);
        }
    }

    /**
     * Android can report the SSID wrapped in double quotes, so they are stripped for plain
     * comparison. For example, "\"Net\"" becomes Net. Returns an empty string when there is no
     * connection info.
     */
    private String getWifiId(){
        WifiSupport wifiSupport = new WifiSupport(this);
        WifiInfo wifiInfo = wifiSupport.getConnectedWifiInfo();
        String ssid = wifiInfo != null ? wifiInfo.getSSID() : null;
        if(ssid == null)
            return "";
        if(ssid.startsWith("\"") && ssid.endsWith("\""))
            ssid = ssid.substring(1, ssid.length() - 1);
        return ssid;
    }

    /**
     * True only when the unquoted SSID equals account and differs from wifiId. For example, with
     * wifiId A and account R, SSID A gives false, R gives true, and no info gives false.
     */
    private boolean check_wifi0(){
        WifiSupport wifiSupport = new WifiSupport(this);
        WifiInfo wifiInfo = wifiSupport.getConnectedWifiInfo();
        String ssid = wifiInfo != null ? wifiInfo.getSSID() : null;
        if(ssid == null){
            return false;
        }
        if(ssid.startsWith("\"") && ssid.endsWith("\""))
            ssid = ssid.substring(1, ssid.length() - 1);
        if(ssid.equals(wifiId))
            return false;
        return ssid.equals(account);
    }

    /**
     * On a match it opens the scan screen in STA mode. Otherwise it re-posts 28, so polling
     * repeats every ten seconds until it matches or the activity is destroyed.
     */
    private void check_wifi(){
        if(check_wifi0()){
            hideProgress();
            Intent intent = new Intent(this, com.galderio.wifi.activity.APScanActivity.class);
            intent.putExtra("isSTA", true);
            startActivity(intent);
            finish();
        }else{
            ToastUtils.showShort(getString(R.string.hint_change_to_normal, account));
            mHandler.sendEmptyMessageDelayed(28, 10000);
        }
    }

    /**
     * startUDP must run first. getNet() of 0 means no net exists yet, so one is requested and the
     * radio starts later in afterCreateNet. Otherwise the existing net is reused and only the
     * radio is started.
     */
    private void init_net(){
        udpReq.startUDP(mHandler);

        Log.d(TAG, "UDP 创建成功!");
        if(udpReq.getNet() == 0){
            createNet net0 = new createNet();
            net0.setNet_port(9528);
            net0.setNet_id("1");
            net0.setNet_key(App.getApp().getCurrentKeyCode());

            net0.setServer_host(udpReq.getUdp().getServer_host());
            net0.setServer_port(9527);
            net0.setServer_id(udpReq.getUdp().getServer_id());
            udpReq.createNet(net0);
        }else{
            radioStart radio = new radioStart();
            radio.setRadio_port(9529);
            radio.setRadio_key(((App)getApplication()).getCurrentKeyCode());
            udpReq.radioStart(radio);
        }
    }

    /**
     * Runs on echo 39. It stores the new net id on udpReq before starting the radio with the same
     * port and key as init_net's else branch.
     */
    private void afterCreateNet(long create_net) {
        Log.i(TAG, "NET(" +  create_net + ") 创建成功!");
        udpReq.setNet(create_net);
        radioStart radio = new radioStart();
        radio.setRadio_port(9529);
        radio.setRadio_key(((App)getApplication()).getCurrentKeyCode());
        udpReq.radioStart(radio);
    }

    /**
     * The radio is stopped first, so announcing ends once a device is found. The device is
     * registered in App's list, and that result is stored on udpReq before the session request is
     * sent.
     */
    private void createSession(String remote_id, String remote_host) {
        radioStop stop = new radioStop();
        udpReq.radioStop(stop);
        createSession session = new createSession();
        session.setRemote_id(remote_id);
        session.setRemote_host(remote_host);
        udpReq.setDeviceInfo(App.getApp().addNewItem(remote_id, remote_host));
        session.setRemote_port(9529);
        session.setRemote_key(App.getApp().getCurrentKeyCode());
        udpReq.createSession(session, 0);
    }

    /**
     * index is the high byte of the echo index, and a value outside the device list is ignored.
     * Only when the list holds exactly one device does this session become active: 51 is posted
     * and the router credentials are sent. Any exception there is printed and not rethrown.
     */
    @Override
    protected void success_session(Long session, int index) {
        Log.e(TAG, "createSessions No. " + index + " receive session = " + session);

        List<deviceInfo> di = udpReq.getDeviceInfo();
        if(index >= 0 && index < di.size()){
            Log.d(TAG, "SESSION(" + session + ") 创建成功!");
            di.get(index).setSession(session);
        }

        if(di.size() == 1){
            udpReq.setSession(session);
            mHandler.sendEmptyMessage(51);
            try {
                //发送配置命令
                udpReq.configSTARouter(account, password, udpReq.getmDeviceInfo());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static and weakly referenced, so queued messages don't keep the activity alive. Messages
     * that arrive after it is collected are dropped.
     */
    static class MyHandler extends Handler{
        WeakReference<APNextActivity> mActivity;

        MyHandler(APNextActivity activity){
            mActivity = new WeakReference<APNextActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            APNextActivity activity = mActivity.get();
            if(activity != null){
                switch (msg.what){
                    case 88:
                        activity.showExitDialog();
                        break;
                    case 18: // network error
                        activity.hideProgress();
                        ToastUtils.showShort(R.string.netError);
                        break;
                    case 19: // network timeout
                        activity.hideProgress();
                        ToastUtils.showShort(R.string.netTimeout);
                        break;
                    case 49:
                        activity.init_net();
                        break;
                    case 28:
                        activity.check_wifi();
                        break;
                    case 29: // UDP echo from the device
                        udpEcho echo = null;
                        try{
                            echo = (udpEcho) msg.obj;
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        if(echo != null){
                            // The low byte picks the echo type and the next byte the session slot.
                            // For example, index 555 (0x22B) gives sis_index 43 and session_index
                            // 2.
                            int index = echo.getIndex().intValue();
                            int sis_index = index & 0xff;
                            int session_index = (index & 0xff00) >> 8;
                            session_index &= 0xff;

                            long code = echo.getCode();
                            // A code above 300 or below 0 means failure, and the echo is dropped.
                            // Code 34 rebuilds every session from 0. Both checks run before the
                            // type dispatch.
                            if(code > 300 || code < 0)
                            {
                                if (sis_index == 43) //未成功创建了session
                                    Log.e(TAG, "SESSION 创建失败!");
                                break;
                            }else if (code == 34)
                            {
                                activity.invalidAllSession();
                                activity.createSessions(0);
                                break;
                            }

                            switch ((int)sis_index)
                            {
                                case 39: // net created
                                    activity.afterCreateNet(echo.getNet());
                                    break;
                                case 43: // session created
                                    activity.success_session(echo.getSession(), session_index);
                                    break;
                                case 41: // device announce
                                    // The payload must be JSON holding both device_id and
                                    // device_ip. Bad JSON or a missing key leaves a value null,
                                    // and then no session is created.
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
                                        activity.createSession(remote_id, remote_host);
                                    }
                                    break;
                                case 72: // router config reply
                                    // With arg1 of 0, the payload is Base64-decoded and logged as
                                    // hex; otherwise EspUtils prints it. Progress is hidden in
                                    // both cases.
                                    if(msg.arg1 == 0){
                                        String cfg_res = echo.getPayload();
                                        if (null != cfg_res) {
                                            byte[] header = Base64.decode(cfg_res.getBytes(), Base64.NO_WRAP);
                                            if (header != null) {
                                                Log.e(TAG, "配置路由的回复:" + ByteUtil.toHexString(header));
                                            }
                                        }
                                    }else{
                                        EspUtils.commonHandlerprinf(msg, TAG, "配置路由", echo.getPayload());
                                    }
                                    activity.hideProgress();
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
