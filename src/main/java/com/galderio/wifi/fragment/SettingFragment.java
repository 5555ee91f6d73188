/*
 * Runs a firmware update for the device reached through UDPReq and shows its progress as a rolling
 * text log. Pressing btn_put resolves a target version, copies the matching .bin file from assets
 * into the disk cache, and posts code 98 to the activity's handler. manage_fragment then
 * dispatches codes like that one: 98 broadcasts the file path and tells the device to download
 * from this phone's address. A StepCheck countdown guards each stage, keyed on the shared
 * update_step field, while DownloadReceiver and manage_fragment move that field forward or end the
 * attempt. The fragment never alters mHandler's messages; it only posts them and reacts to those
 * passed back to manage_fragment.
 */
package com.galderio.wifi.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ToastUtils;
import com.chaychan.viewlib.PowerfulEditText;
import com.galderio.App;
import com.galderio.R;
import com.galderio.utils.Constant;
import com.galderio.wifi.activity.treeMainActivity;
import com.galderio.wifi.data.deviceInfo;
import com.galderio.wifi.utils.EspUtils;
import com.galderio.wifi.utils.UDPReq;
import com.galderio.wifi.utils.WifiSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SettingFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = SettingFragment.class.getSimpleName();

    private static final String ARG_SHOW_TEXT = "text";

    /**
     * Static, so it is shared by every instance; it is set true when an update starts and cleared
     * only in restore and restore0.
     */
    public static boolean isOnUpdate = false;

    private View view;

    private Button btn_put;
    private Button btn_get;
    private Button btn_directly;
    private Timer freshTimer;
    private boolean isOnFresh;

    private ImageView iv_product;
    private RelativeLayout rl_update;
    private TextView tv_version;
    private TextView tv_information;
    private PowerfulEditText et_url;

    private treeMainActivity.MyHandler mHandler;
    private Context mContext;
    private UDPReq udpReq;

    private String firmware_full_path;

    private DownloadReceiver myReceiver;
    private FreshTimerTask mFreshTimerTask;

    /**
     * Stage codes: -1 idle, 1314 preparing the firmware file, 1316 device downloading, 1317
     * reported done by broadcast. StepCheck and DownloadReceiver both read and write it.
     */
    private int update_step = -1;
    private StepCheck time;
    /**
     * True between start() and the running StepCheck's onFinish; cancel() only stops the timer
     * while it is set.
     */
    private boolean isChecking;
    /**
     * Rolling status log, at most 20 entries, each stored with a leading newline.
     */
    private List<String> showContent;
    private boolean isVisibleToUser = false;

    public static SettingFragment newInstance(String text) {
        SettingFragment f = new SettingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SHOW_TEXT, text);
        f.setArguments(args);
        return f;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e(TAG, "setUserVisibleHint isVisibleToUser = " + isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        Log.e(TAG, "onHiddenChanged hidden = " + isHidden);
        this.isVisibleToUser = !isHidden;
    }

    @Override
    public void onResume(){
        super.onResume();
        isVisibleToUser = true;
        // The cast requires the host to be treeMainActivity; a different host would throw
        // ClassCastException here.
        treeMainActivity activity = (treeMainActivity)mContext;
        if(activity != null)
            activity.setActivityTitle(getString(R.string.tab_update));
    }

    @Override
    public void onPause(){
        isVisibleToUser = false;
        super.onPause();
    }

    public void setVisibleToUser(boolean isVisible){
        isVisibleToUser = isVisible;
    }
    public boolean isVisibleToUser(){
        return isVisibleToUser;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_settings, container, false);
        init();
        return view;
    }

    /**
     * Runs on every onCreateView, so it must tolerate a receiver and timer left over from an
     * earlier view.
     */
    private void init(){
        TextView tv_device_id;
        Button bt_next;
        // Drops the earlier registration before a new one is made, so the receiver is never
        // registered twice. This uses the previous mContext, since mContext is reassigned on the
        // next line.
        if(myReceiver != null)
            mContext.unregisterReceiver(myReceiver);
        mContext = getActivity();
        treeMainActivity activity = (treeMainActivity)mContext;
        if(activity != null)
            mHandler = activity.getmHandler();

        showContent = new ArrayList<>();

        // get all ui instance
        tv_device_id = view.findViewById(R.id.tv_device_id);
        tv_version = view.findViewById(R.id.tv_version);
        tv_information = view.findViewById(R.id.tv_information);
        btn_put = view.findViewById(R.id.btn_put);
        btn_get = view.findViewById(R.id.btn_get);
        et_url = view.findViewById(R.id.et_url);
        btn_directly = view.findViewById(R.id.btn_directly);
        bt_next = view.findViewById(R.id.bt_next);
        rl_update = view.findViewById(R.id.rl_update);
        iv_product = view.findViewById(R.id.iv_product);

        udpReq = UDPReq.getInstance();
        tv_device_id.setText(getString(R.string.current_id, udpReq.getDevice_id()));
        deviceInfo deviceInfo = udpReq.getmDeviceInfo();
        tv_version.setText(getString(R.string.current_ver, "v" + deviceInfo.getVersion()));

        bt_next.setOnClickListener(this);
        btn_get.setOnClickListener(this);
        btn_put.setOnClickListener(this);
        btn_directly.setOnClickListener(this);

        // register receiver
        myReceiver = new DownloadReceiver();
        IntentFilter intent_operation = new IntentFilter();
        intent_operation.addAction("download.firmware.file.action");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from this receiver.
        mContext.registerReceiver(myReceiver, intent_operation, Context.RECEIVER_NOT_EXPORTED);

        isOnFresh = false;
        // A cancelled java.util.Timer cannot schedule new tasks, so a fresh Timer replaces it.
        if(freshTimer != null)
            freshTimer.cancel();
        freshTimer = new Timer();
        // init ui
        if(App.getApp().getSettings0("ENABLE_USER_UPDATE")){
            // direct update
            et_url.setText(R.string.default_link);
            btn_put.setVisibility(View.GONE);
            et_url.setVisibility(View.VISIBLE);
            btn_directly.setVisibility(View.VISIBLE);
        }else{
            // auto update
            btn_put.setVisibility(View.VISIBLE);
            et_url.setVisibility(View.GONE);
            btn_directly.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_next:
                treeMainActivity activity = (treeMainActivity)mContext;
                if(activity != null) {
                    App.getApp().setForceRefresh(true);
                    activity.finish();
                }
                break;
            case R.id.btn_get:
                try {
                    // The version label is blanked while the request is pending;
                    // fresh_version_show is the public hook for writing a version back into it.
                    showProgress();
                    tv_version.setText(getString(R.string.current_ver, ""));
                    udpReq.getFirmwareVersion(0, udpReq.getmDeviceInfo());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_put:
                Log.e("traceUpdate","btn_put click");
                // Buttons stay disabled until restore() or a -1 broadcast re-enables them. This
                // stops a second update from starting while one is running.
                btn_setEnabled(false);
                isOnUpdate = true;
                update_step = 1314;
                // A 10 s watchdog runs for stage 1314. If update_step is still 1314 when it ends,
                // code 91 is posted, and manage_fragment treats 91 as a failure.
                start(update_step, 10000L);
                freshInformation(getString(R.string.hint_wifi_download1));
                updateProgress();
                fresh_firmware_info();
                break;
            case R.id.btn_directly:
                btn_setEnabled(false);
                isOnUpdate = true;
                // The device is told to fetch from the typed URL. No StepCheck is started on this
                // path, so it ends only through broadcasts or handler messages.
                udpReq.updateFirmware(et_url.getText().toString(), udpReq.getmDeviceInfo());
                break;
        }
    }

    private void btn_setEnabled(boolean enabled){
        btn_put.setEnabled(enabled);
        btn_get.setEnabled(enabled);
        btn_directly.setEnabled(enabled);
    }

    @Override
    public void onDestroy() {
        // Undoes what init and setStripeInfo set up: the receiver, the blinking task, its Timer
        // and any running StepCheck.
        if(myReceiver != null){
            mContext.unregisterReceiver(myReceiver);
            myReceiver = null;
        }
        if(isOnFresh){
            mFreshTimerTask.cancel();
            mFreshTimerTask = null;
            isOnFresh = false;
        }
        if(freshTimer != null)
            freshTimer.cancel();
        cancel();
        super.onDestroy();
    }

    public void fresh_version_show(String version){
        tv_version.setText(getString(R.string.current_ver, "v" + version));
    }

    /**
     * Appends a new log line. The text view is refreshed only when ENABLE_SHOE_UPDATE_DETAIL is
     * on, but the list grows either way.
     */
    private void freshInformation(String hint){
        pushStringToList(hint, true);
        if(App.getApp().getSettings0("ENABLE_SHOE_UPDATE_DETAIL"))
            tv_information.setText(popStringFromList());
    }

    /**
     * Same as freshInformation, but overwrites the newest line instead of appending, so counters
     * and percentages update in place.
     */
    private void freshInformation0(String hint){
        pushStringToList(hint, false);
        if(App.getApp().getSettings0("ENABLE_SHOE_UPDATE_DETAIL"))
            tv_information.setText(popStringFromList());
    }

    public void freshInformation1(){
        freshInformation(getString(R.string.note_wifi_download9));
    }

    /**
     * Handles code 98 once the firmware file exists in the cache.
     */
    private void prepareForDownload(){
        freshInformation(getString(R.string.hint_wifi_download11));
        // update_step moves to 1316 before the 10 s timer is cancelled. If that timer finishes
        // anyway, its step 1314 no longer matches and it reports nothing. The new 60 s timer posts
        // 27 if the stage is still 1316 at the end.
        update_step = 1316;
        cancel();
        start(update_step, 60000L);

        Log.e("traceUpdate","prepareForDownload sendBroadcast UPDATE_FIRMWARE_FILE_ACTION");
        freshInformation(getString(R.string.hint_wifi_download7));
        // The cached file path goes to receivers of update.firmware.file.action under the extra
        // "filePath".
        Intent intent_update = new Intent("update.firmware.file.action");
        Log.e("traceUpdate","firmware_full_path = " + firmware_full_path);
        intent_update.putExtra("filePath", firmware_full_path);
        mContext.sendBroadcast(intent_update);

        // The download URL is built from this phone's local IP and port 8080, then sent to the
        // device.
        String espDownloadUrl = "http://" + WifiSupport.getLocalIpStr(mContext) + ":8080";
        Log.e(TAG, getString(R.string.hint_wifi_download10, espDownloadUrl));
        Log.e("traceUpdate","prepareForDownload sendBroadcast updateFirmware " + espDownloadUrl);
        udpReq.updateFirmware(espDownloadUrl, udpReq.getmDeviceInfo());

    }

    /**
     * Chooses the target firmware version from the device type; for type 1 it also depends on
     * whether the current version counts as batch 3.
     */
    private String getServerVersion(){
        String deviceVersion = udpReq.getmDeviceInfo().getVersion();
        String version = "";

        // An empty result is the failure signal that fresh_firmware_info checks for. It is also
        // returned for device types other than 1 and 2.
        if(deviceVersion == null || deviceVersion.length() < 3){
            // return empty string for filter
            return version;
        }

        if(udpReq.getDeviceType() == 1){
            if(Constant.isBatch3Device(deviceVersion))
                version = "0.3.4";
            else
                version = "0.2.22";
        }

        if(udpReq.getDeviceType() == 2){
            version = "0.2.14";
        }
        return version;
    }

    private void fresh_firmware_info(){
        // get server version
        String version = getServerVersion();
        if(version.length() == 0){
            freshInformation(getString(R.string.hint_get_version_fail));
            ToastUtils.showShort(R.string.hint_get_version_fail);
            restore();
            Log.e("traceUpdate","Get firmware version failed from device!");
            return;
        }
        freshInformation(getString(R.string.note_wifi_download2, version));

        if(App.getApp().getSettings1("ENABLE_CHECK_VERSION")){
            // When the comparison returns false, the attempt stops with hint_click2 and the
            // buttons come back. This check runs only when ENABLE_CHECK_VERSION is on.
            if(!EspUtils.compareVersions(version,udpReq.getmDeviceInfo().getVersion())){
                freshInformation(getString(R.string.hint_click2));
                ToastUtils.showShort(R.string.hint_click2);
                restore();
                Log.e("traceUpdate","fresh_firmware_info is last");
                return;
            }
        }

        String file_name;
        // get file name
        try {
            file_name = null;

            // The file name is the device's host-name prefix plus the version plus ".bin". For
            // example, a prefix P and version 0.2.14 give P0.2.14.bin in the disk cache directory.
            String tmp = Constant.getStandardDeviceHostNameStart(udpReq.getmDeviceInfo().getDeviceSTId());
            if(tmp != null)
                file_name = tmp + version + ".bin";

            firmware_full_path = EspUtils.getDiskCacheDir(mContext) + File.separator + file_name;
            // The asset is copied only on first use; later attempts reuse the cached copy.
            if(EspUtils.isFileNotExists(mContext, firmware_full_path)){
                EspUtils.copyFileFromAssets(mContext, file_name, firmware_full_path);
            }
            freshInformation(firmware_full_path);
            // check file exist
            if (new File(firmware_full_path).exists()){
                Log.e("traceUpdate","fresh_firmware_info MSG_DOWNLOAD_FIRMWARE");
                mHandler.sendEmptyMessage(98);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("traceUpdate","fresh_firmware_info Unknown error!");
            freshInformation(getString(R.string.note_wifi_download5, -49));
            restore();
        }
    }

    /**
     * Resets state like restore but leaves the buttons disabled. update_finish uses it when the
     * stripe animation takes over, and interrupt_manage uses it before retrying.
     */
    private void restore0(){
        update_step = -1;
        cancel();
        isOnUpdate = false;
        closeProgress();
    }

    private void restore(){
        update_step = -1;
        cancel();

        btn_setEnabled(true);
        isOnUpdate = false;
        closeProgress();
    }

    /**
     * With detail display on, it logs completion and re-enables the buttons. Otherwise the buttons
     * stay disabled and the blinking image starts instead.
     */
    private void update_finish(){
        if(App.getApp().getSettings0("ENABLE_SHOE_UPDATE_DETAIL")) {
            freshInformation(getString(R.string.note_wifi_download8));
            restore();
        }else{
            restore0();
            setStripeInfo();
        }
    }

    private void update_fail(){
        freshInformation(getString(R.string.hint_wifi_download6));
        restore();
    }

    /**
     * 0 starts a new line and later values overwrite it. For example, 0, 35 and 60 leave a single
     * line showing 60.
     */
    private void update_percent(int percent){
        if(percent == 0) {
            freshInformation(getString(R.string.hint_wifi_download5, percent));
        }else {
            freshInformation0(getString(R.string.hint_wifi_download5, percent));
        }
    }

    /**
     * When isNew is false, the list must already hold at least one entry, because the last one is
     * removed first.
     */
    private void pushStringToList(String str, boolean isNew){
        if(isNew == false)
            showContent.remove(showContent.size()-1);
        showContent.add("\n" + str);
        Log.e(TAG, "\n" + str);
        // Trims from the front so only the newest 20 lines remain. For example, a 21st push drops
        // the oldest entry.
        if(showContent.size() > 20){
            do {
                showContent.remove(0);
            }while (showContent.size() > 20);
        }
    }

    /**
     * Joins every entry in order; the result starts with a newline because each entry carries one.
     */
    private String popStringFromList(){
        StringBuilder stringBuilder = new StringBuilder();
        for(String s : showContent){
            stringBuilder.append(s);
        }
        return stringBuilder.toString();
    }

    private void retry_fail(){
        freshInformation(getString(R.string.note_wifi_download6));
        ToastUtils.showShort(R.string.note_wifi_download6);
        restore();
    }

    /**
     * Codes: 100 percent in arg1, 99 finished, 101 failed, 91 version check timed out, 98 start
     * download, 27 retry failed, 16 image resource id in arg1.
     */
    public void manage_fragment(Message message){
        switch (message.what){
            case 100:
                update_percent(message.arg1);
                break;
            case 99:
                update_finish();
                break;
            case 91:
            case 101:
                update_fail();
                break;
            case 98:
                prepareForDownload();
                break;
            case 27:
                retry_fail();
                break;
            case 16:
                // Code 16 comes from FreshTimerTask, with a mipmap id in arg1, and swaps the
                // product image.
                iv_product.setImageResource(message.arg1);
                break;
        }
    }

    /**
     * Clears stage and timer, then reruns file preparation from the start. No new watchdog is
     * started, because update_step is -1.
     */
    public void interrupt_manage(){
        restore0();
        fresh_firmware_info();
    }

    private void closeProgress(){
        treeMainActivity activity = (treeMainActivity)mContext;
        if(activity != null)
            activity.closeProgress();
    }

    private void showProgress(){
        treeMainActivity activity = (treeMainActivity)mContext;
        if(activity != null)
            activity.showProgress(R.string.loading_dialog_text2,-1, Gravity.TOP);
    }

    private void updateProgress(){
        treeMainActivity activity = (treeMainActivity)mContext;
        if(activity != null)
            activity.updateProgress(R.string.hint_wifi_download9);
    }

    /**
     * Replaces any earlier StepCheck reference without cancelling it. Callers such as
     * prepareForDownload call cancel() first.
     */
    private void start(int step, long time){
        this.time = new StepCheck(step, time, 1000);
        this.time.start();
        isChecking = true;
    }

    private void cancel(){
        if(time != null && isChecking){
            time.cancel();
        }
    }

    /**
     * Countdown that shows elapsed seconds for the current stage, then reports a timeout only if
     * the stage it was started for is still current.
     */
    private class StepCheck extends CountDownTimer {
        private final long countDownInterval;
        private final long millisInFuture;
        private final int step;
        StepCheck(int step, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.countDownInterval = countDownInterval;
            this.millisInFuture = millisInFuture;
            this.step = step;
            // Cleared here and set true by start() right after construction.
            isChecking = false;
        }

        @Override
        public void onFinish() {
            isChecking = false;
            Log.e(TAG,"onFinish trace step = " + step);
            Log.e(TAG,"onFinish current step = " + update_step);

            // A timer whose stage has moved on stays silent. For example, a 1316 timer finishing
            // after the receiver set 1317 posts nothing.
            if(step == update_step) {
                switch (update_step) {
                    case 1314:
                    case 1315:
                        mHandler.sendEmptyMessage(91);
                        break;
                    case 1316:
                        mHandler.sendEmptyMessage(27);
                        break;
                }
            }
        }

        @Override
        public void onTick(long l) {
            // millisInFuture minus time left gives the time elapsed. With 10000 ms total and 7000
            // ms left, the result is (10000-7000)/1000 = 3 s shown.
            long ticks = (millisInFuture - l)/countDownInterval;
            // Switches on the current update_step rather than this timer's step, so the message
            // follows the live stage.
            switch (update_step){
                case 1314:
                    freshInformation0(getString(R.string.hint_wifi_download2, ticks));
                    break;
                case 1315:
                    freshInformation0(getString(R.string.hint_wifi_download4, ticks));
                    break;
                case 1316:
                    freshInformation0(getString(R.string.hint_wifi_download8, ticks));
                    break;
            }
        }
    }

    /**
     * Receives stage reports through the "update" extra. -1 re-enables the buttons with a note,
     * and 1317 leads to code 99 (update_finish).
     */
    private class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action == null)
                return;

            if(action.equals("download.firmware.file.action")){
                update_step = intent.getIntExtra("update", -1);
                if(update_step == -1){
                    btn_setEnabled(true);
                    freshInformation(getString(R.string.note_wifi_download4));
                }
                if(update_step == 1317){
                    if(App.getApp().getSettings0("ENABLE_SHOE_UPDATE_DETAIL"))
                        mHandler.sendEmptyMessage(99);
                    else
                        mHandler.sendEmptyMessageDelayed(99, 3000);
                }
            }
        }
    }

    /**
     * View.isShown is true only if rl_update and all its ancestors are visible; setStripeInfo is
     * what makes rl_update visible.
     */
    public boolean isUserExitEnable(){
        return rl_update.isShown();
    }
    private void setStripeInfo(){
        rl_update.setVisibility(View.VISIBLE);

        // Runs after rl_update's pending layout work. Any earlier blinking task is cancelled first
        // so only one runs at a time.
        rl_update.post(()->{
            if(isOnFresh)
                mFreshTimerTask.cancel();

            boolean isBatch3Device = false;
            String version = udpReq.getmDeviceInfo().getVersion();
            if(udpReq.getDeviceType() == 1){
                isBatch3Device = Constant.isBatch3Device(version);
            }
            mFreshTimerTask = new FreshTimerTask(mHandler, isBatch3Device);
            isOnFresh = true;
            // The first run comes after 100 ms, then one every 500 ms, so each image stays for 500
            // ms and a full blink cycle takes 1 s.
            freshTimer.schedule(mFreshTimerTask, 100, 500);
        });
    }

    /**
     * Runs on the Timer's background thread, so it changes no views itself; it posts code 16 with
     * an image id through the handler.
     */
    static class FreshTimerTask extends TimerTask{
        private final Handler mHandler;
        private final boolean isBatch3Device;
        private int tickCount;

        FreshTimerTask(Handler handler, boolean isBatch3Device){
            mHandler = handler;
            this.isBatch3Device = isBatch3Device;
            tickCount = 0;
        }

        @Override
        public void run() {
            int id;
            this.tickCount++;
            Message message = new Message();
            message.what = 16;
            // Odd ticks pick the normal image and even ticks the selected one. The first run, with
            // tickCount 1, therefore shows the normal image.
            if(tickCount%2 == 0) {
                id = (isBatch3Device)?R.mipmap.wifi_add_device_select1:R.mipmap.wifi_add_device_select;
            }
            else{
                id = (isBatch3Device)?R.mipmap.wifi_add_device_normal1:R.mipmap.wifi_add_device_normal;
            }
            message.arg1 = id;
            mHandler.sendMessage(message);
        }
    }
}
