/*
 * Runs the control screen for one Wi‑Fi light device. Tab views swap reused fragments into
 * R.id.content_frame, a toolbar switch turns the device on and off, and a camera button leads to
 * LightCollectActivity. onCreate asks udpReq for the firmware version, and the MyHandler reply
 * chain then stores it, requests a full status dump parsed by freshDeviceStatus, and queries stale
 * modes one at a time through freshModeStatus until stored and computed checksums match. State
 * sits in the deviceInfo from udpReq.getmDeviceInfo(), where the current-mode value keeps the mode
 * in its low five bits and marks "off" with 0x80. A FileServer started in onStart and stopped in
 * onStop serves a file whose path arrives through FileReceiver.
 */
package com.galderio.wifi.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ToastUtils;
import com.espressif.iot.esptouch.util.ByteUtil;
import com.galderio.App;
import com.galderio.BaseActivity;
import com.galderio.R;
import com.galderio.activity.CenterActivity;
import com.galderio.bluetooth.utils.Bytes2Hex;
import com.galderio.utils.BitmapUtil;
import com.galderio.utils.Constant;
import com.galderio.widget.SwitchButton;
import com.galderio.wifi.data.ModeStatus;
import com.galderio.wifi.data.SchemaDatas;
import com.galderio.wifi.data.WiFiStatus;
import com.galderio.wifi.data.counterDownInfo;
import com.galderio.wifi.data.deviceInfo;
import com.galderio.wifi.data.timerInfo;
import com.galderio.wifi.data.udpEcho;
import com.galderio.wifi.fragment.CustomFragment;
import com.galderio.wifi.fragment.LightShowsFragment;
import com.galderio.wifi.fragment.MusicFragment;
import com.galderio.wifi.fragment.SettingFragment;
import com.galderio.wifi.fragment.TimerFragment;
import com.galderio.wifi.utils.EspUtils;
import com.galderio.wifi.utils.FileServer;
import com.galderio.wifi.utils.OnStartListener;
import com.galderio.wifi.utils.WifiSupport;
import com.inuker.bluetooth.library.utils.Version;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

