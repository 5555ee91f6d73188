/*
 * Lets the user send the phone's current Wi-Fi SSID, BSSID and a typed password to a device
 * through an Esptouch task, then moves on to APScanActivity when the task succeeds. On Oreo and
 * later, onResume posts a handler message that runs the location-permission and GPS checks; only
 * when these pass is the Wi-Fi broadcast receiver registered. Below Oreo the receiver is
 * registered at once. Each network change runs onWifiChanged, which fills the fields, restores a
 * saved password for that BSSID and flags 5 GHz links. The confirm button saves the credentials
 * and starts EsptouchAsyncTask4, whose result decides whether to show a dialog or go to the next
 * screen.
 */
package com.galderio.wifi.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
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
import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchListener;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.espressif.iot.esptouch.util.ByteUtil;
import com.espressif.iot.esptouch.util.EspNetUtil;
import com.galderio.App;
import com.galderio.BaseActivity;
import com.galderio.R;
import com.galderio.utils.BitmapUtil;
import com.galderio.utils.GPS_Presenter;
import com.galderio.wifi.utils.WifiSupport;
import com.inuker.bluetooth.library.utils.Version;

import java.lang.ref.WeakReference;
import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

public class StaConnectActivity extends BaseActivity {

    /**
     * Created in init. Its callback posts REGISTER_BROADCAST when GPS is on; on Oreo and later
     * with GPS off, it shows a dialog whose only exits finish the activity.
     */
    private GPS_Presenter gps_presenter;
    private static final String TAG = StaConnectActivity.class.getSimpleName();

    /**
     * Handler message codes. MyHandler masks msg.what with 0xff, so these values must stay below
     * 256 to match unchanged.
     */
    private static final int REGISTER_BROADCAST = 81;
    private static final int REQUEST_LOCATION_RIGHTS = 82;
    /**
     * Request code that ties PermissionGen's callbacks to the annotated success_location and
     * fail_location methods.
     */
    private static final int LOCATION_REQUEST = 200;
    /**
     * Result code for the location-settings screen; onActivityResult checks it before re-testing
     * GPS.
     */
    private static final int GPS_REQUEST_ACTION = 3345;

    /**
     * The text shows the SSID. The tag holds the SSID bytes that the confirm button sends; a null
     * tag makes onClick encode the text instead.
     */
    private EditText mApSsidTV;
    /**
     * The text holds the BSSID string, which is parsed into bytes for Esptouch and also prefixes
     * the preference keys for saved credentials.
     */
    private TextView mApBssidTV;
    private PowerfulEditText tv_psw;
    private TextView tv_apmode;
    private ImageView iv_change_wifi;
    private Button mConfirmBtn;
    private Button bt_add;
    private WifiSupport mWifiSupport;
    /**
     * The running Esptouch task, or null. It is cleared in onPostExecute and when Wi-Fi is lost,
     * and replaced on each confirm.
     */
    private EsptouchAsyncTask4 mTask;
    private MyHandler mHandler;
    /**
     * Reset to false before each task and set true once a non-cancelled result is handled; the
     * failure dialog appears only while it is false.
     */
    private boolean isNoted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        setContentView(R.layout.activity_sta_connect);

