/*
 * Main tabbed screen that hosts the home, custom, group and account fragments and coordinates WiFi
 * devices over UDP and Bluetooth devices over a mesh library. Fragment callbacks, UDP replies,
 * mesh bus events and timers all become numbered messages on the single MyHandler, whose
 * handleMessage dispatches them back into the activity's private methods on the main thread. The
 * Bluetooth path runs location permission, then the GPS check, then message 81 to bind the mesh,
 * then the CHANNEL_READY event that starts the select model. The WiFi path runs freshUserInfo,
 * which starts UDP and creates a net, runs a timed radio search, or opens sessions and queries
 * firmware versions one device per timer tick. The isOnRoute and isOnSearch flags, and the
 * sendType, deviceIndex, destNumber and receiveVersionCounter counters, are the state shared
 * between those steps.
 */
package com.galderio.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ToastUtils;
import com.galderio.App;
import com.galderio.BaseActivity;
import com.galderio.R;
import com.galderio.bluetooth.activity.BLEArrayActivity;
import com.galderio.bluetooth.activity.LaserArrayActivity;
import com.galderio.bluetooth.data.BulkStatus;
import com.galderio.bluetooth.data.DeviceModel;
import com.galderio.bluetooth.utils.BluetoothUtil;
import com.galderio.bluetooth.utils.Commands;
import com.galderio.csrmesh.api.MeshLibraryManager;
import com.galderio.csrmesh.data.model.SelectModel;
import com.galderio.csrmesh.data.model.listeners.LogLevel;
import com.galderio.csrmesh.events.MeshSystemEvent;
import com.galderio.fragment.AccountFragment;
import com.galderio.fragment.CustomFragment;
import com.galderio.fragment.GroupFragment;
import com.galderio.fragment.HomeFragment;
import com.galderio.utils.BitmapUtil;
import com.galderio.utils.GPS_Presenter;
import com.galderio.wifi.activity.WiFiToBLEActivity;
import com.galderio.wifi.activity.treeMainActivity;
import com.galderio.wifi.data.WiFiGroup;
import com.galderio.wifi.data.WiFiStatus;
import com.galderio.wifi.data.createNet;
import com.galderio.wifi.data.createSession;
import com.galderio.wifi.data.deviceInfo;
import com.galderio.wifi.data.radioStart;
import com.galderio.wifi.data.radioStop;
import com.galderio.wifi.data.udpEcho;
import com.galderio.wifi.okhttp.okHttpImpl;
import com.galderio.wifi.utils.EspUtils;
import com.galderio.wifi.utils.GloveBox;
import com.galderio.wifi.utils.MyTimeTask;
import com.galderio.wifi.utils.UDPReq;
import com.galderio.wifi.utils.WifiSupport;
import com.inuker.bluetooth.library.utils.Version;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONException;
import org.json.JSONObject;

public class CenterActivity extends BaseActivity {
    private static final String TAG = CenterActivity.class.getSimpleName();
    /**
     * Set by onResume and onPause; message 83 skips its mesh select and status queries while this
     * is true.
     */
    private boolean isPause = false;
    private HomeFragment mHomeFragment;
    private CustomFragment mCustomFragment;
    private GroupFragment mGroupFragment;
    private SparseArray<Fragment> mFragmentSparseArray;
    private MyHandler mHandler;
    private TextView home_tab, custom_tab, group_tab, account_tab;
    private ImageView add_tab;
    private GPS_Presenter gps_presenter;
    /**
     * Set only by freeResourec, so a SERVICE_SHUTDOWN event finishes the activity only after the
     * user chose to leave.
     */
    private boolean mShuttingDown = false;
    /**
     * isOnRoute blocks a second location permission request while one is pending and is cleared on
     * every exit of the permission and GPS dialogs; isOnSearch blocks a second radio start until
     * hideRefreshAnimation clears it.
     */
    private boolean isOnRoute, isOnSearch;