public class treeMainActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG=treeMainActivity.class.getSimpleName();
    private Toolbar toolbar;
    private SwitchButton switchButton;
    private ImageButton btn_camera;
    /**
     * Tab views; their ids are the keys of mFragmentSparseArray and the values held in selectedId.
     */
    private TextView light_tab, custom_tab,music_tab, timer_tab, setting_tab;
    private Button alphaBtn;
    private LightShowsFragment mLightShowsFragment;
    private CustomFragment mCustomFragment;
    private SettingFragment mSettingFragment;
    /**
     * Maps each tab view id to the fragment shown for it. An entry exists only for tabs that
     * init_view leaves visible, because initFragments applies the same deviceType and
     * ENABLE_WIFI_CUSTOM conditions.
     */
    private SparseArray<Fragment> mFragmentSparseArray;
    /**
     * -1 until the first setSelected call. setSelected uses -1 to recognise the initial selection,
     * so no fragment is flagged visible for it.
     */
    private int selectedId=-1;
    /**
     * Copy of the device's current-mode value, flag bits included, taken on entering the custom
     * tab and read back through getBackup_mode.
     */
    private int backup_mode=0;
    /**
     * Read once from udpReq in onCreate. Value 1 enables the custom and music tabs in both
     * init_view and initFragments.
     */
    private int deviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG,"onCreate");
        setContentView(R.layout.activity_tree_main);
        // Must be set before init_view and initFragments, because both choose which tabs exist
        // from it.
        deviceType=udpReq.getDeviceType();
        // Order matters here. init_listener needs the views found by init_view, and initFragments
        // ends in setSelected, which touches those views and the switch.
        init_view();
        init_listener();
        initFragments();
        // Creates the FileServer and registers FileReceiver. onStart only rebuilds them when
        // onStop has dropped them.
        init_downloader();
        isPause=false;
        // MyHandler keeps only a WeakReference to this activity, so messages still queued after
        // the screen is gone are dropped instead of touching it.
        mHandler=new MyHandler(this);

        toolbar.setTitle(udpReq.getDevice_name());
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null){
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Replies from udpReq arrive on mHandler from here on. onPause detaches it and onResume
        // attaches it again.
        udpReq.setHandler(mHandler);

        try {
//            1.发送查询版本号的请求(异步)
            Log.d(TAG, "onCreate showProgress()");
            // This dialog is closed further down the chain: by queryAllStatus for old or unknown
            // firmware, by the status and mode parsers, or by the error and failure paths in
            // MyHandler.
            showProgress(R.string.loading_dialog_text2, -1);
            // Starts the sync chain. The reply comes back as message 29 with command index 46,
            // whose case stores the version and continues with queryAllStatus.
            udpReq.getFirmwareVersion(0, udpReq.getmDeviceInfo());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try{
            // onStop nulls mFileServer, so after a stop and restart this rebuilds the server and
            // re-registers FileReceiver before starting.
            if(mFileServer==null){
                init_downloader();
            }
            // An IOException from start() is only logged; the screen stays usable without the file
            // server.
            mFileServer.start();
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        // Teardown pairs with onStart and runs before super.onStop(). Both fields are nulled so a
        // later onStart recreates them and a repeated stop does not unregister twice.
        if(mFileServer!=null) {
            mFileServer.stop();
            mFileServer = null;
        }
        if(myReceiver!=null){
            Log.e("traceUpdate","onStop unregisterReceiver myReceiver");
            unregisterReceiver(myReceiver);
            myReceiver=null;
        }
        super.onStop();
    }

    /**
     * Created by init_downloader, started in onStart, stopped and dropped in onStop. FileReceiver
     * hands it the path of the file to serve.
     */
    private FileServer mFileServer;
    private void init_downloader(){
        // The listener reports the server's start and error as a download.firmware.file.action
        // broadcast, with the extra "update" set to 1317 or -1 respectively.
        mFileServer=new FileServer(new OnStartListener(){
            @Override
            public void onStart() {
                Intent mIntent=new Intent("download.firmware.file.action");
                mIntent.putExtra("update", 1317);
                treeMainActivity.this.sendBroadcast(mIntent);
            }

            @Override
            public void onErr() {
                Intent mIntent=new Intent("download.firmware.file.action");
                mIntent.putExtra("update",-1);
                treeMainActivity.this.sendBroadcast(mIntent);
            }
        });
        // Registered with RECEIVER_NOT_EXPORTED, so only broadcasts sent from within this app
        // reach it.
        myReceiver=new FileReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("update.firmware.file.action");
        // Only update.firmware.file.action is delivered. FileReceiver checks the action again
        // before reading filePath.
        registerReceiver(myReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    public String getDeviceSTId(){
        return udpReq.getDevice_id();
    }

    /**
     * Re-installs the toolbar as the support action bar after changing its title, as onCreate
     * does.
     */
    public void setActivityTitle(String title){
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
    }

    private void init_view() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        light_tab = (TextView) findViewById(R.id.light_tab);
        custom_tab = (TextView) findViewById(R.id.custom_tab);
        music_tab= (TextView) findViewById(R.id.music_tab);
        // Only deviceType 1 offers the custom and music tabs. initFragments adds their fragments
        // under the same test.
        if(1!=deviceType){
            custom_tab.setVisibility(View.GONE);
            music_tab.setVisibility(View.GONE);
        }
        timer_tab = (TextView) findViewById(R.id.timer_tab);
        setting_tab = (TextView) findViewById(R.id.setting_tab);
        alphaBtn=(Button)findViewById(R.id.alphaBtn);
        btn_camera = (ImageButton) findViewById(R.id.btn_camera);
        switchButton = (SwitchButton) findViewById(R.id.switchButton);
        // The activity itself receives switch changes. freshSwitchButton detaches this listener
        // while it writes device state into the switch.
        switchButton.setOnCheckedChangeListener(this);
        // The custom tab is also hidden when the ENABLE_WIFI_CUSTOM setting is off, matching the
        // condition initFragments uses before adding CustomFragment.
        if(!App.getApp().getSettings0("ENABLE_WIFI_CUSTOM")){
            custom_tab.setVisibility(View.GONE);
        }
    }

    /**
     * Hides with INVISIBLE, which keeps the button's space in the layout. setSelected hides it
     * with GONE whenever a tab other than custom is selected.
     */
    public void showCameraBtn(boolean isShow){
        if(isShow){
            btn_camera.setVisibility(View.VISIBLE);
        }else{
            btn_camera.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Changed by the switch only when ENABLE_SCREEN_SWITCH is on: true after switching off, false
     * after switching on. onCreate starts it at false.
     */
    private boolean isPause;
    public boolean isPause(){ return isPause;}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            	// The toolbar home button follows the same rules as onBackPressed. It leaves at
            	// once from a setting page that allows exit; otherwise, with
            	// ENABLE_BACK_TO_LIGHT_SHOWS on, it first cancels the custom page's delete mode,
            	// then returns to the light tab, and finishes only from the light tab.
            	if(mSettingFragment.isVisibleToUser()&&mSettingFragment.isUserExitEnable()){
            		finish();
            		return true;
            	}else{
	                if(App.getApp().getSettings1("ENABLE_BACK_TO_LIGHT_SHOWS")){
	                    if(selectedId!=R.id.light_tab){
	                        // Inside the custom tab, a pending delete selection is cancelled
	                        // first, so it takes one more press to reach the light tab.
	                        if(selectedId==R.id.custom_tab&& mCustomFragment.isShowDelete()){
	                            mCustomFragment.cancleDelete();
	                        }else{
	                            setSelected(R.id.light_tab);
	                        }
	                        return true;
	                    }
	                }
	                finish();
            	}
                
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
    	if(mSettingFragment.isVisibleToUser()&&mSettingFragment.isUserExitEnable()){
    		finish();
    	}else{
	        // Example: on the timer tab with ENABLE_BACK_TO_LIGHT_SHOWS on, the first back press
	        // switches to the light tab and the second one finishes. With the setting off, back
	        // finishes from any tab.
	        if(App.getApp().getSettings1("ENABLE_BACK_TO_LIGHT_SHOWS")){
	            if(selectedId!=R.id.light_tab){
	                if(selectedId==R.id.custom_tab&& mCustomFragment.isShowDelete()){
	                    mCustomFragment.cancleDelete();
	                }else{
	                    setSelected(R.id.light_tab);
	                }
	                return;
	            }
	        }
	        finish();
    	}
        
    }

    private void init_listener() {
        // Passing this as a click listener compiles only because BaseActivity supplies
        // View.OnClickListener. Every tab and the camera button end up in the onClick override
        // below.
        light_tab.setOnClickListener(this);
        custom_tab.setOnClickListener(this);
        music_tab.setOnClickListener(this);
        timer_tab.setOnClickListener(this);
        setting_tab.setOnClickListener(this);
        btn_camera.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-attaches the handler that onPause detached, so device replies and mesh messages reach
        // this screen only while it is in the foreground.
        if(udpReq!=null){
            udpReq.setHandler(mHandler);
        }
        App.getApp().setMeshHandler(mHandler);
    }

    @Override
    protected void onPause() {
        Log.e(TAG,"onPause");
        // Detaches both sources before super.onPause(), pairing with onResume.
        App.getApp().setMeshHandler(null);
        if(mHandler!=null){
            // Drops a pending message 19, which MyHandler treats as a network time-out, so it
            // cannot toast or close the dialog while the screen is paused.
            mHandler.removeMessages(19);
        }
        if(udpReq!=null){
            udpReq.setHandler(null);
        }
        super.onPause();
    }

    public void gotoCurrentMode(int index){
        Log.e(TAG,"gotoCurrentMode mode = "+index);
        deviceInfo mDeviceInfo=udpReq.getmDeviceInfo();
        ModeStatus[] mModeStatus= mDeviceInfo.getmModeStatus();
        // An index past the known modes falls back to mode 0. Example: with 10 modes, index 12
        // becomes 0.
        if(index>=mModeStatus.length){
            index=0;
        }
        // The bare index is stored before sending, so freshSwitchButton below reads it. Without
        // the 0x80 flag, the switch then shows "on".
        mDeviceInfo.setCurrentMode(index);
        String device_version= udpReq.getmDeviceInfo().getVersion();
        Log.e(TAG,"gotoCurrentMode version = "+device_version);
        // When the version is known and compareVersions("0.2.13", version) returns false, mode and
        // colors go out together in treeSetModeColor. A null version or a true result sends
        // treeSetMode with no colors.
        if(device_version!=null&&!EspUtils.compareVersions("0.2.13", device_version)) {
            udpReq.treeSetModeColor(index, mModeStatus[index].getSpeed(), mModeStatus[index].getBrightness(),
                    mModeStatus[index].getOther(), mModeStatus[index].getColors().size(),
                    mModeStatus[index].getColors(), udpReq.getmDeviceInfo());
        }else{
            udpReq.treeSetMode(index, mModeStatus[index].getSpeed(), mModeStatus[index].getBrightness(), mModeStatus[index].getOther(), 0, true);
        }
        freshSwitchButton();
    }

    private void freshColor(int deviceIndex){
        // deviceIndex comes from bits 8..15 of the reply index. An index past udpReq's device list
        // is ignored.
        if(deviceIndex>=udpReq.getDeviceInfo().size()){
            return;
        }
        deviceInfo mDeviceInfo= udpReq.getmDeviceInfo(deviceIndex);
        int currentMode= mDeviceInfo.getCurrentMode();
        // Strips the off flag and any other high bits, keeping the low five. Example: 0x83 gives
        // mode 3, and a result past the mode array falls back to 0.
        currentMode=currentMode&0x1F;
        ModeStatus[] mModeStatus= mDeviceInfo.getmModeStatus();
        if(currentMode>=mModeStatus.length){
            currentMode=0;
        }
        // Sends all stored colors of that mode. This runs after a successful reply to command 56,
        // so base settings and colors reach the device in two steps.
        udpReq.treeSetColor(currentMode, mModeStatus[currentMode].getColors().size(), mModeStatus[currentMode].getColors(), mDeviceInfo);
    }

    private void initFragments() {
        mFragmentSparseArray = new SparseArray<>();
        // Each fragment is created once and reused on every tab switch; replace() in setSelected
        // only changes which one is attached.
        mLightShowsFragment = LightShowsFragment.newInstance(getString(R.string.tab_light));
        mFragmentSparseArray.append(R.id.light_tab, mLightShowsFragment);
        mCustomFragment = CustomFragment.newInstance(getString(R.string.tab_custom));
        // Only deviceType 1 gets music, and custom only when ENABLE_WIFI_CUSTOM is also on. This
        // mirrors the tab hiding in init_view, so every visible tab has a fragment.
        if(1==deviceType){
            if(App.getApp().getSettings0("ENABLE_WIFI_CUSTOM")){
                mFragmentSparseArray.append(R.id.custom_tab, mCustomFragment);
            }
            mFragmentSparseArray.append(R.id.music_tab,  MusicFragment.newInstance(getString(R.string.tab_music)));
        }
        mFragmentSparseArray.append(R.id.timer_tab, TimerFragment.newInstance(getString(R.string.tab_timer)));
        mSettingFragment = SettingFragment.newInstance(getString(R.string.tab_setting));
        mFragmentSparseArray.append(R.id.setting_tab, mSettingFragment);
        // The first selection runs while selectedId is -1, so setSelected attaches the light
        // fragment without calling setVisibleToUser(true) on it.
        setSelected(R.id.light_tab);
    }

    public int getBackup_mode() {
        return backup_mode;
    }

     private void setSelected(int id) {
        // Re-selecting the current tab does nothing, so the fragment is not replaced again.
        if (selectedId == id) {
            return;
        }

        // While SettingFragment.isOnUpdate is set, the setting tab cannot be left; a toast is
        // shown and the selection stays.
        if (selectedId == R.id.setting_tab && SettingFragment.isOnUpdate) {
            ToastUtils.showShort(R.string.note_wifi_download1);
            return;
        }

        // The timer and custom tabs need a known version for which compareVersions("0.2.13",
        // version) returns false. Otherwise the switch is refused with a toast.
        if(id==R.id.timer_tab){
            String device_version= udpReq.getmDeviceInfo().getVersion();
            if(device_version==null|| EspUtils.compareVersions("0.2.13", device_version)) {
                ToastUtils.showLong(R.string.str_err_time);
                return;
            }
        }
        if(id==R.id.custom_tab){
            String device_version= udpReq.getmDeviceInfo().getVersion();
            if(device_version==null|| EspUtils.compareVersions("0.2.13", device_version)) {
                ToastUtils.showLong(R.string.str_err_time);
                return;
            }
            // Saved before the custom page can change the device mode. The saved value keeps flag
            // bits such as 0x80.
            backup_mode= udpReq.getmDeviceInfo().getCurrentMode();
            Log.e(TAG,"set backup_mode = "+backup_mode);
        }
        // Custom and setting tabs also refuse to open when the device is not ONLINE_LAN and
        // WifiSupport.isInNotSameLAN reports its IP as outside the phone's LAN.
        if(id==R.id.custom_tab||id==R.id.setting_tab) {
            WiFiStatus mWiFiStatus= udpReq.getmDeviceInfo().getStatus();
            if (WiFiStatus.ONLINE_LAN!=mWiFiStatus && WifiSupport.isInNotSameLAN(udpReq.getmDeviceInfo().getIp())) {
                ToastUtils.showLong(R.string.custom_net_request);
                return;
            }
        }
        
        
        // Uses the no-argument registerReceiver and unregisterReceiver inherited from
        // BaseActivity. The setting tab runs with that receiver unregistered and every other tab
        // with it registered.
        if(id==R.id.setting_tab){
            unregisterReceiver();
        }else{
            registerReceiver();
        }
        
        
        // Clears all five highlights, then marks only the target, so exactly one tab looks
        // selected.
        light_tab.setSelected(false);
        custom_tab.setSelected(false);
        music_tab.setSelected(false);
        timer_tab.setSelected(false);
        setting_tab.setSelected(false);

        switch (id) {
            case R.id.light_tab:
                light_tab.setSelected(true);
                break;
            case R.id.custom_tab:
                custom_tab.setSelected(true);
                break;
            case R.id.music_tab:
                music_tab.setSelected(true);
                break;
            case R.id.timer_tab:
                timer_tab.setSelected(true);
                break;
            case R.id.setting_tab:
                setting_tab.setSelected(true);
                break;
        }

        // The power switch is hidden on the custom tab. Any other tab shows it again and sets the
        // camera button to GONE.
        if(id==R.id.custom_tab){
               switchButton.setVisibility(View.GONE);
          } else{
                switchButton.setVisibility(View.VISIBLE);
                btn_camera.setVisibility(View.GONE);
        }
        // Visibility flags are handed over in pairs: the fragment being left is marked hidden and
        // the one being entered visible. On the first selection (selectedId -1) nothing is marked
        // visible.
        if(selectedId==R.id.custom_tab){
            mCustomFragment.setVisibleToUser(false);
        }else if(id==R.id.custom_tab&&selectedId!=-1){
            mCustomFragment.setVisibleToUser(true);
        }
        if(selectedId==R.id.setting_tab){
            mSettingFragment.setVisibleToUser(false);
        }else if(id==R.id.setting_tab&&selectedId!=-1){
            mSettingFragment.setVisibleToUser(true);
        }
        if(selectedId==R.id.light_tab){
            mLightShowsFragment.setVisibleToUser(false);
        }else if(id==R.id.light_tab&&selectedId!=-1){
            mLightShowsFragment.setVisibleToUser(true);
        }

        // Every refusal above returns before this point, so a blocked switch leaves selectedId and
        // the attached fragment unchanged.
        selectedId=id;

        // The key was checked against the visible tabs at setup, so get(id) finds a fragment for
        // any tab that can be clicked.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, mFragmentSparseArray.get(id))
                .commit();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // With ENABLE_SCREEN_SWITCH on, switching off sets isPause and shows alphaBtn, and
        // switching on hides it again. With the setting off, neither changes.
        if(App.getApp().getSettings0("ENABLE_SCREEN_SWITCH")){
            if (isChecked) {
                isPause=false;
                alphaBtn.setVisibility(View.GONE);
            } else {
                isPause=true;
                alphaBtn.setVisibility(View.VISIBLE);
            }
        }

        // This dialog is closed by the reply case for command 55, labelled as the device switch,
        // or by the error and time-out cases in MyHandler.
        showProgress(R.string.loading_dialog_text1, 6000);
        deviceInfo mDeviceInfo= udpReq.getmDeviceInfo();
        int currentMode= mDeviceInfo.getCurrentMode();
        // Mode value encoding: "on" keeps only the low five bits and "off" sets 0x80. Example:
        // mode 3 stored as 0x03 becomes 0x83 when switched off and 0x03 again when switched on.
        if(isChecked){
            currentMode=currentMode&0x1F;
        }else{
            currentMode=currentMode|0x80;
        }
        // Stored before the request is sent, so freshSwitchButton and later mode requests see the
        // new state without waiting for the reply.
        mDeviceInfo.setCurrentMode(currentMode);
        udpReq.treeSetSwitch(isChecked?1:0, udpReq.getmDeviceInfo());
    }

    /**
     * Stores the firmware version the device reported on the current device. An empty or null
     * string leaves it unchanged.
     */
    private void freshDeviceBase(String baseStr) {
        if (baseStr != null && baseStr.length() > 0) {
            deviceInfo deviceInfo = udpReq.getmDeviceInfo();
            // An empty device list is only logged, leaving the version unset, which later version
            // checks treat like old firmware.
            if (deviceInfo == null) {
                Log.e(TAG, "设备状态错误:没有可同步的设备!");
                return;
            }
            deviceInfo.setVersion(baseStr);
        }
    }

    private void queryAllStatus(){
        String device_version= udpReq.getmDeviceInfo().getVersion();
        // A null version or a true compareVersions("0.2.13", version) ends the sync here and only
        // hides the progress dialog.
        if(device_version==null|| EspUtils.compareVersions("0.2.13", device_version)) {
            hideProgress();
            return;
        }

        try {
            // The phone's local hour, minute and second go with the query. The reply returns as
            // command 53 and is parsed by freshDeviceStatus.
            Calendar now=Calendar.getInstance();
            int hour=now.get(Calendar.HOUR_OF_DAY);
            int mins=now.get(Calendar.MINUTE);
            int sec=now.get(Calendar.SECOND);
            udpReq.treeQueryAllStatus(hour,mins,sec, udpReq.getmDeviceInfo());
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void dummyDeviceSession(int deviceIndex){
        Log.i("traceColor","dummyDeviceSession deviceIndex = "+deviceIndex);
        // deviceIndex comes from bits 8..15 of the reply index. An index past the device list is
        // logged and ignored, and the screen stays open.
        if(deviceIndex>=udpReq.getDeviceInfo().size()){
            Log.e("traceColor","dummyDeviceSession  udpReq.getDeviceInfo().size() = "+udpReq.getDeviceInfo().size());
            return;
        }
        deviceInfo mDeviceInfo= udpReq.getmDeviceInfo(deviceIndex);
        // Writes 0L as the device's session and then closes this screen. This is reached from the
        // reply case for command 44.
        mDeviceInfo.setSession(0L);
        finish();
    }

    /**
     * Public wrapper around hideProgress. The MyHandler cases close the dialog either through it
     * or through hideProgress directly.
     */
    public void closeProgress(){
        Log.d(TAG,"closeProgress hideProgress()");
        hideProgress();
    }

    /**
     * Posts message 87, whose case calls closeProgress, so the dialog closes after delayMillis on
     * the handler's thread.
     */
    public void closeProgressDelay(long delayMillis){
        Log.d(TAG,"closeProgress hideProgress()");
        mHandler.sendEmptyMessageDelayed(87, delayMillis);
    }

    public MyHandler getmHandler(){ return mHandler;}
    private MyHandler mHandler;
    /**
     * Dispatches messages from udpReq and from App's mesh handler slot by msg.what. Message 29
     * carries a udpEcho whose index packs a command number in bits 0..7 and a device or timer
     * number in bits 8..15.
     */
    public static class MyHandler extends Handler {
        WeakReference<treeMainActivity> mActivity;

        MyHandler(treeMainActivity activity) {
            mActivity = new WeakReference<treeMainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity has been garbage collected are dropped.
            final treeMainActivity theActivity = mActivity.get();
            if (theActivity != null) {
                switch (msg.what) {
                    case 29: {
                        udpEcho mEcho=null;
                        try {
                            // A msg.obj that is not a udpEcho throws ClassCastException here. It
                            // is logged, mEcho stays null, and the message is ignored.
                            mEcho = (udpEcho) msg.obj;
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        if (mEcho != null) {
                            // Example: index 0x0238 gives command 0x38 (56) and device 2.
                            int index = mEcho.getIndex().intValue();
                            int mIndex1=index&0xFF;
                            int deviceIndex=(index>>8)&0XFF;
                            long errCode = mEcho.getCode();
                            // Codes 0 to 300 count as success. A negative code or one above 300
                            // goes to the error branch at the end of this case.
                            if (errCode <= 300&&errCode>=0) {//成功
                                // Code 34 invalidates every session and restarts creation from
                                // device 0. No command-specific handling runs for that message.
                                if(errCode==34){//需要重新申请session
                                    theActivity.invalidAllSession();
                                    theActivity.createSessions(0);
                                    return;
                                }
                                String desc="index="+mIndex1;
                                switch (mIndex1){
                                    case 43:
                                        desc="创建session";
                                        // The reply to command 43 passes the returned session and
                                        // device number to success_session.
                                        theActivity.success_session(mEcho.getSession(),deviceIndex);
                                        break;
                                    case 48:
                                        desc="固件升级";
                                        // In this case and those below, msg.arg1 == 0 means a
                                        // payload to decode. Any other value is only logged
                                        // through commonHandlerprinf.
                                        if(msg.arg1==0){
                                            String payload = mEcho.getPayload();
                                            if (payload != null) {
                                                // Payloads are Base64 without line wrapping. The
                                                // decoded bytes are only logged, and the setting
                                                // page refreshes its information only while it is
                                                // showing.
                                                byte[] data = Base64.decode(payload.getBytes(), Base64.NO_WRAP);
                                                if (data != null && data.length > 0) {
                                                    Log.e(TAG,desc+"的回复:"+ByteUtil.toHexString(data) );
                                                    if(theActivity.mSettingFragment.isVisibleToUser()){
                                                        theActivity.mSettingFragment.freshInformation1();
                                                    }

                                                }
                                            }
                                        }else{
                                            EspUtils.commonHandlerprinf(msg,TAG,desc,mEcho.getPayload());
                                        }
                                        break;
                                    case 44:
                                        desc="销毁session";
                                        if(msg.arg1==0){
                                            String payload = mEcho.getPayload();
                                            if (payload != null) {
                                                byte[] data= Base64.decode(payload.getBytes(),  Base64.NO_WRAP);
                                                if (data!=null&&data.length > 0) {
                                                    Log.d(TAG,desc+"的回复:"+ByteUtil.toHexString(data) );
                                                    // A non-empty reply resets the session and closes
                                                    // this screen. An empty one is ignored.
                                                    theActivity.dummyDeviceSession(deviceIndex);
                                                }
                                            }
                                        }else{
                                            EspUtils.commonHandlerprinf(msg,TAG,desc,mEcho.getPayload());
                                        }
                                        // The dialog is hidden on both arg1 branches of command
                                        // 44.
                                        theActivity.hideProgress();
                                        break;
                                    // Command 45 is only logged. It changes no state and leaves
                                    // the progress dialog as it is.
                                    case 45: {
                                        String payload = mEcho.getPayload();
                                        if (payload != null) {
                                            byte[] data = Base64.decode(payload.getBytes(), Base64.NO_WRAP);
                                            Log.d(TAG, "decode payload = " + ByteUtil.toHexString(data));
                                        } else {
                                            Log.i(TAG, "transfer session no payload.");
                                        }
                                    }
                                        break;
                                    case 46:
                                        desc="获取固件版本号";
                                        if(msg.arg1==0){
                                            Log.e(TAG,"MSG_GET_VERSION 0");
                                            String payload = mEcho.getPayload();
                                            if (payload != null) {
                                                Log.e(TAG,"MSG_GET_VERSION 2");
                                                byte[] data = Base64.decode(payload.getBytes(), Base64.NO_WRAP);
                                                // Five or more decoded bytes are taken as the
                                                // version text, built as a String with the default
                                                // charset. A shorter reply is logged in hex and ends
                                                // at closeProgress below.
                                                if (data != null && data.length >= 5) {
                                                    Log.e(TAG,"MSG_GET_VERSION 4");
                                                    String version = new String(data);
                                                    Log.e(TAG,desc+"的回复:"+version );
                                                    // Stores the version, updates the setting page if it
                                                    // is visible, then continues with queryAllStatus.
                                                    // The return skips closeProgress, so the dialog
                                                    // stays up for the status query.
                                                    theActivity.freshDeviceBase(version);
                                                    if(theActivity.mSettingFragment.isVisibleToUser()){
                                                        Log.e(TAG,"MSG_GET_VERSION 6");
                                                        theActivity.mSettingFragment.fresh_version_show(version);
                                                    }else{
                                                        Log.e(TAG,"MSG_GET_VERSION 7");
                                                    }
                                                    theActivity.queryAllStatus();
                                                    return;
                                                }else{
                                                    if(data==null){
                                                        Log.e(TAG,"MSG_GET_VERSION 5");
                                                    }else{
                                                        Log.e(TAG,"MSG_GET_VERSION length = "+data.length);
                                                        Log.e(TAG,"MSG_GET_VERSION: "+ Bytes2Hex.Bytes2HexString(data));
                                                    }
                                                }
                                            }else{
                                                Log.e(TAG,"MSG_GET_VERSION 3");
                                            }
                                        }else{
                                            Log.e(TAG,"MSG_GET_VERSION 1");
                                            EspUtils.commonHandlerprinf(msg,TAG,desc,mEcho.getPayload());
                                        }
                                        // Every failed, empty or short version reply ends here and
                                        // closes the dialog without storing a version, so the
                                        // status query is never sent.
                                        theActivity.closeProgress();
                                        break;
                                    case 53:
                                        desc="获取固件版本号";
                                        if(msg.arg1==0){
                                            String payload = mEcho.getPayload();
                                            if (payload != null) {
                                                byte[] data = Base64.decode(payload.getBytes(), Base64.NO_WRAP);
                                                // The status parser either closes the dialog itself
                                                // or leaves it open while a mode query for the
                                                // current mode is pending. The return skips the
                                                // close below.
                                                theActivity.freshDeviceStatus(data);
                                                return;
                                            }
                                        }else{
                                            EspUtils.commonHandlerprinf(msg,TAG,desc,mEcho.getPayload());
                                        }
                                        theActivity.closeProgress();
                                        break;
                                    case 54:
                                        desc="获取WiFi设备单个模式状态";
                                        if(msg.arg1==0){
                                            String payload = mEcho.getPayload();
                                            if (payload != null) {
                                                byte[] data = Base64.decode(payload.getBytes(), Base64.NO_WRAP);
                                                // freshModeStatus closes the dialog only when the
                                                // reply is for the current mode. Replies for other
                                                // modes leave the dialog as it is.
                                                theActivity.freshModeStatus(data);
                                                return;
                                            }
                                        }else{
                                            EspUtils.commonHandlerprinf(msg,TAG,desc,mEcho.getPayload());
                                        }
                                        theActivity.closeProgress();
                                        break;
                                    case 55:
                                        desc = "WiFi设备开关";
                                        if(msg.arg1==0){
                                            String payload = mEcho.getPayload();
                                            if (payload != null) {
                                                byte[] data = Base64.decode(payload.getBytes(), Base64.NO_WRAP);
                                                if (data != null && data.length > 0) {
                                                    Log.d(TAG, desc + "的回复:" + ByteUtil.toHexString(data));
                                                }
                                            }
                                        }else{
                                            EspUtils.commonHandlerprinf(msg,TAG,desc,mEcho.getPayload());
                                        }
                                        theActivity.closeProgress();
                                        break;
                                    case 56:
                                        desc = "WiFi设备模式基本参数设置";
                                        if(msg.arg1==0){
                                            String payload = mEcho.getPayload();
                                            if (payload != null) {
                                                byte[] data = Base64.decode(payload.getBytes(), Base64.NO_WRAP);
                                                if (data != null && data.length > 0) {
                                                    Log.d(TAG, desc + "的回复:" + ByteUtil.toHexString(data));
                                                }
                                            }
                                            // After a successful reply to command 56, labelled as
                                            // the mode base settings, freshColor sends that
                                            // device's colors for its current mode.
                                            theActivity.freshColor(deviceIndex);
                                        }else{
                                            EspUtils.commonHandlerprinf(msg,TAG,desc,mEcho.getPayload());
                                        }
                                        // Commands 56, 57 and 58 call hideProgress directly, while
                                        // the others use closeProgress, which wraps the same call.
                                        theActivity.hideProgress();
                                        break;
                                    case 57:
                                        desc = "WiFi设备模式颜色设置";
                                        if(msg.arg1==0){
                                            String payload = mEcho.getPayload();
                                            if (payload != null) {
                                                byte[] data = Base64.decode(payload.getBytes(), Base64.NO_WRAP);
                                                if (data != null && data.length > 0) {
                                                    Log.d(TAG, desc + "的回复:" + ByteUtil.toHexString(data));
                                                }
                                            }
                                        }else{
                                            EspUtils.commonHandlerprinf(msg,TAG,desc,mEcho.getPayload());
                                        }
                                        theActivity.hideProgress();
                                        break;
                                    case 58:
                                        desc = "WiFi设备模式&颜色设置";
                                        if(msg.arg1==0){
                                            String payload = mEcho.getPayload();
                                            if (payload != null) {
                                                byte[] data = Base64.decode(payload.getBytes(), Base64.NO_WRAP);
                                                if (data != null && data.length > 0) {
                                                    Log.d(TAG, desc + "的回复:" + ByteUtil.toHexString(data));
                                                }
                                            }
                                        }else{
                                            EspUtils.commonHandlerprinf(msg,TAG,desc,mEcho.getPayload());
                                        }
                                        theActivity.hideProgress();
                                        break;
                                    case 63:
                                        desc = "倒计时设置";
                                        if(msg.arg1==0){
                                            String payload = mEcho.getPayload();
                                            if (payload != null) {
                                                byte[] data = Base64.decode(payload.getBytes(), Base64.NO_WRAP);
                                                if (data != null && data.length > 0) {
                                                    Log.e(TAG, desc + "的回复:" + ByteUtil.toHexString(data));
                                                }
                                            }

                                        }else{
                                            EspUtils.commonHandlerprinf(msg,TAG,desc,mEcho.getPayload());
                                        }
                                        theActivity.closeProgress();
                                        break;
                                    case 64:
                                        desc = "定时";
                                        if(msg.arg1==0){
                                            // Bits 8..15 hold the timer number. Only 0 to 4 match
                                            // the five timerInfo slots that freshDeviceStatus
                                            // fills.
                                            int timerIndex=(index&0XFF00)>>8;
                                            if(timerIndex<5) {
                                                String payload = mEcho.getPayload();
                                                if (payload != null) {
                                                    byte[] data = Base64.decode(payload.getBytes(), Base64.NO_WRAP);
                                                    if (data != null && data.length > 0) {
                                                        Log.e(TAG, "定时时间" + timerIndex+"的回复:" + ByteUtil.toHexString(data));
                                                    }
                                                }
                                            }else{
                                                Log.e(TAG, "错误的定时器序号:" + timerIndex);
                                            }
                                        }else{
                                            EspUtils.commonHandlerprinf(msg,TAG,desc,mEcho.getPayload());
                                        }
                                        theActivity.closeProgress();
                                        break;
                                    case 65:
                                        desc = "音乐功能开关设置";
                                        if(msg.arg1==0){
                                            String payload = mEcho.getPayload();
                                            if(payload!=null){
                                                byte[] data = Base64.decode(payload.getBytes(),  Base64.NO_WRAP);
                                                if (data!=null&&data.length > 0) {
                                                    Log.e(TAG,desc+"的回复:"+ByteUtil.toHexString(data) );
                                                }
                                            }
                                        }else{
                                            EspUtils.commonHandlerprinf(msg,TAG,desc,mEcho.getPayload());
                                        }
                                        theActivity.closeProgress();
                                        break;
                                    default:
                                        // Unlisted commands are logged only when their code is not
                                        // 200.
                                        if(200!=mEcho.getCode()) {
                                            Log.d(TAG, "Received index = " + mIndex1 + ", code = " + mEcho.getCode());
                                        }
                                        break;
                                }
                            } else {
                                // Error code -8 is not logged and -7 closes the dialog. A failure
                                // on command 43 is also logged as failed session creation. Any
                                // other error leaves the dialog open.
                                if(errCode!=-8)
                                    Log.e(TAG, "errCode = " + errCode);
                                if(errCode==-7){
                                    theActivity.closeProgress();
                                }
                                if(mIndex1==43){
                                    Log.e(TAG, "SESSION 创建失败!");
                                }
                            }
                        }
                    }
                    break;
                    case 19:{
                        // While the setting page is visible it handles time-outs through
                        // interrupt_manage. Otherwise the dialog closes and a netTimeout toast
                        // appears.
                        if(theActivity.mSettingFragment.isVisibleToUser()){
                            theActivity.mSettingFragment.interrupt_manage();
                        }else {
                            theActivity.closeProgress();
                            ToastUtils.showShort(R.string.netTimeout);
                        }
                    }
                    break;
                    // Messages passed on to the setting page while it is shown
                    case 16:
                    case 27:
                    case 91:
                    case 98:
                    case 99:
                    case 100:
                    case 101:
                        if(theActivity.mSettingFragment.isVisibleToUser()){
                            theActivity.mSettingFragment.manage_fragment(msg);
                        }
                        break;
                    case 18:
                        // Same routing as case 19, except that the netError toast appears only
                        // when the isLogin setting is on.
                        if(theActivity.mSettingFragment.isVisibleToUser()){
                            theActivity.mSettingFragment.interrupt_manage();
                        }else {
                            theActivity.closeProgress();
                            if(App.getApp().getSettings0("isLogin")){
                                ToastUtils.showShort(R.string.netError);
                            }
                        }
                        break;
                    case 87:
                        // Posted by closeProgressDelay.
                        Log.e("traceProgress","MSG_HIDE_PROGRESS closeProgress");
                        theActivity.closeProgress();
                        break;
                    case 95:
                        // Off the setting page, case 95 goes through onNetLost, which opens
                        // CenterActivity and finishes this screen.
                        if(theActivity.mSettingFragment.isVisibleToUser()){
                            theActivity.mSettingFragment.interrupt_manage();
                        }else {
                            theActivity.onNetLost();
                        }
                        break;
                    case 88:
                        // Off the setting page, case 88 closes the dialog and calls
                        // showExitDialog.
                        if(theActivity.mSettingFragment.isVisibleToUser()){
                            theActivity.mSettingFragment.interrupt_manage();
                        }else {
                            theActivity.closeProgress();
                            theActivity.showExitDialog();
                        }
                        break;
                    case 73:
                        // Case 73 is posted by fresh_custom_list with a List of SchemaDatas. It is
                        // dropped when the custom page is not visible.
                        if(theActivity.mCustomFragment.isVisibleToUser()) {
                            theActivity.mCustomFragment.addData(msg);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void freshDeviceStatus(byte[] mData){
        // Replies shorter than 44 bytes are rejected before any field is read, which covers the
        // fixed offsets up to byte 36. Bytes 44 to 49 and from 52 on are checked separately below.
        if(mData==null||mData.length<44){
            closeProgress();
            return;
        }
        Log.i(TAG,"查询所有状态回复："+ ByteUtil.toHexString(mData));
        // Bytes 6 and 7 hold the length, low byte first. Example: 0x30, 0x00 gives 48, which must
        // equal the reply length minus 8, so a 56-byte reply passes.
        int length=((mData[7]&0xFF)<<8)+(mData[6]&0xFF);

        // Byte 5 must be 0x81 for this status reply. freshModeStatus expects 0x82 instead.
        if(mData[5]!=(byte)0x81){
            Log.e(TAG,"freshDeviceStatus 数据格式错误:不匹配的反馈命令!");
            closeProgress();
            return;
        }else if(length!= (mData.length- 8)){
            Log.e(TAG,"freshDeviceStatus 数据格式错误:不匹配的数据长度! length = "+length+", length1 = "+(mData.length-8));
            closeProgress();
            return;
        }
        deviceInfo mDeviceInfo= udpReq.getmDeviceInfo();
        if (mDeviceInfo == null) {
            Log.e(TAG,"freshDeviceStatus 设备状态错误:没有可同步的设备!");
            closeProgress();
            return;
        }
        Log.i(TAG,"print device "+mDeviceInfo.getDeviceSTId()+" info: ");

        // Byte 8 holds the mode, unless it is 0xF0. In that case the mode is in byte 9 and is
        // stored with 0x80 set, the same flag the switch uses for "off". Example: 0xF0, 0x04
        // stores 0x84.
        int currentMode=(mData[8]&0xFF);
        if(currentMode==0xF0){
            currentMode=(mData[9]&0xFF);
            mDeviceInfo.setCurrentMode(currentMode|0x80);
        }else{
            mDeviceInfo.setCurrentMode(currentMode);
        }
        // Updates the switch from the parsed value without triggering a switch request.
        freshSwitchButton();
        
        counterDownInfo mCounterDownInfo= mDeviceInfo.getmCounterDownInfo();
        // Byte 12 is the countdown length clamped to 1..12, so 0 becomes 1 and 20 becomes 12. Bit
        // 0x80 of byte 13 is the countdown's enable flag.
        length=(mData[12]&0xFF);
        if(length<=0) length=1;
        if(length>12) length=12;
        mCounterDownInfo.set((mData[13]&0x80)==0x80, length);
        Log.i(TAG,"mCounterDownInfo = "+mCounterDownInfo.toString());
        timerInfo[] mTimerInfos= mDeviceInfo.getmTimerInfos();
        // Bits 0x01 to 0x10 of byte 13 enable timers 0 to 4. Timer n takes four bytes starting at
        // 16 + 4n, so timer 2 reads bytes 24..27.
        mTimerInfos[0].set((mData[13]&0x01)==0x01, 0, (mData[16]&0xFF), (mData[17]&0xFF),
                (mData[18]&0xFF), (mData[19]&0xFF));
        Log.i(TAG,"mTimerInfos[0] = "+mTimerInfos[0].toString());
        mTimerInfos[1].set((mData[13]&0x02)==0x02, 1, (mData[20]&0xFF), (mData[21]&0xFF),
                (mData[22]&0xFF), (mData[23]&0xFF));
        Log.i(TAG,"mTimerInfos[1] = "+mTimerInfos[1].toString());
        mTimerInfos[2].set((mData[13]&0x04)==0x04, 2, (mData[24]&0xFF), (mData[25]&0xFF),
                (mData[26]&0xFF), (mData[27]&0xFF));
        Log.i(TAG,"mTimerInfos[2] = "+mTimerInfos[2].toString());
        mTimerInfos[3].set((mData[13]&0x08)==0x08, 3, (mData[28]&0xFF), (mData[29]&0xFF),
                (mData[30]&0xFF), (mData[31]&0xFF));
        Log.i(TAG,"mTimerInfos[3] = "+mTimerInfos[3].toString());
        mTimerInfos[4].set((mData[13]&0x10)==0x10, 4, (mData[32]&0xFF), (mData[33]&0xFF),
                (mData[34]&0xFF), (mData[35]&0xFF));
        Log.i(TAG,"mTimerInfos[4] = "+mTimerInfos[4].toString());


        // Any nonzero value in byte 36 counts as music on.
        if((mData[36]&0xFF)>=1){
            Log.d(TAG,"Music is opened! ");
            mDeviceInfo.setOpenMusic(true);
        }else{
            Log.d(TAG,"Music is closed! ");
            mDeviceInfo.setOpenMusic(false);
        }

        boolean freshLay=false;
        // Layout flags are read only when ENABLE_CUSTOM_PREVIEW is on and the reply has at least
        // 50 bytes. Bytes 44 to 49 form three pairs of on flag and count, and the third pair also
        // needs ENABLE_CUSTOMS_ARC_LAYOUTS.
        if(App.getApp().getSettings1("ENABLE_CUSTOM_PREVIEW") && mData.length >= 50) {
            if ((mData[44] & 0xFF) >= 1) {
                length = (mData[45] & 0xFF);
                Log.d(TAG, "Vertical lay is opened! " + length);
                mDeviceInfo.setOpenVertical(true);
                mDeviceInfo.setVeticalLays(length);
                freshLay = true;
            } else {
                Log.d(TAG, "Vertical lay is closed! ");
                mDeviceInfo.setOpenVertical(false);
            }
            if ((mData[46] & 0xFF) >= 1) {
                length = (mData[47] & 0xFF);
                Log.d(TAG, "Triangle lay is opened! " + length);
                mDeviceInfo.setOpenTriangle(true);
                mDeviceInfo.setTriangleLays(mData[47] & 0xFF);
                freshLay = true;
            } else {
                Log.d(TAG, "Triangle lay is closed! ");
                mDeviceInfo.setOpenTriangle(false);
            }

            if ((mData[48] & 0xFF) >= 1&&App.getApp().getSettings0("ENABLE_CUSTOMS_ARC_LAYOUTS")) {
                length = (mData[49] & 0xFF);
                Log.d(TAG, "Fan lay is opened! " + length);
                mDeviceInfo.setOpenFan(true);
                mDeviceInfo.setFanLays(mData[49] & 0xFF);
                freshLay=true;
            } else {
                Log.d(TAG, "Fan lay is closed! ");
                mDeviceInfo.setOpenFan(false);
            }

            // The light-shows pager is reset only when at least one layout is switched on.
            if (freshLay) {
                mLightShowsFragment.resetViewPager();
            }
        }else{
            Log.e(TAG,"Vertical Triangle Fan lay are forbidden! ");
        }
        
        int[] mSaveChecks = mDeviceInfo.getModeChecksum();
        // Device checksums per mode start at byte 52. The loop stops at the array's end or the
        // reply's end, so a short reply leaves later entries as they were.
        for (int i = 0; i < mSaveChecks.length && i + 52 < mData.length; i++) {
            mSaveChecks[i] = mData[i + 52] & 0xFF;
        }

        currentMode=mDeviceInfo.getCurrentMode();
        // An out-of-range mode is written back as 0 here, unlike the other range checks, which
        // drops any off flag from the stored value.
        currentMode=currentMode&0x1F;
        if (currentMode >= mSaveChecks.length) {
            mDeviceInfo.setCurrentMode(0);
            currentMode = 0;
        }

        // If the current mode's checksum differs, that mode is queried first and the dialog stays
        // up until freshModeStatus receives it. Otherwise the pager jumps to it, the dialog
        // closes, and the first other stale mode is queried.
        if ((mDeviceInfo.getRealChecksum(currentMode)&0XFF) != mDeviceInfo.getModeChecksum()[currentMode]) {
            Log.d(TAG, "1.freshDeviceStatus treeQueryModeStatus seekMode = " + currentMode);
            udpReq.treeQueryModeStatus(currentMode, udpReq.getmDeviceInfo());
        }else{
            Log.d(TAG,"freshDeviceStatus change page to No."+currentMode);
            mLightShowsFragment.setCurrentItem(currentMode);
            closeProgress();
            int seekMode = getFistModeToFresh(mDeviceInfo);
            if (seekMode >= 0) {
                Log.d(TAG, "2.freshDeviceStatus treeQueryModeStatus seekMode = " + seekMode);
                udpReq.treeQueryModeStatus(seekMode, udpReq.getmDeviceInfo());
            }else{
                Log.d(TAG,"freshModeStatus request_version");
            }
        }
    }

    /**
     * The listener is detached while the state is set, so syncing from device data does not run
     * onCheckedChanged and send a switch request back.
     */
    public void freshSwitchButton(){
        int currentMode=udpReq.getmDeviceInfo().getCurrentMode();
        switchButton.setOnCheckedChangeListener(null);
        switchButton.setChecked((currentMode&0x80)!=0x80);
        switchButton.setOnCheckedChangeListener(this);
    }

    private void freshModeStatus(byte[] mData){
        // Sixteen bytes cover the header, bytes 8..13 and byte 15. Color bytes from 16 on are read
        // only while they exist.
        if(mData==null||mData.length<16){
            closeProgress();
            return;
        }
        Log.i(TAG,"查询单个模式状态回复："+ ByteUtil.toHexString(mData));
        int length=((mData[7]&0xFF)<<8)+(mData[6]&0XFF);

        // Same header checks as freshDeviceStatus, except the command byte must be 0x82.
        if(mData[5]!=(byte)0x82){
            Log.e(TAG,"freshModeStatus 数据格式错误:不匹配的反馈命令!");
            closeProgress();
            return;
        }else if(length!= (mData.length- 8)){
            Log.e(TAG,"freshModeStatus 数据格式错误:不匹配的数据长度! length = "+length+", length1 = "+(mData.length-8));
            closeProgress();
            return;
        }
        deviceInfo mDeviceInfo= udpReq.getmDeviceInfo();
        if (mDeviceInfo == null) {
            Log.e(TAG,"freshModeStatus 设备状态错误:没有可同步的设备!");
            closeProgress();
            return;
        }

        // XORs byte 8 and every byte from 9 on except 12, 13 and 14, then compares with byte 13.
        // Example: bytes 8..11 = 01 02 03 04, byte 15 = 05 and nothing after give 01.
        byte checksum=mData[8];
        for(int i=9;i<mData.length;i++){
            if(i==12||i==13||i==14)
                continue;
            checksum ^= mData[i];
        }
        if((checksum&0XFF)!=(mData[13]&0XFF)){
            Log.d(TAG,"freshModeStatus checksum = "+(checksum&0XFF)+", savecheck = "+(mData[13]&0XFF));
            Log.e(TAG,"freshModeStatus 数据格式错误:校验值计算不通过!");
            closeProgress();
            return;
        }
        ModeStatus[] mModeStatus= mDeviceInfo.getmModeStatus();
        // The mode number is the low five bits of byte 8. An out-of-range number falls back to
        // slot 0.
        int index=mData[8]&0x1F;
        if(index>=mModeStatus.length){
            index=0;
        }
        ModeStatus  mModeStatus1=mModeStatus[index];
        // set receives byte 8 in full, bytes 9 to 13 (including the checksum just verified) and
        // byte 15. Byte 14 is not passed.
        mModeStatus1.set(mDeviceInfo.getDeviceType(), (mData[8]&0XFF), (mData[9]&0XFF), (mData[10]&0XFF), (mData[11]&0XFF), (mData[12]&0XFF),
                (mData[13]&0XFF), (mData[15]&0XFF));

        List<Integer> mColors =mModeStatus1.getColors();
        // The mode's color list is cleared first, so a reply with fewer colors does not leave old
        // entries behind.
        mColors.clear();
        // Each color is three bytes (red, green, blue) from byte 16. The loop stops at
        // getColorNumbers() or when a color's last byte would pass the end, so a 25-byte reply
        // yields at most 3 colors.
        for (int j = 0; j < mModeStatus1.getColorNumbers() && j * 3 + 18 < mData.length; j++) {
            length = (j * 3) ;
            mColors.add(Color.rgb((mData[length+16]&0XFF), (mData[length+17]&0XFF), (mData[length+18]&0XFF)));
        }

        int currentMode=mDeviceInfo.getCurrentMode();
        currentMode=currentMode&0x1F;
        if (currentMode >= mModeStatus.length) {
            currentMode = 0;
        }
        // Only the reply for the current mode moves the pager and closes the dialog. Replies for
        // other modes update stored data silently.
        if(index==currentMode){
            Log.d(TAG,"freshModeStatus change page to No."+currentMode);
            mLightShowsFragment.setCurrentItem(currentMode);
            closeProgress();
        }
        // Each reply requests the next stale mode, so modes refresh one per round trip until
        // getFistModeToFresh returns -1.
        int seekMode=getFistModeToFresh(mDeviceInfo);
        if(seekMode>=0){
            Log.d(TAG,"freshModeStatus treeQueryModeStatus seekMode = "+seekMode);
            udpReq.treeQueryModeStatus(seekMode,udpReq.getmDeviceInfo());
        }else{
            Log.d(TAG,"freshModeStatus request_version");
        }
    }

    /**
     * Returns the lowest mode index, other than the current mode, whose computed checksum's low
     * byte differs from the device checksum, or -1 when all match. Example: current mode 2 with
     * mismatches at 2 and 5 returns 5.
     */
    private int getFistModeToFresh(deviceInfo mDeviceInfo){
        ModeStatus[] mModeStatus= mDeviceInfo.getmModeStatus();
        int currentMode=mDeviceInfo.getCurrentMode();
        currentMode=currentMode&0x1F;
        if (currentMode >= mModeStatus.length) {
            currentMode = 0;
        }
        for(int index=0;index<mModeStatus.length;index++){
            if(index==currentMode){
                continue;
            }
            if((mDeviceInfo.getRealChecksum(index)&0xFF)!=mDeviceInfo.getModeChecksum()[index]){
                return index;
            }
        }
        return -1;
    }

    private void onNetLost(){
        closeProgress();
        // The force-refresh flag is set on App before CenterActivity opens, and this screen is
        // finished.
        App.getApp().setForceRefresh(true);
        Intent mIntent=new Intent(this, CenterActivity.class);
        startActivity(mIntent);
        finish();
    }

    @Override
    public void onClick(View view) {
        // All five tabs go through setSelected, which may refuse the switch. The camera button
        // first goes through the permission step.
        switch (view.getId()) {
            case R.id.light_tab:
            case R.id.custom_tab:
            case R.id.music_tab:
            case R.id.timer_tab:
            case R.id.setting_tab:
                setSelected(view.getId());
                break;
            case R.id.btn_camera:
                notication_photo();
                break;
            default:
                break;
        }
    }

    /**
     * PermissionGen calls this for request code 600 once camera permission is granted. It
     * continues to the confirmation dialog.
     */
    @PermissionSuccess(requestCode = 600)
    public void success_camera(){
        Log.e("permission","CAMERA permission granted success");
        notication_photo0();
    }

    /**
     * A denied camera permission is only logged, and no dialog is shown.
     */
    @PermissionFail(requestCode = 600)
    public void fail_camera(){
        Log.e("permission","CAMERA permission granted is canceled");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the result so PermissionGen can call the annotated success_camera or
        // fail_camera.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Goes through the handler instead of calling the fragment, so the list is applied on the
     * handler's thread and dropped if the custom page is hidden.
     */
    public void fresh_custom_list(List<SchemaDatas> mList){
        Message message=new Message();
        message.what=73;
        message.obj=mList;
        mHandler.sendMessage(message);
    }

    private void queryUpdate(){
        // The upgrade prompt appears at most once per device; setHasAsk(true) below records that
        // it was shown.
        if(udpReq.getmDeviceInfo().isHasAsk()){
            return;
        }

        String device_version= udpReq.getmDeviceInfo().getVersion();
        String locale_version=null;
        // The offered version depends on the device name prefix and, for UltimateString_ devices,
        // on Constant.isBatch3Device. Any other prefix, or a null name, leaves it null.
        String name=Constant.getStandardDeviceHostNameStart(udpReq.getmDeviceInfo().getDeviceSTId());
        if(name!=null) {
            if (name.startsWith("ShowTree_")) {
                locale_version = "0.2.14";
            }
            if (name.startsWith("UltimateString_")) {
                if ( Constant.isBatch3Device(device_version) ) {
                    locale_version = "0.3.4";
                } else {
                    locale_version = "0.2.22";
                }
            }
        }
        Log.e(TAG,"locale version = "+locale_version+" current version = "+device_version);
        // When the device version is known and compareVersions(locale_version, device_version)
        // returns false, no prompt appears and the status sync continues at once.
        if(device_version!=null&&!EspUtils.compareVersions(locale_version, device_version)) {
            Log.e(TAG, "No new firmware be found!");
            queryAllStatus();
            return;
        }else{
            udpReq.getmDeviceInfo().setHasAsk(true);
            String message=getString(R.string.hint_upgrade, device_version, locale_version);
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.tab_upgrade)
                    .setMessage(message)
                    .setNegativeButton(R.string.str_cancel, (dialog, which) -> {
                        dialog.dismiss();
                        Log.e(TAG, "Cancel update firmware!");
                        queryAllStatus();
                    })
                    .setPositiveButton(R.string.OK, (dialog, which) -> {
                        if (selectedId != R.id.setting_tab) {
                            setSelected(R.id.setting_tab);
                        }
                    });
            AlertDialog dialog = builder.create();
            // Touches outside are ignored. Cancelling with the back key still resumes the status
            // sync through the cancel listener.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(dialog1 -> {
                queryAllStatus();
                dialog1.dismiss();
            });
            dialog.show();
            BitmapUtil.setDialogCenter(this,dialog);
        }
    }

    public void notication_photo() {
        // When Version.isMarshmallow() is true, camera permission is requested through
        // PermissionGen with code 600 and the dialog follows in success_camera. Otherwise the
        // dialog shows at once.
        if (Version.isMarshmallow()) {
            PermissionGen.needPermission(this, 600, Manifest.permission.CAMERA);
        } else {
            notication_photo0();
        }
    }

    /**
     * Asks for confirmation before opening LightCollectActivity. Cancel, the back key and outside
     * taps change nothing.
     */
    public void notication_photo0(){
        final AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle(R.string.notifyTitle)
                .setMessage(R.string.custom_help_photo1)
                .setNegativeButton(R.string.str_cancel, (dialog, which) -> {
                    dialog.dismiss();
                    Log.e(TAG,"Cancel mapping lights!");
                })
                .setPositiveButton(R.string.OK, (dialog, which) -> {
                    dialog.dismiss();
                    startActivity(new Intent(treeMainActivity.this, LightCollectActivity.class));
                });
        AlertDialog dialog= builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(DialogInterface::dismiss);
        dialog.show();
        BitmapUtil.setDialogCenter(this,dialog);
    }

    /**
     * Created and registered in init_downloader, unregistered and nulled in onStop.
     */
    private FileReceiver myReceiver;
    /**
     * Hands the filePath extra of update.firmware.file.action to the current FileServer. A path
     * that arrives while the server is null is dropped.
     */
    public class FileReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context mContext, Intent mIntent) {
            String action=mIntent.getAction();
            if(action!=null){
                Log.e(TAG,"FileReceiver action = "+action);
                if(action.equals("update.firmware.file.action")){
                    String filePath=mIntent.getStringExtra("filePath");
                    Log.e(TAG,"FileReceiver filePath = "+filePath);
                    if(mFileServer!=null){
                        mFileServer.setFilePath(filePath);
                    }
                }
            }
        }
    }
}
