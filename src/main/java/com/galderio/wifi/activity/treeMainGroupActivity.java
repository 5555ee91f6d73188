/*
 * Drives a screen that controls a stored Wi-Fi light group. Three tabs swap fragments into one
 * frame, a switch turns the group on or off, and fragment calls start batched device commands. A
 * batch sets sendType and resets deviceIndex to 0. A MyTimeTask then keeps posting what 16 to
 * MyHandler, whose manage_command sends one command to the device at deviceIndex and advances it
 * until udpReq yields no device. At that point both fields are cleared and the task is stopped.
 * Device replies reach the same handler as what 29 carrying a udpEcho, which are logged or start
 * follow-up commands.
 */
package com.galderio.wifi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ToastUtils;
import com.espressif.iot.esptouch.util.ByteUtil;
import com.galderio.App;
import com.galderio.BaseActivity;
import com.galderio.R;
import com.galderio.activity.CenterActivity;
import com.galderio.widget.SwitchButton;
import com.galderio.wifi.data.ModeStatus;
import com.galderio.wifi.data.WiFiGroup;
import com.galderio.wifi.data.counterDownInfo;
import com.galderio.wifi.data.destorySession;
import com.galderio.wifi.data.deviceInfo;
import com.galderio.wifi.data.timerInfo;
import com.galderio.wifi.data.udpEcho;
import com.galderio.wifi.fragment.LightShowsGroupFragment;
import com.galderio.wifi.fragment.MusicGroupFragment;
import com.galderio.wifi.fragment.TimerGroupFragment;
import com.galderio.wifi.utils.EspUtils;
import com.galderio.wifi.utils.MyTimeTask;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

/**
 * The activity is its own switch listener, so gotoCurrentMode and freshSwitchButton can detach and
 * reattach it around changes made from code.
 */