    // 操作队列
    private int destNumber = 0;
    /**
     * Version query cursor: sendType 3 means a query is running and -1 means idle, while
     * deviceIndex is the next device to probe and becomes -1 when the scan ends.
     */
    private int deviceIndex, sendType = -1;
    private MyTimeTask mMyTimeTask;
    /**
     * Counts devices whose version first arrived during the current query; compared against
     * destNumber to decide when every missing version is in.
     */
    private int receiveVersionCounter = 0;
    private BluetoothUtil mBluetoothUtil;
    private SelectModel mSelectModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        // initView must run before init, because init wires click listeners and calls setSelected
        // on the tab views that initView looks up.
        setContentView(R.layout.activity_center);
        initView();
        init();
    }

    @Override
    protected void onStart() {
        // mHandler already exists here because init creates it during onCreate, so the base class
        // always receives a non-null handler.
        setCurrentHandler(mHandler);
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        // 注册监听设备状态
        if (udpReq != null) {
            udpReq.setHandler(mHandler);
        }
        App.getApp().setMeshHandler(mHandler);
        mSelectModel.isPause();
        isPause = false;
        // A missing mesh manager means the mesh was never bound, so message 82 restarts the chain
        // of location permission, GPS check and mesh binding.
        if (null != MeshLibraryManager.getInstance()) {
            Log.e("traceBluetooth", "null != MeshLibraryManager.getInstance()");
            if (MeshLibraryManager.getInstance().isChannelReady()) {
                // With the channel ready but the select model not started, connecting it here
                // resumes mesh polling without rebinding.
                if (!mSelectModel.isStart()) {
                    // 如果没有连接则重新连接，连接成功进行select查询
                    mSelectModel.connected(mHandler);
                }
            } else {
                Log.e("traceBluetooth", "MeshLibraryManager.getInstance().isChannelReady() false");
            }
        } else {
            Log.e("traceBluetooth", "onResume sendEmptyMessage(Constant.MSG_REQUEST_LOCATION)");
            mHandler.sendEmptyMessage(82);
        }
        Boolean isForceFresh = App.getApp().getSettings0("isForceFresh");
        if (isForceFresh) {
            setSelected(R.id.home_tab);
        }
        mSelectModel.setNum(2);
    }

    @Override
    protected void onPause() {
        Log.e(TAG, "onPause");
        Log.e("traceProgress", "onPause closeProgress ");
        // Forced close so a progress dialog cannot stay on screen over another activity.
        closeProgress(true);
        hideRefreshAnimation();
        if (mHandler != null) {
            // Drops any pending message 19 so the network timeout toast is not shown after the
            // screen is left.
            mHandler.removeMessages(19);
        }

        if (udpReq != null) {
            udpReq.setHandler(null);
        }

        // Mesh and UDP handlers are cleared together with isPause, so no reply or poll reaches
        // this screen until onResume sets them again.
        mSelectModel.isPause();
        isPause = true;
        App.getApp().setMeshHandler(null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy");
        if (gps_presenter != null) {
            gps_presenter.onDestroy();
        }
        // The Otto bus throws IllegalArgumentException when an object that is not registered is
        // unregistered, which happens when SERVICE_SHUTDOWN has already unregistered this
        // activity.
        try {
            App.bus.unregister(this);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "bus already unregistered");
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 3344: // bluetooth enable request
                Log.e("traceBluetooth", "onActivityResult Constants.REQUEST_CODE_BLUETOOTH_ON");
                break;
            case 3345: // returned from location settings

                // Binding is retried only if the user actually turned location on in settings; the
                // 1500 ms delay posts message 81 to bindMesh a little later instead of
                // immediately.
                if (GPS_Presenter.gpsIsOpen(this)) {
                    mHandler.sendEmptyMessageDelayed(81, 1500);
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected boolean isBluetoothControlWindow() {
        // True only when the saved Bluetooth device list exists and holds at least one device; a
        // null or empty list means this screen does not control Bluetooth.
        List<DeviceModel> deviceModels = App.getApp().getDevicesList();
        if (deviceModels != null) {
            if (deviceModels.size() > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back does not call super; it tears down network and mesh resources and exits the app
        // through freeResourec.
        freeResourec();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            freeResourec();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        PermissionGen.onRequestPermissionsResult(this, requestCode,
                permissions, grantResults);
    }

    @Subscribe
    public void onEvent(MeshSystemEvent event) {
        // Mesh library events arrive on the bus and are turned into handler messages so that the
        // UI work runs through handleMessage.
        switch (event.what) {
            case BT_REQUEST:
                Log.e(TAG, "MeshService未打开蓝牙");
                // Bluetooth is off, so every device is marked offline before message 78 clears the
                // added list and sends the user to system Bluetooth settings.
                App.getApp().setAllOffline();

                mHandler.sendEmptyMessage(78);
                break;
            case CHANNEL_NOT_READY:
                Log.e(TAG, "CHANNEL_NOT_READY");
                mHandler.sendEmptyMessage(80);
                break;
            case CHANNEL_READY:
                Log.e(TAG, "CHANNEL_READY");
                // The Bluetooth channel and network passphrase are configured before message 79
                // connects the select model, which needs a ready channel.
                MeshLibraryManager.getInstance().setBluetoothChannelEnabled();
                MeshLibraryManager.getInstance().setNetworkPassPhrase("686868");
                mHandler.sendEmptyMessage(79);
                break;
            case SERVICE_SHUTDOWN:
                // Ignored unless freeResourec started the shutdown; in that case the bus
                // registration and the mesh manager are released before finishing.
                if (mShuttingDown) {
                    App.bus.unregister(this);
                    if (MeshLibraryManager.getInstance() != null) {
                        MeshLibraryManager.getInstance().onDestroy();
                    }
                    finish();
                }
                break;
            default:
                break;
        }
    }

    private void permissionSuccess() {
        // Only Marshmallow and later need location services on for Bluetooth scanning here, so
        // older versions go straight to binding.
        if (Version.isMarshmallow()) {
            if (!GPS_Presenter.gpsIsOpen(this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CenterActivity.this);
                builder.setTitle(R.string.notifyTitle)
                        .setMessage(R.string.gpsNotifyMsg)
                        .setNegativeButton(R.string.str_cancel, (dialog, which) -> {
                            // Every button and the cancel listener reset isOnRoute, so
                            // request_location_rights can run again after this dialog closes.
                            isOnRoute = false;
                        })
                        .setPositiveButton(R.string.setting, (dialog, which) -> {
                            // Request code 3345 routes the return from location settings to
                            // onActivityResult, which binds only if GPS is now on.
                            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 3345);
                            isOnRoute = false;
                        });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener((dlg) -> {
                    isOnRoute = false;
                    dlg.dismiss();
                });
                dialog.show();
                BitmapUtil.setDialogCenter(CenterActivity.this, dialog);
            } else {
                Log.e("traceBluetooth", "1.permissionSuccess sendEmptyMessage(Constant.MSG_BIND_MESH)");
                mHandler.sendEmptyMessage(81);
                isOnRoute = false;
            }
        } else {
            Log.e("traceBluetooth", "2.permissionSuccess sendEmptyMessage(Constant.MSG_BIND_MESH)");
            mHandler.sendEmptyMessage(81);
            isOnRoute = false;
        }
    }

    @PermissionSuccess(requestCode = 200)
    public void success_location() {
        Log.e("permission", "LOCATION permission granted success");
        permissionSuccess();
    }

    @PermissionFail(requestCode = 200)
    public void fail_location() {
        Log.e("permission", "LOCATION permission granted is canceled");
        // When the system will no longer show the permission prompt, the only remedy is the app
        // details settings screen, so a dialog offers to open it.
        if (isUserSelectNeverRequery()) {
            Log.e("permission", "user select never requery");
            AlertDialog.Builder builder = new AlertDialog.Builder(CenterActivity.this);
            builder.setTitle(R.string.notifyTitle)
                    .setMessage(R.string.locationRightsMsg)
                    .setNegativeButton(R.string.str_cancel, (dialog, which) -> {
                        isOnRoute = false;
                    })
                    .setPositiveButton(R.string.setting, (dialog, which) -> {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        isOnRoute = false;
                    });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener((dlg) -> {
                isOnRoute = false;
                dlg.dismiss();
            });
            dialog.show();
            BitmapUtil.setDialogCenter(CenterActivity.this, dialog);
        } else {
            // A plain denial just releases the guard, so the next message 82 asks for the
            // permission again.
            isOnRoute = false;
        }
    }

    public void freshUserInfo() {
        Log.e("traceProgress", "freshUserInfo HideRefreshingBar");
        // Stops the home list's pull-to-refresh spinner before the network state decides what to
        // refresh.
        HideRefreshingBar();
        int networkState = App.getApp().getNetWorkState();
        // The three branches are the values -1, 0 and 1 from getNetWorkState; any other value does
        // nothing.
        switch (networkState) {
            case -1: {
                Log.e("traceProgress", "freshUserInfo NETWORK_NONE");
                // no network, mark all WiFi devices offline.
                App.getApp().setAllWifiOffline();
                freshRecyclerView();
            }
            break;
            case 0: {
                boolean isLogin = App.getApp().getSettings0("isLogin");
                // Logged-in users refresh from the server only when some WiFi device is not online
                // on the LAN.
                if (isLogin) {
                    // get user info when not all devices are online.
                    if (!App.getApp().isAllWifiLANOnline()) {//个别设备需要重新连接wifi
                        udpReq.getUdp().getUserInfo();
                    }
                } else {
                    // Without a login there is no server to ask, so listed WiFi devices are marked
                    // offline, message 95 refreshes the list and a hint is shown.
                    if (App.getApp().getDataSize() > 0) {
                        App.getApp().setAllWifiOffline();
                        mHandler.sendEmptyMessage(95);
                        // 提醒用户，未必正在WIFI下
                        ToastUtils.showLong(R.string.hint_none_work);
                    }
                }
            }
            break;
            case 1: {
                // No UDP client yet, so message 49 runs init_net, which starts UDP and creates or
                // reuses a net before message 38 brings the flow back here.
                if (null == udpReq.getClient()) {
                    mHandler.sendEmptyMessage(49);
                } else if (App.getApp().getDataSize() > 0) {
                    // 需要刷新设备,阻止用户操作
                    showProgress(R.string.loading_dialog_text);
                    mHandler.sendEmptyMessage(50);
                    Log.e(TAG, "sendEmptyMessageDelayed MSG_STOP_RADIO");
                    mHandler.sendEmptyMessageDelayed(51, 6 * 1000);
                }
            }
            break;
            default:
                break;
        }
    }

    public void freeResourec() {
        okHttpImpl.getInstance().cancelRequests();
        // Set before shutdown so the SERVICE_SHUTDOWN event that follows is treated as a request
        // to finish.
        mShuttingDown = true;
        if (null != MeshLibraryManager.getInstance()) {
            MeshLibraryManager.getInstance().shutdown();
        }
        System.gc();
        App.getApp().exit();
    }

    public void closeProgress(boolean isForce) {
        // isForce hides the dialog at once; otherwise, with Bluetooth devices saved, the dialog
        // stays until the mesh manager exists and its channel is ready. For example, with two
        // saved Bluetooth devices and no manager yet, a non-forced call returns without hiding.
        if (isForce) {
            hideProgress();
            return;
        }
        if (App.getApp().getDevicesList().size() > 0) {
            if (MeshLibraryManager.getInstance() == null) {
                return;
            } else if (!MeshLibraryManager.getInstance().isChannelReady()) {
                return;
            }
        }
        hideProgress();
    }

    public void showProgress(int messageID) {
        // A second argument of -1 is passed to the base showProgress overload.
        showProgress(messageID, -1);
    }

    private void initView() {
        home_tab = (TextView) findViewById(R.id.home_tab);
        custom_tab = (TextView) findViewById(R.id.custom_tab);
        add_tab = (ImageView) findViewById(R.id.add_tab);
        group_tab = (TextView) findViewById(R.id.group_tab);
        // The group tab is hidden unless ENABLE_WIFI_GROUP is set; it still receives a click
        // listener and stays in the fragment map.
        if (!App.getApp().getSettings1("ENABLE_WIFI_GROUP")) {
            group_tab.setVisibility(View.GONE);
        }
        account_tab = (TextView) findViewById(R.id.account_tab);
    }

    private void init() {
        mBluetoothUtil = new BluetoothUtil();
        mFragmentSparseArray = new SparseArray<>();
        mHomeFragment = HomeFragment.newInstance(getString(R.string.tab_home));
        // Fragment events are wrapped into handler messages carrying what and arg1, so a fragment
        // can request a control, delete or fold by code.
        mHomeFragment.setMsgListener((what, arg1) -> {
            Message msg = new Message();
            msg.what = what;
            msg.arg1 = arg1;
            mHandler.sendMessage(msg);
        });
        mFragmentSparseArray.append(R.id.home_tab, mHomeFragment);
        mCustomFragment = CustomFragment.newInstance(getString(R.string.tab_custom));
        mCustomFragment.setMsgListener((what, arg1) -> {
            Message msg = new Message();
            msg.what = what;
            msg.arg1 = arg1;
            mHandler.sendMessage(msg);
        });
        mFragmentSparseArray.append(R.id.custom_tab, mCustomFragment);
        mGroupFragment = GroupFragment.newInstance(getString(R.string.tab_group));
        mFragmentSparseArray.append(R.id.group_tab, mGroupFragment);
        mFragmentSparseArray.append(R.id.account_tab, AccountFragment.newInstance(getString(R.string.tab_account)));
        // The home tab is committed before mHandler is created; the fragment listeners read the
        // mHandler field only when they fire.
        setSelected(R.id.home_tab);

        add_tab.setOnClickListener(this);
        home_tab.setOnClickListener(this);
        custom_tab.setOnClickListener(this);
        group_tab.setOnClickListener(this);
        account_tab.setOnClickListener(this);
        isOnSearch = false;
        isOnRoute = false;
        mHandler = new MyHandler(this);
        // This key code is later sent as the net, radio and session key in init_net, start_radio
        // and wifi_control.
        App.getApp().setCurrentKeyCode("123");

        // The presenter reports GPS state: on binds the mesh through message 81, off shows a
        // dialog whose OK button and cancel both exit the app.
        gps_presenter = new GPS_Presenter(this, gpsOpen -> {
            if (gpsOpen) {
                Log.e("traceBluetooth", "GPS_Presenter gpsOpen -> sendEmptyMessage(Constant.MSG_BIND_MESH");
                mHandler.sendEmptyMessage(81);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(CenterActivity.this);
                builder.setTitle(R.string.notifyTitle)
                        .setMessage(R.string.str_exit_warning1)
                        .setPositiveButton(R.string.OK, (dialog, which) -> {
                            App.getApp().exit();
                        });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener((dlg) -> {
                    App.getApp().exit();
                    dlg.dismiss();
                });
                dialog.show();
                BitmapUtil.setDialogCenter(CenterActivity.this, dialog);
            }
        });

        Commands.getInstance().initPassWord(this);
        mSelectModel = SelectModel.getSelectModel();
        // Registers this activity on the bus so onEvent receives mesh events; onDestroy or
        // SERVICE_SHUTDOWN unregisters it.
        App.getApp().registerBus(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_tab:
                startActivity(new Intent(this, AddPreviewActivity.class));
                break;
            case R.id.home_tab:
            case R.id.custom_tab:
            case R.id.group_tab:
            case R.id.account_tab:
                setSelected(v.getId());
                break;
            default:
                break;
        }
    }


    private void request_location_rights() {
        // Without saved Bluetooth devices no permission or mesh is needed, and isOnRoute stays
        // untouched.
        if (App.getApp().getDevicesList().size() <= 0) {
            Log.e("traceBluetooth", "request_location_rights App.getApp().getDevicesList().size() <= 0");
            return;
        }
        // The guard is set before asking so repeated message 82s while a request or dialog is open
        // are ignored.
        if (isOnRoute) return;
        isOnRoute = true;
        // Pie and later ask for both coarse and fine location; Marshmallow through Oreo ask for
        // coarse only; older versions have no runtime permissions and continue at once.
        if (Version.isPie()) {
            PermissionGen.needPermission(this, 200,
                    new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    }
            );
        } else if (Version.isMarshmallow()) {
            PermissionGen.needPermission(this, 200,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            );
        } else {
            permissionSuccess();
        }
    }

    private void setSelected(int id) {
        // All four tabs are cleared first so exactly one shows as selected for a known id.
        home_tab.setSelected(false);
        custom_tab.setSelected(false);
        group_tab.setSelected(false);
        account_tab.setSelected(false);
        switch (id) {
            case R.id.home_tab:
                home_tab.setSelected(true);
                break;
            case R.id.custom_tab:
                custom_tab.setSelected(true);
                break;
            case R.id.group_tab:
                group_tab.setSelected(true);
                break;
            case R.id.account_tab:
                account_tab.setSelected(true);
                break;
            default:
                break;
        }
        // Replaces the content with the fragment stored under the same view id in the sparse array
        // filled by init.
        getSupportFragmentManager().beginTransaction().replace(R.id.ll_frameLayout, mFragmentSparseArray.get(id)).commit();
    }

    private void start_radio() {
        // Only one radio search runs at a time; isOnSearch stays true until hideRefreshAnimation
        // sends radioStop.
        if (!isOnSearch) {
            isOnSearch = true;
            // Device statuses are reset before the search so that replies to it mark devices as
            // found again.
            mHomeFragment.dummyAllStatus();
            radioStart radioStart = new radioStart();
            radioStart.setRadio_port((long) 9529);
            radioStart.setRadio_key(App.getApp().getCurrentKeyCode());
            udpReq.radioStart(radioStart);
        }

    }

    private void stop_radio() {
        // Stopping the radio also clears isOnSearch, after which the list is redrawn with whatever
        // the search found.
        hideRefreshAnimation();
        freshRecyclerView();
        boolean isLogin = App.getApp().getSettings0("isLogin");
        if (isLogin) {
            // get user info when not all devices are online.
            if (!App.getApp().isAllWifiLANOnline()) {//个别设备需要重新连接wifi
                udpReq.getUdp().getUserInfo();
            }
        }
    }

    private void gotoWifiDevice() {
        int deviceType = udpReq.getDeviceType();
        // Types 1, 2 and 4 through 10 open treeMainActivity, type 3 opens WiFiToBLEActivity, and
        // any other value is only logged.
        if (1 == deviceType
                || 2 == deviceType
                || (deviceType >= 4
                && deviceType <= 10)
        ) {
            startActivity(new Intent(this, treeMainActivity.class));
        } else if (3 == deviceType) {
            Intent intent = new Intent(this, WiFiToBLEActivity.class);
            startActivity(intent);
        } else {
            Log.e(TAG, "Invalid device type!");
        }
    }

    @Override
    protected void success_session(Long session, int deviceIndex) {
        Log.e(TAG, "createSessions No. " + deviceIndex + " receive session = " + session);
        List<deviceInfo> deviceInfos = udpReq.getDeviceInfo();
        // An out-of-range index is skipped instead of throwing; the flow still goes on to the next
        // step.
        if (deviceIndex >= 0 && deviceIndex < deviceInfos.size()) {
            Log.d(TAG, "SESSION(" + session + ") 创建成功!");
            deviceInfos.get(deviceIndex).setSession(session);
        }
        // A single device goes straight to its control screen; with several, each reply triggers
        // the session request for the next index, and when createSessions returns false the
        // firmware version query starts.
        if (1 == deviceInfos.size()) {
            deviceInfo deviceInfo = deviceInfos.get(0);
            udpReq.setDeviceInfo(deviceInfo);
            if (deviceInfo.getmModeStatus() == null) {
                deviceInfo.default_init();
            }
            gotoWifiDevice();
        } else {
            boolean retval = createSessions(deviceIndex + 1);
            if (!retval) {
                queryAllVersion();
            }
        }
    }

    private void removeSuccess(int index) {
        // The list is updated only when the home fragment is visible, but the progress dialog is
        // hidden and the toast shown either way.
        if (mHomeFragment.isVisibleToUser()) {
            mHomeFragment.removefreshRecyclerView(index);
        }
        hideProgress();
        ToastUtils.showShort(R.string.remove_success);
    }

    private void freshNetInfo() {
        boolean isLogin = App.getApp().getSettings0("isLogin");
        if (isLogin) {
            // Same refresh rule as freshUserInfo for logged-in users: the server is asked only if
            // some WiFi device is not online on the LAN.
            if (!App.getApp().isAllWifiLANOnline()) {
                udpReq.getUdp().getUserInfo();
            }
        }
    }

    private void afterCreateNet(long net) {
        Log.i(TAG, "NET(" + net + ") 创建成功!");
        // Storing the net makes init_net skip creation on later calls and post message 38
        // directly.
        udpReq.setNet(net);
        mHandler.sendEmptyMessage(38);
    }

    private void init_net() {
        // UDP is started with this handler before any request, so the createNet reply reaches case
        // 39 of handleMessage.
        udpReq.startUDP(mHandler);
        long net = udpReq.getNet();
        // A net value of 0 means none exists yet; otherwise the flow continues with message 38 and
        // the existing net.
        if (0 == net) {
            createNet createNet = new createNet();
            createNet.setNet_port((long) 9528);
            // The net id is a fixed digit prefix followed by this phone's MAC address with its
            // colons removed.
            createNet.setNet_id("01010000000000000000".concat(WifiSupport.getMacAddress(this).replace(":", "")));
            createNet.setNet_key(App.getApp().getCurrentKeyCode());
            createNet.setServer_host(udpReq.getUdp().getServer_host());
            createNet.setServer_port(9527);
            createNet.setServer_id(udpReq.getUdp().getServer_id());
            udpReq.createNet(createNet);
        } else {
            mHandler.sendEmptyMessage(38);
        }
    }

    private void hideRefreshAnimation() {
        radioStop radioStop = new radioStop();
        // Only the stop request is sent; isOnSearch is cleared right away without waiting for a
        // reply.
        udpReq.radioStop(radioStop);
        isOnSearch = false;
    }

    private int wifi_control(deviceInfo deviceInfo) {
        WiFiStatus status = deviceInfo.getStatus();
        int deviceType = deviceInfo.getDeviceType();
        Log.e(TAG, "wifi_control deviceType = " + deviceType);
        // A LAN device gets a session request and returns 0; navigation happens later in
        // success_session when the reply with index 0 arrives.
        if (WiFiStatus.ONLINE_LAN.equals(status)) {
            createSession createSession = new createSession();
            createSession.setRemote_id(deviceInfo.getDeviceSTId());
            udpReq.setDeviceInfo(deviceInfo);
            createSession.setRemote_host(deviceInfo.getIp());
            createSession.setRemote_port((long) 9529);
            deviceInfo.setSelected(false);
            createSession.setRemote_key(App.getApp().getCurrentKeyCode());
            udpReq.createSession(createSession, 0);

            // Devices without mode status get defaults before any control screen reads them.
            if (deviceInfo.getmModeStatus() == null) {
                deviceInfo.default_init();
            }
            return 0;
        } else if (WiFiStatus.ONLINE_EXT.equals(status)) {
            udpReq.setDeviceInfo(deviceInfo);
            if (deviceInfo.getmModeStatus() == null) {
                deviceInfo.default_init();
            }
            gotoWifiDevice();
            return 0;
        }
        // Any other status, such as offline, returns -1 so controlDevice can mark the item and
        // show the offline hint.
        return -1;
    }

    private void controlDevice(int index) {
        // The home list mixes WiFi deviceInfo items and Bluetooth DeviceModel items, so the item
        // class decides which path runs.
        Object device = mHomeFragment.getItem(index);
        if (device instanceof deviceInfo) {
            deviceInfo deviceInfo = (deviceInfo) device;
            int retval = wifi_control(deviceInfo);
            if (-1 == retval) {
                // The temporary status is cleared and message 73 with arg1 2 and the device id
                // goes to the home fragment to redraw that item.
                deviceInfo.setTempStatus(null);
                Message msg = new Message();
                msg.what = 73;
                msg.arg1 = 2;
                msg.obj = deviceInfo.getDeviceSTId();
                mHandler.sendMessage(msg);
            }
            if (0 == retval) return;
            if (-2 == retval) {
                ToastUtils.showLong(R.string.hint_device_error);
                return;
            }
        } else if (device instanceof DeviceModel) {
            DeviceModel deviceModel = (DeviceModel) device;
            if (deviceModel.getStatus() != BulkStatus.OFFLINE) {
                int typeID = deviceModel.getTypeId();
                Intent intent;
                // Type 1 opens the laser screen; types 4, 128, 256 and 512 are passed on as 900 to
                // the array screen, and other types go through unchanged.
                if (typeID == 1) {
                    intent = new Intent(this, LaserArrayActivity.class);
                } else {
                    intent = new Intent(this, BLEArrayActivity.class);
                    if (typeID == 4 || typeID == 128 || typeID == 256 || typeID == 512) {
                        typeID = 900;
                    }
                }
                intent.putExtra("deviceSTId", deviceModel.getDeviceSTId());
                // The device is deselected before leaving so it does not stay marked in the list.
                deviceModel.setIsSelected(false);
                intent.putExtra("typeId", typeID);
                intent.putExtra("batchId", deviceModel.getBatchId());
                intent.putExtra("all", false);
                startActivity(intent);
                return;
            }
        } else {
            ToastUtils.showLong(R.string.hint_device_error);
        }

        // Reached for offline WiFi devices, offline Bluetooth devices and unknown items, each of
        // which shows the offline hint.
        ToastUtils.showLong(R.string.hint_device_offline);
    }

    private void removeDevice(int deviceIndex) {
        // Indexes cover WiFi devices first and Bluetooth devices after them; for example with 3
        // WiFi devices, index 4 is Bluetooth device 4 - 3 = 1.
        if (deviceIndex < 0) return;
        if (deviceIndex >= App.getApp().getDataSize()) {
            // Bluetooth devices are removed locally from both the added list and the stored list,
            // then message 37 updates the screen.
            DeviceModel deviceModel = App.getApp().getDevicesList().get(deviceIndex - App.getApp().getDataSize());
            App.getApp().removeAddDeviceList(deviceModel);
            App.getApp().deleteDeviceModel(deviceIndex - App.getApp().getDataSize());
            Message msg = new Message();
            msg.what = 37;
            msg.arg1 = deviceIndex;
            mHandler.sendMessage(msg);
        } else if (!App.getApp().getSettings0("isLogin") &&
                deviceIndex < App.getApp().getDataSize()) {
            deviceInfo deviceInfo = App.getApp().getData().get(deviceIndex);
            App.getApp().removeDeviceInfo(deviceInfo);

            // delete the layout map and schema files of the device.
            if (App.getApp().getSettings1("ENABLE_REMOVE_LAYOUTS_FILE")) {
                boolean retval = GloveBox.delMapFile(CenterActivity.this, deviceInfo.getDeviceSTId());
                Log.d(TAG, "GloveBox.delMapFile retval = " + retval);
                retval = GloveBox.delSchemaFile(CenterActivity.this, deviceInfo.getDeviceSTId(),
                        getString(R.string.custom_dynamic_schema));
                Log.d(TAG, "GloveBox.delSchemaFile(" + getString(R.string.custom_dynamic_schema) + ")retval = " + retval);

                for (int i = 0; i < 3; ++i) {
                    String schemaFile = getString(R.string.custom_static_schema, i);
                    retval = GloveBox.delSchemaFile(CenterActivity.this, deviceInfo.getDeviceSTId(),
                            schemaFile);
                    Log.d(TAG, "GloveBox.delSchemaFile(" + schemaFile + ") retval = " + retval);
                }
            }
            Message msg = new Message();
            msg.what = 37;
            msg.arg1 = deviceIndex;
            mHandler.sendMessage(msg);
        } else {
            // Logged-in WiFi removal goes through the server with a progress dialog, and the
            // outcome arrives later as message 37 or 36.
            if (deviceIndex < App.getApp().getDataSize()) {
                showProgress(R.string.loading_dialog_text);
                List<deviceInfo> deviceInfos = new ArrayList<>();
                deviceInfos.add(App.getApp().getData().get(deviceIndex));
                udpReq.getUdp().removeDevice(deviceInfos, deviceIndex);
            }
        }
    }

    private boolean isUserSelectNeverRequery() {
        // shouldShowRequestPermissionRationale is false after a denial when the user chose not to
        // be asked again, so false here means the prompt will not appear.
        boolean success_coarse = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean success_fine = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
        // On Pie and later either permission being blocked counts; the non-short-circuit | still
        // evaluates both values already computed.
        return Version.isPie() ? !success_coarse | !success_fine : !success_coarse;
    }

    private void bindMesh() {
        if (App.getApp().getDevicesList().size() <= 0) {
            Log.e("traceBluetooth", "bindMesh App.getApp().getDevicesList().size() <= 0");
            return;
        }
        // With Bluetooth on, the mesh library is started and the progress dialog stays until a
        // mesh event forces it closed; with Bluetooth off, the user is sent to system settings.
        if (mBluetoothUtil.getBlueToothState()) {
            Log.e("traceBluetooth", "bindMesh mBluetoothUtil.getBlueToothState() true");
            showProgress(R.string.loading_dialog_text);
            MeshLibraryManager.initInstance(getApplicationContext(), MeshLibraryManager.MeshChannel.BLUETOOTH, LogLevel.NONE);
        } else {
            Log.e("traceBluetooth", "bindMesh mBluetoothUtil.getBlueToothState() false");
            mBluetoothUtil.gotoSystem(this);
        }
    }

    private void freshRecyclerView() {
        // Both overloads touch the list only when the home fragment is visible, so updates while
        // it is hidden are dropped.
        if (mHomeFragment.isVisibleToUser()) {
            mHomeFragment.freshRecyclerView();
        }
    }

    private void freshRecyclerView(Message msg) {
        if (mHomeFragment.isVisibleToUser()) {
            mHomeFragment.freshRecyclerView(msg);
        }
    }

    private void HideRefreshingBar() {
        if (mHomeFragment.isVisibleToUser()) {
            mHomeFragment.setRefreshing(false);
        }
    }

    private int getFirstDeviceToControl(int deviceIndex) {
        // 寻找下一个可以控制的Device
        for (int nIndex = deviceIndex; nIndex < udpReq.getDeviceInfo().size(); nIndex++) {
            deviceInfo mDeviceInfo = udpReq.getmDeviceInfo(nIndex);
            if (mDeviceInfo == null) {
                return -1;
            }
            if ((mDeviceInfo.getVersion() == null)
                    || (mDeviceInfo.getVersion().length() <= 0)) {
                return nIndex;
            }
        }
        return -1;
    }

    private void manage_command() {

        // Runs on each timer tick through message 57; only sendType 3, the version query, is
        // handled.
        if (sendType == 3) {
            Log.e(TAG, "getFirmwareVersion source deviceIndex = " + deviceIndex);
            // Devices whose version is already known are skipped, so one request goes out per
            // tick. For example with versions [set, empty, empty] and deviceIndex 0, ticks request
            // devices 1 and 2, and the third tick finds -1 and stops.
            deviceIndex = getFirstDeviceToControl(deviceIndex);
            Log.e(TAG, "getFirmwareVersion real deviceIndex = " + deviceIndex);
            if (deviceIndex >= 0) {
                udpReq.getFirmwareVersion(deviceIndex, udpReq.getmDeviceInfo(deviceIndex));
                deviceIndex++;
            } else {
                // Resetting deviceIndex to -1 also stops the timer task from posting further 57
                // messages, and sendType -1 lets queryAllVersion start again.
                deviceIndex = -1;
                sendType = -1;
                closeProgress(false);
                mMyTimeTask.stop();
            }
        }

    }

    public void freshDeviceBase(int deviceIndex, String str) {
        Log.d("traceColor", "freshDeviceBase deviceIndex = " + deviceIndex);
        // Null or empty version replies are only logged and do not count toward completion.
        if ((str != null) && (str.length() > 0)) {
            deviceInfo mDeviceInfo = udpReq.getmDeviceInfo(deviceIndex);
            if (mDeviceInfo == null) {
                Log.e("traceColor", "freshDeviceBase mDeviceInfo = null");
                return;
            }
            Log.d("traceColor", "freshDeviceBase version = " + str);
            // Only the first version per device is stored and counted, so a repeated reply cannot
            // push the counter past destNumber.
            if ((mDeviceInfo.getVersion() == null) || (mDeviceInfo.getVersion().length() <= 0)) {
                mDeviceInfo.setVersion(str);
                receiveVersionCounter++;
            }

            // When every missing version has arrived the progress dialog is closed and the group
            // fragment enters control.
            if (receiveVersionCounter == destNumber) {
                closeProgress(false);
                mGroupFragment.gotoControl();
            }

        } else {
            Log.e("traceColor", "freshDeviceBase version = null");
        }
    }

    public void send_enter_group(WiFiGroup group) {
        // Posts message 47 so enter_group runs on the handler instead of in the caller's stack.
        Message msg = new Message();
        msg.what = 47;
        msg.obj = group;
        mHandler.sendMessage(msg);
    }

    private void getNoVersionNumber() {
        // destNumber is recounted from scratch over the session device list, counting devices with
        // a null or empty version.
        destNumber = 0;
        for (deviceInfo mDeviceInfo : udpReq.getDeviceInfo()) {
            if ((mDeviceInfo.getVersion() == null)
                    || (mDeviceInfo.getVersion().length() <= 0)) {
                destNumber++;
            }
        }
    }

    public void queryAllVersion() {
        getNoVersionNumber();
        if (destNumber > 0) {
            // A query already running, with sendType at 3, is not restarted; the running one
            // finishes on its own.
            if (sendType < 0) {

                // The base progress overload receives 50 * 120 = 6000 as its second argument.
                showProgress(R.string.loading_dialog_text2, 50 * 120);
                sendType = 3;
                deviceIndex = 0;
                receiveVersionCounter = 0;
                // The timer task runs off the main thread, so it only posts message 57 and
                // manage_command runs on the main thread; it stops posting once deviceIndex
                // becomes -1.
                mMyTimeTask = new MyTimeTask(50, new TimerTask() {
                    public void run() {
                        if (deviceIndex >= 0) {
                            if (mHandler != null) {
                                mHandler.sendEmptyMessage(57);
                            }
                        }
                    }
                });
                mMyTimeTask.start();
            }
        } else {
            // If every device already has a version the group is entered directly.
            closeProgress(false);
            mGroupFragment.gotoControl();
        }

    }

    private void enter_group(WiFiGroup group) {
        // Only online members of the group are used, and their count picks the path: several open
        // sessions, one goes through wifi_control, none shows a hint.
        List<deviceInfo> devices = App.getApp().getOnLineDevices(group.getDevices());
        if (devices.size() > 1) {
            showProgress(R.string.loading_dialog_text2, 50 * 120);
            Log.e(TAG, "createSessions init RealDevices");
            // The online devices become the UDP session list that createSessions, success_session
            // and the version query all index into.
            UDPReq.getInstance().setDeviceInfo(devices);
            boolean retval = createSessions(0);
            if (!retval) {
                queryAllVersion();
            }
        } else if (devices.size() == 1) {
            wifi_control(devices.get(0));
        } else {
            ToastUtils.showLong(R.string.group_nodevice1);
        }
    }

    private void showDeviceNumber() {}

    public void displayEditIcon() {}

    /**
     * Static with a weak reference so queued and delayed messages do not keep a destroyed activity
     * alive; messages arriving after it is collected are dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<CenterActivity> mActivity;

        MyHandler(CenterActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CenterActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            // Only the low byte of what selects the case; for example 0x151 is handled as 0x51,
            // which is 81.
            switch (msg.what & 0xff) {
                case 49: // start UDP
                    activity.init_net();
                    break;
                case 50: // start radio search
                    activity.start_radio();
                    break;
                case 51: // stop radio search
                    activity.stop_radio();
                    break;
                case 29: // UDP reply received
                    udpEcho echo = null;
                    try {
                        echo = (udpEcho) msg.obj;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (null != echo) {
                        // The reply index packs the request: the low byte is the method and the
                        // next byte the device position, so 0x022B gives method 0x2B = 43 and type
                        // 2.
                        int index = echo.getIndex().intValue();
                        int method = index & 0xff;
                        int type = (index & 0xff00) >> 8 & 0xff;
                        // Codes from 0 to 300 are treated as replies to dispatch; anything else
                        // goes to the error branch.
                        if (echo.getCode() <= 300 && echo.getCode() >= 0) {
                            // Code 34 makes every session invalid, and they are recreated starting
                            // from device 0.
                            if (echo.getCode() == 34) {
                                // sessions are no longer valid, recreate them
                                activity.invalidAllSession();
                                activity.createSessions(0);
                            } else {
                                switch (method) {
                                    case 41: // device sync
                                        String payload = echo.getPayload();
                                        if (null != payload && payload.length() > 0) {
                                            String payloadString = payload;
                                            String _str = null;
                                            String string = null;
                                            JSONObject payloadJson = null;
                                            try {
                                                payloadJson = new JSONObject(payloadString);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            if (null != payloadJson) {
                                                try {
                                                    _str = payloadJson.getString("device_id");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    string = payloadJson.getString("device_ip");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            // Only a payload holding both device_id and device_ip
                                            // updates the home list.
                                            if ((null != _str) && (null != string)) {
                                                if (activity.mHomeFragment.freshExist(_str, string)) {
                                                    // Once the synced device was found and every WiFi
                                                    // device is on the LAN, the search stops early
                                                    // instead of waiting for the 6 second message 51.
                                                    if (App.getApp().isAllWifiLANOnline()) {
                                                        Log.e(TAG, "sendEmptyMessage MSG_STOP_RADIO");
                                                        sendEmptyMessage(51);
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    case 43: // session created
                                        // type carries the device position from the index's second
                                        // byte.
                                        activity.success_session(echo.getSession(), type);
                                        break;
                                    case 39: // net created
                                    {
                                        long net = echo.getNet();
                                        activity.afterCreateNet(net);
                                    }
                                    break;
                                    case 46: // firmware version
                                        // The payload is decoded only when arg1 is 0, and a
                                        // version is accepted only if the decoded bytes are at
                                        // least 5 long; type again carries the device position.
                                        if (msg.arg1 == 0) {
                                            String payload1 = echo.getPayload();
                                            if (null != payload1) {
                                                String payloadString = payload1;
                                                byte[] decode = Base64.decode(payloadString.getBytes(), Base64.NO_WRAP);
                                                if (null != decode) {
                                                    if (decode.length >= 5) {
                                                        String version = new String(decode);
                                                        Log.d(TAG, "获取固件版本号的回复:" + version);
                                                        activity.freshDeviceBase(type, version);
                                                    }
                                                }
                                            }
                                        } else {
                                            EspUtils.commonHandlerprinf(msg, TAG, "获取固件版本号", echo.getPayload());
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else {
                            // Every error code except -8 closes the progress dialog, non-forced,
                            // so it still stays while a Bluetooth channel is pending.
                            if (-8 != echo.getCode()) {
                                Log.e("traceProgress", "MSG_RECEIVE_DATA closeProgress errcode = " + echo.getCode());
                                activity.closeProgress(false);
                            }
                            if (43 == method) {
                                Log.e(TAG, "SESSION 创建失败!");
                            } else {
                                Log.e(TAG, "UDP ERROR( index = " + method + ") code = " + echo.getCode());
                            }
                        }
                    }
                    break;
                case 32:
                case 33:
                    activity.freshRecyclerView();
                    break;
                case 88:
                    activity.showExitDialog();
                    break;
                case 81: // bind mesh
                    activity.bindMesh();
                    break;
                case 35: // delete device
                    activity.removeDevice(msg.arg1);
                    break;
                // Network timeout: the dialog is hidden and a toast shown; onPause removes this
                // message so it does not fire after leaving.
                case 19:
                    Log.e("traceProgress", "MSG_NET_TIMEOUT_ERROR hideProgress");
                    activity.hideProgress();
                    ToastUtils.showShort(R.string.netTimeout);
                    break;
                case 36:
                    Log.e("traceProgress", "MSG_DEL_DEVICE_FAILED closeProgress");
                    activity.closeProgress(false);
                    ToastUtils.showShort(R.string.remove_failed);
                    break;
                case 37: // device deleted
                    activity.removeSuccess(msg.arg1);
                    break;
                case 38: // sync user info
                    activity.freshUserInfo();
                    break;
                case 16:
                    activity.freshNetInfo();
                    break;
                case 34: // control device
                    activity.controlDevice(msg.arg1);
                    break;
                case 73:
                    activity.freshRecyclerView(msg);
                    break;
                case 18:
                    Log.e("traceProgress", "MSG_NET_ERROR hideProgress");
                    activity.hideProgress();
                    // The network error toast is shown only to logged-in users, though the dialog
                    // is hidden either way.
                    boolean isLogin = App.getApp().getSettings0("isLogin");
                    if (isLogin) {
                        ToastUtils.showShort(R.string.netError);
                    }
                    break;
                case 95: // user info sync finished
                    activity.freshRecyclerView();
                    break;
                case 87:
                    Log.e("traceProgress", "MSG_HIDE_PROGRESS closeProgress");
                    activity.closeProgress(false);
                    break;

                case 76:
                    // WiFi list add and remove updates apply only while the home fragment is
                    // visible.
                    if (activity.mHomeFragment.isVisibleToUser()) {
                        Log.e(TAG, "MSG_WIFI_ADDED " + msg.arg1);
                        activity.mHomeFragment.addWifiDevice(msg.arg1);
                    }
                    break;

                case 77:
                    if (activity.mHomeFragment.isVisibleToUser()) {
                        Log.e(TAG, "MSG_WIFI_REMOVED " + msg.arg1);
                        activity.mHomeFragment.removeWifiDevice(msg.arg1);
                    }
                    break;
                case 74:
                case 75:
                    if (activity.mCustomFragment.isVisibleToUser()) {
                        activity.mCustomFragment.freshRecyclerView(msg);
                    }
                    break;

                case 78:
                    // Bluetooth is off, so the channel cannot become ready; the dialog is closed
                    // forcibly, the added list cleared and every device marked offline before
                    // opening system Bluetooth.
                    activity.closeProgress(true);
                    App.getApp().clearAddDevicesList();
                    App.getApp().setAllOffline();
                    Log.e("traceProgress", "MSG_CLOSED_BLE closeProgress");
                    activity.mBluetoothUtil.gotoSystem(activity);
                    break;

                case 79:
                    Log.e("traceProgress", "MSG_CHANNEL_READY closeProgress");
                    activity.closeProgress(true);
                    // The select model is connected with this handler, which then receives its
                    // message 83 polls.
                    activity.mSelectModel.connected(this);
                    break;

                case 80:
                    Log.e("traceProgress", "MSG_CHANNEL_NOT_READY closeProgress");
                    // A channel that is not ready forces the dialog closed and marks all devices
                    // offline, like message 78 but without opening settings.
                    activity.closeProgress(true);
                    App.getApp().clearAddDevicesList();
                    App.getApp().setAllOffline();
                    activity.showDeviceNumber();
                    break;

                case 82: // request location permission
                    activity.request_location_rights();
                    break;

                case 83: // periodic mesh select / status query
                    if (!activity.isPause) {
                        // The poll counter cycles modulo 20: remainder 4 sends a select and
                        // remainder 5 a status query, for example arg1 24 gives 4 and arg1 45
                        // gives 5, and other remainders do nothing.
                        switch (msg.arg1 % 20) {
                            case 4:
                                if ((null != MeshLibraryManager.getInstance()) && (MeshLibraryManager.getInstance().isChannelReady())) {
                                    Commands.getInstance().sendSelect(0, 0, App.getApp().getAllSavedTypeID());
                                }
                                break;
                            case 5:
                                if ((null != MeshLibraryManager.getInstance()) && (MeshLibraryManager.getInstance().isChannelReady())) {
                                    Commands.getInstance().queryStatus(0, 0, App.getApp().getAllSavedTypeID());
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;


                case 47: // enter group
                    activity.enter_group((WiFiGroup) msg.obj);
                    break;

                case 92: // fold all, then expand the group
                    // Folding, expanding and scrolling to the top run as a chain of messages 50 ms
                    // apart, so each step follows the previous layout; each step checks
                    // visibility, so the chain stops if the fragment is hidden.
                    if (activity.mCustomFragment.isVisibleToUser()) {
                        activity.mCustomFragment.foldAll();
                        Message fold = new Message();
                        fold.what = 93;
                        fold.arg1 = msg.arg1;
                        sendMessageDelayed(fold, 50);
                    }
                    break;
                case 93: // expand the group, then scroll it to top
                    if (activity.mCustomFragment.isVisibleToUser()) {
                        activity.mCustomFragment.expandGroup(msg.arg1);
                        Message fold = new Message();
                        fold.what = 94;
                        fold.arg1 = msg.arg1;
                        sendMessageDelayed(fold, 50);
                    }
                    break;
                case 94:
                    if (activity.mCustomFragment.isVisibleToUser())
                        activity.mCustomFragment.topGroup(msg.arg1);
                    break;

                case 96: // WLAN connected
                    // A WLAN connection refreshes user info only when every WiFi device is
                    // currently offline.
                    if (App.getApp().isAllWifiOffline()) {
                        activity.freshUserInfo();
                    }
                    break;

                case 57: // send queued commands
                    activity.manage_command();
                    break;
                default:
                    break;
            }
        }
    }
}