        iv_change_wifi = findViewById(R.id.iv_change_wifi);
        mApSsidTV = findViewById(R.id.ap_ssid_text);
        mApSsidTV.clearFocus();
        mApBssidTV = findViewById(R.id.ap_bssid_text);
        tv_psw = findViewById(R.id.tv_psw);
        tv_psw.requestFocus();
        tv_apmode = findViewById(R.id.tv_apmode);
        mConfirmBtn = findViewById(R.id.confirm_btn);
        bt_add = findViewById(R.id.bt_add);
        // The direct-scan button stays visible only when the app setting ENABLE_SCAN_WIFI_DIRECTLY
        // is true.
        if(!App.getApp().getSettings0("ENABLE_SCAN_WIFI_DIRECTLY"))bt_add.setVisibility(View.GONE);
        // Must run after the views are looked up, because it attaches listeners to them and
        // creates mHandler, which onResume uses.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause unregisters the receiver, so each resume must register it again. On Oreo and
        // later the permission and GPS checks run first and register it only when they complete.
        if(Version.isOreo()){
            mHandler.sendEmptyMessage(REQUEST_LOCATION_RIGHTS);
        }
        else {
            registerBroadcastReceiver();
        }
    }

    @Override
    protected void onPause() {
        // The flag keeps unregisterReceiver from running on a receiver that was never registered,
        // which the platform rejects with an exception.
        if (mReceiverRegistered) {
            unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy");
        // Drops a pending REGISTER_BROADCAST, such as the 1500 ms one posted from
        // onActivityResult, so the receiver is not registered after destruction.
        mHandler.removeMessages(REGISTER_BROADCAST);
        if (mReceiverRegistered) {
            unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }
        // cancelEsptouch also hides the progress dialog and dismisses any result dialog still
        // showing.
        if (mTask != null) mTask.cancelEsptouch(this);
        if(null != gps_presenter)gps_presenter.onDestroy();
        super.onDestroy();
    }



    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.tab_sta_connect);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mWifiSupport = new WifiSupport(this);

        tv_apmode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        tv_apmode.getPaint().setAntiAlias(true);
        // Stays disabled until onWifiChanged receives a connected network.
        mConfirmBtn.setEnabled(false);
        // The activity itself handles clicks; onClick tells the four views apart by identity.
        mConfirmBtn.setOnClickListener(this);
        tv_apmode.setOnClickListener(this);
        iv_change_wifi.setOnClickListener(this);
        bt_add.setOnClickListener(this);

        mHandler = new MyHandler(this);
        // A GPS check with a false result only matters on Oreo and later; there the user can only
        // leave the screen.
        gps_presenter = new GPS_Presenter(this, (isOPen) -> {
                        if (isOPen) mHandler.sendEmptyMessage(REGISTER_BROADCAST);
                        else if(Version.isOreo()){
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
                    });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow simply closes the screen.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Always listens for Wi-Fi network state changes. On Pie and later it also listens for
     * location provider changes, so switching location on or off refreshes the SSID.
     */
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        if (Version.isPie()) {
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        }
        registerReceiver(mReceiver, filter);
        mReceiverRegistered = true;
    }

    /**
     * Holds the activity weakly so queued messages do not keep a destroyed activity alive. A
     * message that arrives after the activity is collected is ignored.
     */
    static class MyHandler extends Handler {
        WeakReference<StaConnectActivity> mActivity;

        MyHandler(StaConnectActivity act) {
            mActivity = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            StaConnectActivity activity = mActivity.get();
            if (activity != null) {
                // The low byte of msg.what selects the action; codes 81 and 82 pass through the
                // mask unchanged.
                switch (msg.what & 0xff) {
                    case REQUEST_LOCATION_RIGHTS:
                        activity.request_location_rights();
                        break;
                    case REGISTER_BROADCAST:
                        activity.registerBroadcastReceiver();
                        break;
                }
            }
        }
    }

    private boolean mReceiverRegistered = false;
    /**
     * Set by onWifiChanged from the link frequency. While true, the confirm button only shows a
     * warning.
     */
    private boolean is5GWiFi = false;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            switch (action) {
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    // Uses the WifiInfo carried by the broadcast when present; otherwise it asks
                    // WifiSupport for the current connection.
                    WifiInfo wifiInfo = intent.hasExtra(WifiManager.EXTRA_WIFI_INFO)
                            ? intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO)
                            : mWifiSupport.getConnectedWifiInfo();
                    onWifiChanged(wifiInfo);
                    break;
                case LocationManager.PROVIDERS_CHANGED_ACTION:
                    // This action carries no WifiInfo, so the current connection is read again.
                    onWifiChanged(mWifiSupport.getConnectedWifiInfo());
                    break;
            }
        }
    };

    /**
     * A null WifiInfo means no usable connection. The SSID field and tag are cleared and confirm
     * is disabled; a running task is cancelled and the user is told the Wi-Fi was lost.
     */
    private void onWifiChanged(WifiInfo wifiInfo) {
        if (wifiInfo == null) {
            mApSsidTV.setText("");
            mApSsidTV.setTag(null);
            mApBssidTV.setTag("");
            mConfirmBtn.setEnabled(false);

            if (mTask != null) {
                mTask.cancelEsptouch(this);
                mTask = null;
                AlertDialog.Builder builder = new AlertDialog.Builder(StaConnectActivity.this);
                builder.setMessage("Wifi disconnected or changed")
                        .setNegativeButton(R.string.str_cancel, null);
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(DialogInterface::dismiss);
                dialog.show();
                BitmapUtil.setDialogCenter(this, dialog);
            }
        } else {
            String ssid;
            // On Oreo and later the SSID comes from WifiSupport.isExist, looked up by the network
            // id; earlier versions read it straight from WifiInfo.
            if(Version.isOreo()){
                ssid = mWifiSupport.isExist(wifiInfo.getNetworkId());
                Log.e(TAG, "1.onWifiChanged ssid = " + ssid);
            }
            else{
                ssid = wifiInfo.getSSID();
                Log.e(TAG, "2.onWifiChanged ssid = " + ssid);
            }
            // Removes surrounding quotes, for example "\"Home\"" becomes "Home". Without this, the
            // quotes would be shown and sent as part of the SSID.
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            // An empty name after stripping falls back to WifiSupport's own SSID lookup.
            if (ssid.length()<=0)
                ssid = mWifiSupport.getWiFiSSID();
            Log.e(TAG, "3.onWifiChanged ssid = " + ssid);

            mApSsidTV.setText(ssid);
            mApSsidTV.setTag(ByteUtil.getBytesByString(ssid));
            // The tag ends up holding the SSID bytes taken from the WifiInfo, so Esptouch receives
            // those rather than bytes re-encoded from the displayed text.
            byte[] ssidOriginalData = WifiSupport.getOriginalSsidBytes(wifiInfo);
            mApSsidTV.setTag(ssidOriginalData);
            String bssidStr = wifiInfo.getBSSID();
            mApBssidTV.setText(bssidStr);

            SPUtils spUtils = App.getApp().getSPUtils();
            // Saved credentials use the BSSID plus a suffix as the key: BSSID "X" stores the SSID
            // under "X1" and the password under "X2". The password is restored only when an SSID
            // entry exists.
            String sta_ID = bssidStr+"1";
            String sta_ssid = spUtils.getString(sta_ID, "");
            if (sta_ssid.length() > 0) {
                String sta_key = bssidStr+"2";
                String sta_psw = spUtils.getString(sta_key,"");
                tv_psw.setText(sta_psw);
                Log.e(TAG, "load " + "ssid = " + sta_ssid+", sta_bssid = "+bssidStr);
            }

            mConfirmBtn.setEnabled(true);
            // Report to the user if the WiFi is not a 2.4g Wi-Fi
            int wifiFrequency = wifiInfo.getFrequency();
            // Frequencies strictly between 4900 and 5900 MHz count as 5 GHz. For example, 5180
            // sets the flag and 2437 clears it. Confirm stays enabled either way, and onClick
            // enforces the block.
            if (wifiFrequency > 4900 && wifiFrequency < 5900) {
                // Connected 5g wifi. Device does not support 5g
                ToastUtils.showLong(R.string.hint_no_5g_wifi);
                is5GWiFi = true;
            } else {
                is5GWiFi = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mConfirmBtn) {
            // A 5 GHz link stops here, before anything is saved or started.
            if (is5GWiFi) {
                ToastUtils.showLong(R.string.hint_no_5g_wifi);
                return;
            }

            String apSsid = mApSsidTV.getText().toString();
            // Falls back to encoding the visible text when no SSID bytes were stored, for example
            // after a disconnect cleared the tag.
            byte[] btSsid = mApSsidTV.getTag() == null ? ByteUtil.getBytesByString(apSsid)
                    : (byte[]) mApSsidTV.getTag();
            String apPassword = tv_psw.getText().toString();
            byte[] apPwdData = ByteUtil.getBytesByString(apPassword);
            // The ASCII "1" is parsed back to the integer 1 in doInBackground and passed to
            // executeForResults as the result count.
            byte[] deviceCountData = "1".getBytes();
            // A first byte of 0 makes doInBackground call setPackageBroadcast(false).
            byte[] broadcastData = {0};

            String bssid = mApBssidTV.getText().toString();
            byte[] btBssid = EspNetUtil.parseBssid2bytes(bssid);

            SPUtils spUtils = App.getApp().getSPUtils();
            String sta_ID = bssid+"1";
            // Credentials are saved before the task starts, so the next onWifiChanged on this
            // BSSID restores the password even if the task fails.
            spUtils.put(sta_ID, apSsid, true);
            String sta_psw = bssid+"2";
            spUtils.put(sta_psw, apPassword, true);
            Log.e(TAG, "save " + "ssid = " + apSsid+", sta_bssid = "+bssid);

            // Interrupts any earlier task so that only one Esptouch run is active at a time.
            if (mTask != null) {
                mTask.cancelEsptouch(this);
            }
            isNoted = false;
            mTask = new EsptouchAsyncTask4(this);
            // The parameter order must match the indexes 0 to 4 that doInBackground reads.
            mTask.execute(btSsid, btBssid, apPwdData, deviceCountData, broadcastData);
        }
        if (v == bt_add) gotoNextActivity();
        if (v == tv_apmode) {
            Intent intent = new Intent(this, WifiPreviewActivity.class);
            // Opens WifiPreviewActivity with isSTA false and isCompatibility true.
            intent.putExtra("isSTA", false);
            intent.putExtra("isCompatibility", true);
            startActivity(intent);
        }
        if (v == iv_change_wifi) {
            // When the user returns from system Wi-Fi settings, onResume registers the receiver
            // again and the new network is shown.
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }

    /**
     * Stops any running task, then after 1000 ms opens APScanActivity with isSTA true and finishes
     * this screen. The Handler is created on the calling thread, which is the main thread for both
     * callers.
     */
    private void gotoNextActivity() {//前往下一个安装界面
        Log.e(TAG, "gotoNextActivity");
        if (mTask != null) mTask.cancelEsptouch(this);
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            Intent intent = new Intent(this, APScanActivity.class);
            intent.putExtra("isSTA", true);
            startActivity(intent);
            finish();
        }, 1000);
    }

    /**
     * an {@link AsyncTask} for {@link EsptouchTask}
     */
    private static class EsptouchAsyncTask4 extends AsyncTask<byte[], Void, List<IEsptouchResult>> {

        /**
         * Weak, so a queued task does not keep the activity alive. Each callback calls get()
         * without a null check.
         */
        private final WeakReference<StaConnectActivity> mActivity;

        // guards creation of the esptouch task against a concurrent cancel
        private final Object mLock = new Object();
        private AlertDialog mResultDialog;
        private IEsptouchTask mEsptouchTask;

        EsptouchAsyncTask4(StaConnectActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        /**
         * cancel(true) marks the AsyncTask cancelled, so onPostExecute will not run. Interrupting
         * under mLock closes the race with doInBackground: either the Esptouch task already exists
         * and is interrupted here, or it is created later and interrupts itself after seeing
         * isCancelled.
         */
        void cancelEsptouch(StaConnectActivity activity) {
            cancel(true);
            activity.hideProgress();
            if (mResultDialog != null) {
                mResultDialog.dismiss();
            }
            synchronized (mLock) {
                if (mEsptouchTask != null) {
                    mEsptouchTask.interrupt();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // The listener passed to showProgress1 logs a back-press cancel and interrupts the
            // Esptouch task if one has been created. It takes the same lock as creation.
            mActivity.get().showProgress1(R.string.str_connection, dialog -> {
                synchronized (mLock) {
                    Log.i(TAG, "progress dialog back pressed canceled");
                    if (mEsptouchTask != null) {
                        mEsptouchTask.interrupt();
                    }
                }
            });
        }

        @Override
        protected List<IEsptouchResult> doInBackground(byte[]... params) {
            StaConnectActivity activity = mActivity.get();
            int taskResultCount;
            synchronized (mLock) {
                byte[] apSsid = params[0];
                byte[] apBssid = params[1];
                byte[] apPassword = params[2];
                byte[] deviceCountData = params[3];
                byte[] broadcastData = params[4];
                // An empty count array gives -1; the bytes "1" give 1.
                taskResultCount = deviceCountData.length == 0 ? -1 : Integer.parseInt(new String(deviceCountData));
                Context context = activity.getApplicationContext();
                mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, context);
                // Only a first byte of exactly 1 turns package broadcasting on.
                mEsptouchTask.setPackageBroadcast(broadcastData[0] == 1);
                // The activity's listener shows a toast for each device that reports back while
                // the task runs.
                mEsptouchTask.setEsptouchListener(activity.myListener);
                // Covers a cancel that arrived before the task existed, when cancelEsptouch had
                // nothing to interrupt.
                if (isCancelled()) mEsptouchTask.interrupt();
            }
            // Runs outside the lock, so cancelEsptouch and the progress listener can take the lock
            // and interrupt the task while this call blocks.
            return mEsptouchTask.executeForResults(taskResultCount);
        }

        @Override
        protected void onPostExecute(List<IEsptouchResult> result) {
            StaConnectActivity activity = mActivity.get();
            activity.hideProgress();
            mResultDialog = new AlertDialog.Builder(activity).create();
            mResultDialog.setCanceledOnTouchOutside(false);
            // A null list is treated as a failure to create the task. The dialog reports it and
            // mTask is cleared so a new attempt can start.
            if (result == null) {
                mResultDialog.setMessage("Create Esptouch task failed, the esptouch port could be used by other thread");
                mResultDialog.show();
                BitmapUtil.setDialogCenter(activity, mResultDialog);
                activity.mTask = null;
                return;
            }

            // check whether the task is cancelled and no results received
            IEsptouchResult firstResult = result.get(0);
            // A cancelled first result means the run was interrupted with no results, so no dialog
            // is shown and only mTask is cleared.
            if (!firstResult.isCancelled()) {
                if (firstResult.isSuc()) {
                    mResultDialog.setMessage("Esptouch success!");
                    mResultDialog.show();
                    BitmapUtil.setDialogCenter(activity, mResultDialog);

                    activity.gotoNextActivity();
                } else {
                    if(!activity.isNoted){
                        mResultDialog.setMessage("Esptouch fail！");
                        mResultDialog.show();
                        BitmapUtil.setDialogCenter(activity, mResultDialog);
                    }
                }
                activity.isNoted=true;
            }
            activity.mTask = null;
        }
    }

    /**
     * Invoked by the Esptouch task for each result as it arrives; onEsptoucResultAddedPerform
     * posts the toast with runOnUiThread.
     */
    private final IEsptouchListener myListener = result -> onEsptoucResultAddedPerform(result);

    private void onEsptoucResultAddedPerform(final IEsptouchResult result) {
        runOnUiThread(() -> ToastUtils.showLong(result.getBssid() +" is connected to the wifi"));
    }

    /**
     * Guards against starting a second permission flow while one is still open, for example when a
     * permission prompt or dialog makes the activity resume again. Every exit path sets it back to
     * false.
     */
    private boolean isOnRoute = false;//是否已运行路线
    /**
     * Pie and later ask for both coarse and fine location; Marshmallow to Oreo ask for coarse
     * only; older versions go straight to permissionSuccess.
     */
    private void request_location_rights() {
        if (!isOnRoute) {
            isOnRoute = true;
            if(Version.isPie())PermissionGen.needPermission(StaConnectActivity.this, LOCATION_REQUEST,
                                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION});
            else if(Version.isMarshmallow())PermissionGen.needPermission(StaConnectActivity.this, LOCATION_REQUEST,
                                        Manifest.permission.ACCESS_COARSE_LOCATION);
            else permissionSuccess();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the result to PermissionGen, which calls the method annotated with the matching
        // request code.
        PermissionGen.onRequestPermissionsResult(StaConnectActivity.this, requestCode, permissions, grantResults);
    }

    /**
     * shouldShowRequestPermissionRationale returns false when no explanation should be shown, such
     * as after a "don't ask again" denial. On Pie and later a false result for either permission
     * counts.
     */
    private boolean isUserSelectNeverRequery() {
        boolean isReject1, isReject2;
        isReject1 = !ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.ACCESS_COARSE_LOCATION);
        isReject2 = !ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.ACCESS_FINE_LOCATION);
        if(Version.isPie()) return isReject1 | isReject2;
        else return isReject1;
    }

    /**
     * With GPS off, the dialog either sends the user to location settings, checked again in
     * onActivityResult, or finishes the activity. With GPS on, or below Marshmallow, it posts
     * REGISTER_BROADCAST directly.
     */
    private void permissionSuccess(){//Runtime Permission Request Success Processing
        if(Version.isMarshmallow()){
            if (!GPS_Presenter.gpsIsOpen(StaConnectActivity.this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(StaConnectActivity.this);
                builder.setTitle(R.string.notifyTitle)
                        .setMessage(R.string.gpsNotifyMsg)
                        .setNegativeButton(R.string.str_cancel, (dialog, which) -> {
                            isOnRoute = false;
                            finish();
                        })
                        .setPositiveButton(R.string.setting, (dialog, which) -> {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, GPS_REQUEST_ACTION);
                            isOnRoute = false;
                        });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(dialog1 -> {
                    isOnRoute = false;
                    finish();
                    dialog1.dismiss();
                });
                dialog.show();
                BitmapUtil.setDialogCenter(StaConnectActivity.this, dialog);
            } else {
                mHandler.sendEmptyMessage(REGISTER_BROADCAST);
                isOnRoute = false;
            }
        }
        else{
            mHandler.sendEmptyMessage(REGISTER_BROADCAST);
            isOnRoute = false;
        }
    }

    /**
     * Called by PermissionGen when every requested location permission is granted.
     */
    @PermissionSuccess(requestCode = LOCATION_REQUEST)
    public void success_location() {
        Log.e("permission", "LOCATION permission granted success");
        permissionSuccess();
    }

    /**
     * Reached when location permission is refused. If the system will not ask again, the dialog
     * offers the app details screen; otherwise the screen simply closes.
     */
    @PermissionFail(requestCode = LOCATION_REQUEST)
    public void fail_location() {
        if (isUserSelectNeverRequery()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(StaConnectActivity.this);
            builder.setTitle(R.string.notifyTitle)
                    .setMessage(R.string.locationRightsMsg)
                    .setNegativeButton(R.string.str_cancel, (dialog, id) -> {
                        isOnRoute = false;
                        finish();
                    })
                    .setPositiveButton(R.string.setting, (dialog, id) -> {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
                        startActivity(intent);
                        isOnRoute = false;
                    });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(dialog12 -> {
                isOnRoute = false;
                finish();
                dialog12.dismiss();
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
        // When GPS is now on, registration is posted after 1500 ms; onDestroy removes that message
        // if it is still pending. When GPS is still off, the screen closes only if the settings
        // screen did not return RESULT_OK.
        if (GPS_REQUEST_ACTION == requestCode) {
            if (GPS_Presenter.gpsIsOpen(StaConnectActivity.this))
                mHandler.sendEmptyMessageDelayed(REGISTER_BROADCAST, 1500);
            else if (resultCode != RESULT_OK) finish();
        }
    }
}