public class treeMainGroupActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private final static String TAG = treeMainGroupActivity.class.getSimpleName();

    /**
     * Id of the tab view now shown. It stays -1 until the first setSelected call, which lets
     * setSelected skip the light fragment visibility callback on the initial selection.
     */
    private int selectedId  = -1;

    /**
     * Holds the activity only weakly, so queued messages do not keep a finished activity in
     * memory. Messages that arrive after it is collected are dropped at the null check.
     */
    static class MyHandler extends Handler {
        WeakReference<treeMainGroupActivity> mActivity;

        MyHandler(treeMainGroupActivity activity) {
            mActivity= new WeakReference<treeMainGroupActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            
            treeMainGroupActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            // what 16 comes from this activity's own timer tasks and what 29 carries a udpEcho
            // reply. The other cases only hide progress, show toasts or leave the screen.
            switch (msg.what) {
                case 95:
                    activity.onNetLost();
                    break;
                case 16:
                    activity.manage_command(msg);
                    break;

                case 29:
                    udpEcho echo = null;
                    // An obj that is not a udpEcho throws ClassCastException here. It is logged
                    // and leaves echo null, so the message is ignored.
                    try {
                        echo = (udpEcho) (msg.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (echo != null) {
                        // low byte: command index, second byte: device index
                        int code = echo.getIndex().intValue();
                        int fromIndex = code & 0xff;
                        int index = (code >> 8) & 0xff;
                        Long rc = echo.getCode();
                        // Codes above 300 or below 0 end handling here and never reach the
                        // per-command switch. Of these, only -8 goes unlogged, and -7 also closes
                        // the progress dialog.
                        if (rc > 300 || rc < 0) {
                            if (rc != -8) {
                                Log.e(TAG, "errCode = " + rc);
                            }
                            if (rc == -7) {
                                activity.hideProgress();
                            }
                            if (fromIndex == 43) {
                                Log.e(TAG, "SESSION 创建失败!");
                            }
                            return;
                        }
                        // Code 34 is checked before the command switch, so whatever the command
                        // index, the reply restarts session setup with invalidAllSession and
                        // createSessions(0).
                        if (rc == 34) {
                            activity.invalidAllSession();
                            activity.createSessions(0);
                            return;
                        }
                        // Example: code 0x0239 gives fromIndex 0x39 = 57 and device index 2, which
                        // lands in case 57.
                        switch (fromIndex) {
                            case 43:
                                // The new session is handed to success_session together with the
                                // device index taken from the second byte.
                                activity.success_session(echo.getSession(), index);
                                break;
                            case 55:
                                // With arg1 0 the Base64 payload is decoded and logged as hex. Any
                                // other arg1 goes to EspUtils.commonHandlerprinf with a label and
                                // the raw payload. Most cases below follow this same pattern.
                                if (msg.arg1 == 0) {
                                    String msg55 = echo.getPayload();
                                    byte[] decode55;
                                    if (msg55 != null) {
                                        decode55 = Base64.decode(msg55.getBytes(), Base64.NO_WRAP);
                                        if (decode55 != null && decode55.length > 0) {
                                            Log.d(TAG, "WiFi设备开关的回复:" + ByteUtil.toHexString(decode55));
                                        }
                                    }
                                }else {
                                    EspUtils.commonHandlerprinf(msg, TAG, "WiFi设备开关", echo.getPayload());
                                }
                                break;
                            case 56:
                                if (msg.arg1 == 0) {
                                    String msg56 = echo.getPayload();
                                    byte[] decode56;
                                    if (msg56 != null) {
                                        decode56 = Base64.decode(msg56.getBytes(), Base64.NO_WRAP);
                                        if (decode56 != null && decode56.length > 0) {
                                            Log.d(TAG, "WiFi设备模式设置的回复:" + ByteUtil.toHexString(decode56));
                                        }
                                    }
                                    // Only a successful 56 reply pushes colours. freshColor sends
                                    // the current mode's colour list to the device named in the
                                    // reply's second byte, so each device gets its colours after
                                    // its own reply.
                                    activity.freshColor(index);
                                }else {
                                    EspUtils.commonHandlerprinf(msg, TAG, "WiFi设备模式设置", echo.getPayload());
                                }
                                break;
                            case 57:
                                if (msg.arg1 == 0) {
                                    String msg57 = echo.getPayload();
                                    byte[] decode57;
                                    if (msg57 != null) {
                                        decode57 = Base64.decode(msg57.getBytes(), Base64.NO_WRAP);
                                        if (decode57 != null && decode57.length > 0) {
                                            Log.d(TAG, "WiFi设备颜色设置的回复:" + ByteUtil.toHexString(decode57));
                                        }
                                    }
                                }else {
                                    EspUtils.commonHandlerprinf(msg, TAG, "WiFi设备颜色设置", echo.getPayload());
                                }
                                break;
                            case 58:
                                if (msg.arg1 == 0) {
                                    String msg58 = echo.getPayload();
                                    byte[] decode58;
                                    if (msg58 != null) {
                                        decode58 = Base64.decode(msg58.getBytes(), Base64.NO_WRAP);
                                        if (decode58 != null && decode58.length > 0) {
                                            Log.d(TAG, "WiFi设备模式&颜色设置的回复:" + ByteUtil.toHexString(decode58));
                                        }
                                    }
                                }else {
                                    EspUtils.commonHandlerprinf(msg, TAG, "WiFi设备模式&颜色设置", echo.getPayload());
                                }
                                break;
                            case 64:
                                if (msg.arg1 == 0) {
                                    // Same bits as index. Example: code 0x0340 gives timer 3,
                                    // while values of 5 or more are logged as invalid and their
                                    // payload is not decoded.
                                    int timerIndex = (0xff00 & code) >> 8;
                                    if (timerIndex < 5) {
                                        String msg64 = echo.getPayload();
                                        byte[] decode64;
                                        if (msg64 != null) {
                                            decode64 = Base64.decode(msg64.getBytes(), Base64.NO_WRAP);
                                            if (decode64 != null && decode64.length > 0) {
                                                Log.e(TAG, "定时时间" + timerIndex + "的回复:" + ByteUtil.toHexString(decode64));
                                            }
                                        }
                                    }else {
                                        Log.e(TAG, "错误的定时器序号:" + timerIndex);
                                    }
                                }else {
                                    EspUtils.commonHandlerprinf(msg, TAG, "定时", echo.getPayload());
                                }
                                break;
                            case 63:
                                if (msg.arg1 == 0) {
                                    String msg63 = echo.getPayload();
                                    byte[] decode63;
                                    if (msg63 != null) {
                                        decode63 = Base64.decode(msg63.getBytes(), Base64.NO_WRAP);
                                        if (decode63 != null && decode63.length > 0) {
                                            Log.e(TAG, "倒计时设置的回复:" + ByteUtil.toHexString(decode63));
                                        }

                                    }
                                }else {
                                    EspUtils.commonHandlerprinf(msg, TAG, "倒计时设置", echo.getPayload());
                                }
                                break;
                            case 65:
                                if (msg.arg1 == 0) {
                                    String msg65 = echo.getPayload();
                                    byte[] decode65;
                                    if (msg65 != null) {
                                        decode65 = Base64.decode(msg65.getBytes(), Base64.NO_WRAP);
                                        if (decode65 != null && decode65.length > 0) {
                                            Log.e(TAG, "音乐功能开关设置的回复:" + ByteUtil.toHexString(decode65));
                                        }

                                    }
                                }else {
                                    EspUtils.commonHandlerprinf(msg, TAG, "音乐功能开关设置", echo.getPayload());
                                }
                                // For 65, progress is hidden on both the arg1 paths, whether or
                                // not the payload decoded.
                                activity.hideProgress();
                                break;
                            case 44:
                                if (msg.arg1 == 0) {
                                    String msg44 = echo.getPayload();
                                    byte[] decode44;
                                    if (msg44 != null) {
                                        decode44 = Base64.decode(msg44.getBytes(), Base64.NO_WRAP);
                                        if (decode44 != null && decode44.length > 0) {
                                            Log.d(TAG, "销毁session的回复:" + ByteUtil.toHexString(decode44));
                                            // Clears the replying device's session only when the
                                            // decoded payload is non-empty. A missing or empty
                                            // payload leaves the session as it was.
                                            activity.dummyDeviceSession(index);
                                        }

                                    }
                                }else {
                                    EspUtils.commonHandlerprinf(msg, TAG, "销毁session", echo.getPayload());
                                }
                                activity.hideProgress();
                                break;
                            case 45:
                                String msg45 = echo.getPayload();
                                byte[] decode45;
                                if (msg45 != null) {
                                    decode45 = Base64.decode(msg45.getBytes(), Base64.NO_WRAP);
                                    // Unlike the other cases, 45 decodes whatever arg1 is, and an
                                    // empty decoded array is still logged.
                                    Log.d(TAG, "decode payload = " + ByteUtil.toHexString(decode45));
                                } else {
                                    Log.i(TAG, "transfer session no payload.");
                                }
                                break;
                            default:
                                // Command indexes with no case are logged unless the code is
                                // exactly 200.
                                if ((200 != echo.getCode())) {
                                    Log.d(TAG, "Received index = " + fromIndex + ", code = " + echo.getCode());
                                }
                                break;
                        }
                    }
                    break;
                case 19:
                    activity.hideProgress();
                    ToastUtils.showShort(R.string.netTimeout);
                    break;
                case 18:
                    activity.hideProgress();
                    // The netError toast appears only when the isLogin setting is true; progress
                    // is hidden either way.
                    if (App.getApp().getSettings0("isLogin")) {
                        ToastUtils.showShort(R.string.netError);
                    }
                    break;
                case 87:
                    Log.e("traceProgress", "MSG_HIDE_PROGRESS closeProgress");
                    activity.hideProgress();
                    break;
                case 88:
                    activity.hideProgress();
                    activity.showExitDialog();
                    break;
            }
        }
    }
    
    private Toolbar toolbar;
    private TextView light_tab, music_tab, timer_tab;

    /**
     * Maps each tab view id to its fragment. setSelected looks fragments up by the clicked id, so
     * the keys must match the ids handled in onClick.
     */
    private SparseArray<Fragment> mFragmentSparseArray;
    /**
     * Kept in its own field because setSelected tells it when it gains or loses visibility.
     */
    private LightShowsGroupFragment mLightShowsGroupFragment;

    private MyHandler mHandler;
    private WiFiGroup mWiFiGroup;

    /**
     * sendType is -1 when idle; otherwise it picks the manage_command case (1, 2, 4, 5, 6 or 8)
     * for the running batch. deviceIndex is the next device to send to. Setting deviceIndex to -1
     * also makes every task tick post nothing.
     */
    private int sendType = -1 , deviceIndex;

    /**
     * Every starter checks isTaskFree, so a new batch never starts while sendType is set. Each
     * task is stopped from manage_command when its batch ends, and all are stopped in onDestroy.
     */
    private ModeColorTask mModeColorTask;
    private SwitchTask mSwitchTask;
    private TimerPeriodTask mTimerPeriodTask;
    private TimerDurationTask mTimerDurationTask;

    private SwitchButton switchButton;
    /**
     * Makes the timer-tab version warning appear only once per activity instance; init resets it.
     */
    private boolean isHasNote;

    /**
     * Returns -1 when no group was found for the intent's id.
     */
    public Long getGroupID(){
        if (mWiFiGroup!=null)
            return mWiFiGroup.getId();
        return -1l;
    }
    public int getDeviceType(){
        return App.getApp().getDevicesType(mWiFiGroup.getDevices());
    }
    public int getCurrentMode(){
        if (mWiFiGroup!=null)
            return mWiFiGroup.getCurrentMode();
        return 0;
    }
    public void setCurrentMode(int mode){
        if (mWiFiGroup!=null)
            mWiFiGroup.setCurrentMode(mode);
        // Also copies the mode onto every device entry in udpReq, so per-device state is updated
        // even when no group is loaded.
        for (deviceInfo info:udpReq.getDeviceInfo()){
            info.setCurrentMode(mode);
        }
    }
    public counterDownInfo getCounterDownInfo(){
        if (mWiFiGroup!=null)
            return mWiFiGroup.getMCounterDownInfo();
        return null;
    }
    public timerInfo[] getmTimerInfos(){
        if (mWiFiGroup!=null)
            return mWiFiGroup.getmTimerInfos();
        return null;
    }
    /**
     * The index wraps with modulo: mode 12 with 10 statuses returns entry 2. Returns null when the
     * group or its status array is missing.
     */
    public ModeStatus getModeStatus(int mode){
        if (mWiFiGroup!=null){
            ModeStatus[] modeStatuses=mWiFiGroup.getMModeStatus();
            if (modeStatuses!=null)
                return modeStatuses[mode % modeStatuses.length];
        }
        return null;
    }
    public String getDeviceSTId(){
        return udpReq.getDevice_id();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG,"onCreate");
        setContentView(R.layout.activity_tree_main_group);
        Intent intent=getIntent();
        // saveID selects which stored group this screen edits. When the extra is absent, -1 is
        // passed to getWiFiGroup.
        long saveId=intent.getLongExtra("saveID",-1);
        mWiFiGroup=App.getApp().getWiFiGroup(saveId);
        // Order matters. Views must exist before listeners are set and before initFragments, whose
        // setSelected toggles the tab views. init runs last to build the handler and the toolbar.
        init_view();
        init_listener();
        initFragments();
        init();
    }

    private void init(){
        // Created on the thread running onCreate, so handleMessage runs on that thread's looper
        // and can touch views.
        mHandler = new MyHandler(this);
        toolbar.setTitle(getLightShowFragmentTitle());
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // onResume attaches the same handler again, and onPause clears it.
        udpReq.setHandler(mHandler);
        isHasNote = false;
    }

    public void setActivityTitle(String title){
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
    }

    private void init_view(){
        toolbar=findViewById(R.id.toolbar);
        light_tab=findViewById(R.id.light_tab);
        music_tab=findViewById(R.id.music_tab);
        timer_tab=findViewById(R.id.timer_tab);
        switchButton=findViewById(R.id.switchButton);
        switchButton.setOnCheckedChangeListener(this);    
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            // With ENABLE_BACK_TO_LIGHT_SHOWS on, the first Up press from the music or timer tab
            // returns to the light tab and consumes the event. Only from the light tab does it
            // finish.
            if (App.getApp().getSettings1("ENABLE_BACK_TO_LIGHT_SHOWS")) {
                if (selectedId != R.id.light_tab) {
                    setSelected(R.id.light_tab);
                    return true;
                }
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Same rule as the Up button: from another tab the user is first taken back to the light
        // tab.
        if (App.getApp().getSettings1("ENABLE_BACK_TO_LIGHT_SHOWS")) {
            if (selectedId != R.id.light_tab) {
                setSelected(R.id.light_tab);
                return;
            }
        }
        finish();

    }

    private void init_listener(){
        // The activity is the click listener, so onClick must handle each of these ids.
        light_tab.setOnClickListener(this);
        music_tab.setOnClickListener(this);
        timer_tab.setOnClickListener(this);
    }

    
    @Override
    protected void onResume() {
        super.onResume();
        // Reattaching here lets replies that arrive after returning from another screen reach this
        // activity again.
        if (udpReq != null)
            udpReq.setHandler(mHandler);

        App.getApp().setMeshHandler(mHandler);
    }
    
    @Override
    protected void onPause() {
        Log.e(TAG, "onPause");
        // Both handler routes are cleared while paused, so replies no longer drive this screen.
        // Pending what 19 messages are removed so their toast and progress hiding do not fire
        // later.
        App.getApp().setMeshHandler(null);
        if (mHandler != null) {
            mHandler.removeMessages(19);
        }
        if (udpReq != null)
            udpReq.setHandler(null);
        super.onPause();
    }

    /**
     * Wraps the mode into the status array and records that index on each device, then starts a
     * mode-and-colour batch. The batch is skipped when another one is running or the status is
     * null. The switch button is resynced either way with its listener detached, so no switch
     * batch starts.
     */
    public void gotoCurrentMode(int mode) {
        if (mWiFiGroup!=null){
            ModeStatus[] modeStatuses=mWiFiGroup.getMModeStatus();
            if (modeStatuses!=null){
                int modeIndex = mode % modeStatuses.length;
                ModeStatus status=modeStatuses[modeIndex];
                for (deviceInfo info:udpReq.getDeviceInfo()){
                    info.setCurrentMode(modeIndex);
                }
                if (status != null && isTaskFree()) {
                    showProgress(R.string.loading_dialog_text1, 6000);
                    sendType = 1;
                    deviceIndex = 0;
                    Log.d("traceColor", "gotoCurrentMode set mode & color  mode = " + mode);
                    // The task receives the unwrapped mode, so manage_command sends that value as
                    // arg1.
                    mModeColorTask = new ModeColorTask(mode, true, status);
                    mModeColorTask.start();
                }
                switchButton.setOnCheckedChangeListener(null);
                switchButton.setChecked(!((modeIndex & 0x80) == 0x80));
                switchButton.setOnCheckedChangeListener(this);
            }
        }
    }

    /**
     * Bit 0x80 of the current mode means off: mode 0x83 unchecks the button and 0x03 checks it.
     * The listener is removed meanwhile, so this sync sends nothing to devices.
     */
    public void freshSwitchButton(){
        int mode =getCurrentMode();
        switchButton.setOnCheckedChangeListener(null);
        switchButton.setChecked(!((mode & 0x80) == 0x80));
        switchButton.setOnCheckedChangeListener(this);
    }

    private void initFragments() {
        mFragmentSparseArray = new SparseArray<>();
        // Fragments are created once and reused. The replace in setSelected swaps these same
        // instances back in on each tab change.
        mLightShowsGroupFragment = LightShowsGroupFragment.newInstance(getString(R.string.tab_light));
        mFragmentSparseArray.append(R.id.light_tab, mLightShowsGroupFragment);
        mFragmentSparseArray.append(R.id.music_tab, MusicGroupFragment.newInstance(getString(R.string.tab_music)));
        mFragmentSparseArray.append(R.id.timer_tab, TimerGroupFragment.newInstance(getString(R.string.tab_timer)));
        setSelected(R.id.light_tab);
    }

    /**
     * True as soon as any device has no version or compareVersions("0.2.13", version) holds. An
     * empty device list gives false.
     */
    public boolean isVersionError(){
        for (deviceInfo info : udpReq.getDeviceInfo()) {
            String version = info.getVersion();
            if (version == null) {
                Log.e(TAG, "device " + info.getDeviceSTId() + " version = null");
                return true;
            }else if (EspUtils.compareVersions("0.2.13", version)) {
                Log.e(TAG, "device " + info.getDeviceSTId() + " version = " + version);
                return true;
            }
        }
        return false;
    }

    /**
     * True if at least one device with a known version satisfies compareVersions(version,
     * "0.2.13"). Devices without a version are skipped. An empty list gives false, which blocks
     * the timer tab.
     */
    public boolean isVersionRight(){
        for (deviceInfo info : udpReq.getDeviceInfo()) {
            String version = info.getVersion();
            if (version == null) {
                continue;
            }else if (EspUtils.compareVersions(version, "0.2.13")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Selecting the tab already shown does nothing. The timer tab is refused with a toast unless
     * isVersionRight holds; otherwise it warns once when isVersionError holds. The other tabs are
     * never gated.
     */
    private void setSelected(int selecteId) {
        if (this.selectedId == selecteId) {
            return;
        }
        if (selecteId == R.id.timer_tab) {
            if (!isVersionRight()){
                ToastUtils.showLong(R.string.str_err_time);
                return;
            }else if (isVersionError() && !isHasNote) {
                ToastUtils.showLong(R.string.str_err_time1);
                isHasNote = true;
            }

        }
        light_tab.setSelected(false);
        music_tab.setSelected(false);
        timer_tab.setSelected(false);
        switch (selecteId) {
            case R.id.light_tab:
                light_tab.setSelected(true);
                break;
            case R.id.music_tab:
                music_tab.setSelected(true);
                break;
            case R.id.timer_tab:
                timer_tab.setSelected(true);
                break;
        }
        // The light fragment is told it is hidden when leaving its tab and shown when returning to
        // it from another tab. This does not happen on the first selection, while selectedId is
        // still -1.
        if (this.selectedId == R.id.light_tab) {
            mLightShowsGroupFragment.setVisibleToUser(false);
        }else if (selecteId == R.id.light_tab && this.selectedId != -1) {
            mLightShowsGroupFragment.setVisibleToUser(true);
        }
        // selectedId is updated before the transaction, so later calls see the new tab even though
        // commit is applied later.
        this.selectedId = selecteId;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, mFragmentSparseArray.get(selecteId))
                .commit();
    }

    /**
     * Checking keeps only the low five bits (0x83 becomes 0x03), while unchecking sets bit 0x80
     * (0x03 becomes 0x83). The new mode is stored even when a batch is running and no switch
     * command gets sent.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        int mode =getCurrentMode();
        if (isChecked) {
            mode = mode & 0x1f;
        }else {
            mode = mode | 0x80;
        }
        setCurrentMode(mode);
        if (isTaskFree()) {
            showProgress(R.string.loading_dialog_text1,6000);
            sendType = 2;
            deviceIndex = 0;
            Log.d("traceColor","onCheckedChanged switch isChecked = " + isChecked);
            // Every tick carries 1 for on or 0 for off as arg1.
            mSwitchTask = new SwitchTask(isChecked ? 1 : 0);
            mSwitchTask.start();
        }
    }

    /**
     * A batch is running whenever sendType is 0 or more.
     */
    public boolean isTaskFree(){
        return sendType < 0;
    }

    /**
     * Ends the switch and session-teardown batches without storing the group.
     */
    private void resetTaskParameter0(){
        deviceIndex = -1;
        sendType = -1;
        hideProgress();
    }
    /**
     * Also passes the group to App.addWiFiGroup. It ends the mode, timer and music batches, so
     * their changes are stored.
     */
    private void resetTaskParameter(){
        deviceIndex = -1;
        sendType = -1;
        App.getApp().addWiFiGroup(mWiFiGroup);
        hideProgress();
    }

    /**
     * Called once per tick. Each case sends one command to the device at deviceIndex and advances
     * it. When getmDeviceInfo returns null, the batch ends, the fields reset and the task stops.
     * Example: with devices at 0 and 1 and null at 2, the third tick ends the batch.
     */
    private void manage_command(Message msg) {

        Log.d("traceColor", "manage_command sendType = " + sendType + ", deviceIndex = " + deviceIndex);
        switch (sendType) {
            // Tears down each device's session in turn. At the end, every device's session is set
            // to 0 and the activity finishes.
            case 4:
                Log.e(TAG, "destorySession deviceIndex = " + deviceIndex);
                deviceInfo info_led0 = udpReq.getmDeviceInfo(deviceIndex);
                if (info_led0 != null) {
                    Log.e(TAG, "destorySession ...");
                    destorySession destory = new destorySession();
                    udpReq.destorySession(destory, deviceIndex, info_led0);
                    deviceIndex++;
                } else {
                    Log.e("traceGroup", "treeMainGroupActivity destorySession addWiFiGroup");
                    for (deviceInfo info:udpReq.getDeviceInfo()){
                        info.setSession((long)0);
                    }
                    resetTaskParameter0();
                    finish();
                }
                break;
            case 1:
                deviceInfo info_mode = udpReq.getmDeviceInfo(deviceIndex);
                ModeStatus modeStatus;
                if (info_mode!=null){
                    String version = info_mode.getVersion();
                    Log.d("traceColor", "manage_command set mode & color version = " + version);
                    modeStatus = (ModeStatus) msg.obj;
                    // A device with a known version for which compareVersions("0.2.13", version)
                    // is false gets mode and colours in one treeSetModeColor call. Any other
                    // device, including one with no version, gets only treeSetMode.
                    if (version != null && !EspUtils.compareVersions("0.2.13", version)){
                        Log.d("traceColor", "manage_command treeSetModeColor");
                        udpReq.treeSetModeColor(msg.arg1, modeStatus.getSpeed(), modeStatus.getBrightness(), modeStatus.getOther(), modeStatus.getColors().size(), modeStatus.getColors(), info_mode);
                    }else {
                        Log.d("traceColor", "manage_command treeSetMode nextCmd = " + msg.arg2);
                        udpReq.treeSetMode(msg.arg1, modeStatus.getSpeed(), modeStatus.getBrightness(), modeStatus.getOther(), deviceIndex, true);
                    }
                    deviceIndex++;


                }else {
                    Log.i("traceColor","manage_command set mode & color stop command");
                    // resetTaskParameter runs before stop, so deviceIndex is already -1 and a tick
                    // that fires in between posts nothing.
                    resetTaskParameter();
                    mModeColorTask.stop();
                }
                break;
            case 2:
                deviceInfo info_switch = udpReq.getmDeviceInfo(deviceIndex);
                if (info_switch!=null){
                    Log.d("traceColor","manage_command treeSetSwitch enable = " + msg.arg1);
                    udpReq.treeSetSwitch(msg.arg1, info_switch);
                    deviceIndex++;
                }else {
                    Log.i("traceColor","manage_command set switch stop command");
                    resetTaskParameter0();
                    mSwitchTask.stop();
                }
                break;
            case 6:
                deviceInfo info_timer = udpReq.getmDeviceInfo(deviceIndex);
                if (info_timer!=null){
                    // msg.obj is the timerInfo given to createTimerPeriodTask. Its group and its
                    // start and end hour and minute go to every device.
                    timerInfo info = (timerInfo)msg.obj;
                    Log.d("traceColor","manage_command treeSetTimerPeriod enable = " + msg.arg1 + ", group = " + info.getGroup());
                    udpReq.treeSetTimerPeriod(msg.arg1, info.getGroup(), info.getsHour(), info.getsMinute(), info.geteHour(), info.geteMinute(), info_timer);
                    deviceIndex++;
                }else {
                    Log.i("traceColor","manage_command set timer period stop command");
                    resetTaskParameter();
                    mTimerPeriodTask.stop();
                }
                break;
            case 5:
                deviceInfo info_timer0 = udpReq.getmDeviceInfo(deviceIndex);
                if (info_timer0!=null){
                    Log.d("traceColor","manage_command treeSetTimerDuration enable = " + msg.arg1 + ", hour = " + msg.arg2);
                    // arg1 is the enable flag and arg2 the hour passed to createTimerDurationTask.
                    udpReq.treeSetTimerDuration(msg.arg1, msg.arg2, info_timer0);
                    deviceIndex++;
                }else {
                    Log.i("traceColor","manage_command set timer duration stop command");
                    resetTaskParameter();
                    mTimerDurationTask.stop();
                }
                break;

            case 8:
                deviceInfo info_music = udpReq.getmDeviceInfo(deviceIndex);
                if (info_music!=null){
                    udpReq.treeSetMusicSwitch(msg.arg1, info_music);
                    deviceIndex++;
                }else {
                    Log.i("traceColor","manage_command set music switch stop command");
                    resetTaskParameter();
                    // The music batch runs in mSwitchTask, because createMusicSwitchTask stores
                    // its task there.
                    mSwitchTask.stop();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Skips device indexes past the device list. The mode is the low five bits of the group's mode
     * and falls back to 0 when it lies outside the status array. Example: group mode 0x83 with
     * three statuses gives 3, which is out of range, so status 0's colours are sent.
     */
    private void freshColor(int deviceIndex){
        Log.i("traceColor","freshColor deviceIndex = " + deviceIndex);
        if (deviceIndex >= udpReq.getDeviceInfo().size()) {
            Log.e("traceColor","freshColor  udpReq.getDeviceInfo().size() = " + udpReq.getDeviceInfo().size());
            return;
        }
        deviceInfo info_mode = udpReq.getmDeviceInfo(deviceIndex);
        int mode = mWiFiGroup.getCurrentMode() & 0x1f;
        ModeStatus[] modeStatuses1 = mWiFiGroup.getMModeStatus();
        if (mode >= modeStatuses1.length) {
            Log.e("traceColor","freshColor mode = " + mode + ", mModeStatus.length = " + modeStatuses1.length);
            mode = 0;
        } else {
            Log.d("traceColor","freshColor treeSetColor mode = " + mode);
        }
        udpReq.treeSetColor(mode, modeStatuses1[mode].getColors().size(), modeStatuses1[mode].getColors(), info_mode);
    }

    /**
     * Sets one device's session to 0 after a successful teardown reply. An out-of-range index is
     * only logged.
     */
    private void dummyDeviceSession(int deviceIndex){
        Log.i("traceColor","dummyDeviceSession deviceIndex = " + deviceIndex);
        if (deviceIndex >= udpReq.getDeviceInfo().size()) {
            Log.e("traceColor","dummyDeviceSession  udpReq.getDeviceInfo().size() = " + udpReq.getDeviceInfo().size());
            return;
        }
        deviceInfo info_mode = udpReq.getmDeviceInfo(deviceIndex);
        info_mode.setSession((long)0);
    }

    /**
     * The force-refresh flag is set before opening CenterActivity, and this screen finishes rather
     * than staying on the back stack.
     */
    private void onNetLost() {

        hideProgress();
        App.getApp().setForceRefresh(true);
        startActivity(new Intent(this, CenterActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the three tab ids switch fragments; any other view is ignored.
        switch (v.getId()) {
            case R.id.light_tab:
            case R.id.music_tab:
            case R.id.timer_tab:
                setSelected(v.getId());
                break;

        }
    }

    /**
     * Silently ignored while another batch runs. Unlike gotoCurrentMode and the switch, these
     * three create methods show no progress dialog.
     */
    public void createMusicSwitchTask(int enable){
        if (isTaskFree()) {
            deviceIndex = 0;
            sendType = 8;
            mSwitchTask = new SwitchTask(enable);
            mSwitchTask.start();
        }
    }

    public void createTimerDurationTask(int enable,int hour){
        if (isTaskFree()) {
            deviceIndex = 0;
            sendType = 5;
            mTimerDurationTask = new TimerDurationTask(enable, hour);
            mTimerDurationTask.start();
        }
    }

    public void createTimerPeriodTask(int enable,timerInfo info){
        if (isTaskFree()) {
            deviceIndex = 0;
            sendType = 6;
            mTimerPeriodTask = new TimerPeriodTask(enable, info);
            mTimerPeriodTask.start();
        }
    }

    /**
     * Each tick posts what 16 with the mode in arg1, nextCmd as 1 or 0 in arg2 and the status in
     * obj. manage_command performs the actual send.
     */
    class ModeColorTask extends MyTimeTask {

        ModeColorTask(final int mode, final boolean nextCmd, final ModeStatus modeStatus) {
            super(50, new TimerTask() {
                @Override
                public void run() {
                    // A deviceIndex of -1, set after a batch or in onDestroy, or a missing handler
                    // keeps ticks from posting.
                    if (deviceIndex >= 0 && mHandler != null) {
                        Message modeMsg = new Message();
                        modeMsg.what = 16;
                        modeMsg.arg1 = mode;
                        modeMsg.arg2 = nextCmd ? 1 : 0;
                        modeMsg.obj = modeStatus;
                        mHandler.sendMessage(modeMsg);
                    }
                }
            });
        }
    }

    /**
     * Used for both the on/off switch and the music switch; manage_command tells them apart by
     * sendType.
     */
    class SwitchTask extends MyTimeTask {
        SwitchTask(final int enable) {
            super(50, new TimerTask() {
                @Override
                public void run() {
                    if (deviceIndex >= 0 && mHandler != null) {
                        Message modeMsg = new Message();
                        modeMsg.what = 16;
                        modeMsg.arg1 = enable;
                        mHandler.sendMessage(modeMsg);
                    }
                }
            });
        }
    }

    class TimerPeriodTask extends MyTimeTask {
        /**
         * Carries the enable flag and the same timerInfo on every tick, so each device receives
         * identical period settings.
         */
        TimerPeriodTask(final int enable, final timerInfo info) {
            super(50, new TimerTask() {
                @Override
                public void run() {
                    if (deviceIndex >= 0 && mHandler != null) {
                        Message modeMsg = new Message();
                        modeMsg.what = 16;
                        modeMsg.arg1 = enable;
                        modeMsg.obj = info;
                        mHandler.sendMessage(modeMsg);
                    }
                }
            });
        }
    }

    class TimerDurationTask extends MyTimeTask {
        /**
         * Carries the enable flag in arg1 and the hour in arg2 on every tick.
         */
        TimerDurationTask(final int enable, final int hour) {
            super(50, new TimerTask() {
                @Override
                public void run() {
                    if (deviceIndex >= 0 && mHandler != null) {
                        Message modeMsg = new Message();
                        modeMsg.what = 16;
                        modeMsg.arg1 = enable;
                        modeMsg.arg2 = hour;
                        mHandler.sendMessage(modeMsg);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // deviceIndex is set to -1 before the tasks are stopped, so a tick that fires during
        // teardown posts nothing.
        deviceIndex = -1;
        if (mTimerPeriodTask!=null) {
            mTimerPeriodTask.stop();
        }
        if (mTimerDurationTask!=null) {
            mTimerDurationTask.stop();
        }
        if (mModeColorTask!=null){
            mModeColorTask.stop();
        }
        if (mSwitchTask!=null){
            mSwitchTask.stop();
        }
        super.onDestroy();
    }

    /**
     * Fixed title set on the toolbar in init; setActivityTitle can replace it later.
     */
    public String getLightShowFragmentTitle() {
        return "Ultimate Light String";
    }
}
