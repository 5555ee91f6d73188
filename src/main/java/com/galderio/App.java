/*
 * Application subclass that serves as the process-wide hub, reachable through the static getApp
 * once onCreate has run. onCreate builds the injection component and preference access, then
 * starts a background thread that hooks connectivity changes. Most data methods create one of
 * three DAO helpers on first use and delegate to it. Device reports, given as hex strings to
 * setDeviceModel and setHouse, are matched against saved models or turned into new ones through
 * addDevice, addNewDevice and setDeviceBaseInfo. Changes are announced as numbered Messages to the
 * Handler passed to setMeshHandler and are skipped when none is set; init must run before the
 * custom group array is used.
 */
package com.galderio;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.galderio.bluetooth.data.BulkStatus;
import com.galderio.bluetooth.data.CustomChild;
import com.galderio.bluetooth.data.CustomGroup;
import com.galderio.bluetooth.data.DeviceModel;
import com.galderio.bluetooth.utils.Bytes2Hex;
import com.galderio.csrmesh.injector.components.AppComponent;
import com.galderio.csrmesh.injector.components.DaggerAppComponent;
import com.galderio.csrmesh.injector.modules.AppModule;
import com.galderio.greendao.DeviceInfoDaoUtils;
import com.galderio.greendao.DeviceModelDaoUtils;
import com.galderio.greendao.WiFiGroupDaoUtils;
import com.galderio.utils.Constant;
import com.galderio.wifi.data.DataEntity;
import com.galderio.wifi.data.WiFiGroup;
import com.galderio.wifi.data.WiFiStatus;
import com.galderio.wifi.data.deviceInfo;
import com.galderio.wifi.data.userInfo;
import com.galderio.wifi.utils.Gallery;
import com.galderio.wifi.utils.WifiSupport;
import com.inuker.bluetooth.library.utils.Version;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import me.weishu.reflection.Reflection;

public class App extends Application implements INetEvent {
    /**
     * Built once by initializeInjector during onCreate; getAppComponent returns null if called
     * before that.
     */
    private static AppComponent mAppComponent;
    /**
     * Assigned only by the first onCreate; getApp returns null until then.
     */
    private static App mInstance = null;
    private static final String TAG = App.class.getSimpleName();

    /**
     * Rows read only by queryAllGroupDataEntity, for type 1 and types 4 to 10; this list is never
     * filtered.
     */
    private static final DataEntity[] defaultTreeInfo300 = {
            new DataEntity(1000, 0x00, 9, "", "Steady", 15),
            new DataEntity(500, 0x01, 15, "Twinkles", "Sparkle", 15),
            new DataEntity(250, 0x02, 14, "Color Depth", "Rainbow", 0),
            new DataEntity(300, 0x03, 13, "", "Fade", 15),
            new DataEntity(150, 0x04, 13, "", "Snow", 1),
            new DataEntity(150, 0x05, 15, "Stripe Length", "Snake", 15),
            new DataEntity(150, 0x06, 15, "Twinkles", "Twinkle", 15),
            new DataEntity(150, 0x07, 13, "", "Fireworks", 15),
            new DataEntity(150, 0x09, 15, "Stripe Width", "Horizontal", 15),
            new DataEntity(150, 0x0a, 15, "Waves Width", "Waves", 15),
            new DataEntity(150, 0x0b, 13, "", "Up and down", 15),
            new DataEntity(500, 0x0f, 13, "", "Glow", 15),
            new DataEntity(500, 0x10, 14, "Stripe Width", "Color band", 0),
            new DataEntity(500, 0x11, 12, "Color Depth", "Carnival", 0),
            new DataEntity(600, 0x12, 12, "", "Alternate", 0),
    };

    /**
     * Same rows as defaultTreeInfo300 plus four rows, at positions 8, 12, 13 and 14, whose second
     * constructor argument is -1. Those four positions are the ones queryAllDataEntity rewrites
     * with setCmd. getColorNumbers indexes this array by raw position, so valid indexes are 0 to
     * 18 whatever the filtering leaves.
     */
    public static DataEntity[] defaultTreeInfo301 = {
            new DataEntity(1000, 0x00, 9, "", "Steady", 15),
            new DataEntity(500, 0x01, 15, "Twinkles", "Sparkle", 15),
            new DataEntity(250, 0x02, 14, "Color Depth", "Rainbow", 0),
            new DataEntity(300, 0x03, 13, "", "Fade", 15),
            new DataEntity(150, 0x04, 13, "", "Snow", 1),
            new DataEntity(150, 0x05, 15, "Stripe Length", "Snake", 15),
            new DataEntity(150, 0x06, 15, "Twinkles", "Twinkle", 15),
            new DataEntity(150, 0x07, 13, "", "Fireworks", 15),
            new DataEntity(250, -1, 14, "Color Depth", "Vertigo", 15),
            new DataEntity(150, 0x09, 15, "Stripe Width", "Horizontal", 15),
            new DataEntity(150, 0x0a, 15, "Waves Width", "Waves", 15),
            new DataEntity(150, 0x0b, 13, "", "Up and down", 15),
            new DataEntity(150, -1, 15, "Stripe Width", "Diagonal", 15),
            new DataEntity(150, -1, 15, "Stripe Width", "Sunset", 15),
            new DataEntity(250, -1, 14, "Color Depth", "Vintage", 15),
            new DataEntity(500, 0x0f, 13, "", "Glow", 15),
            new DataEntity(500, 0x10, 14, "Stripe Width", "Color band", 0),
            new DataEntity(500, 0x11, 12, "Color Depth", "Carnival", 0),
            new DataEntity(600, 0x12, 12, "", "Alternate", 0),
    };

    /**
     * Fifteen rows, indexes 0 to 14, used for type 2 by getColorNumbers, queryAllDataEntity and
     * queryAllGroupDataEntity.
     */
    private static final DataEntity[] defaultTreeInfo196 = {
            new DataEntity(1000, 0x00, 9, "", "Steady", 15),
            new DataEntity(150, 0x01, 15, "Twinkles", "Twinkle", 15),
            new DataEntity(500, 0x02, 15, "Twinkles", "Sparkle", 15),
            new DataEntity(500, 0x03, 13, "", "Instead", 15),
            new DataEntity(300, 0x04, 13, "", "Fade", 15),
            new DataEntity(150, 0x05, 15, "Stripe Width", "Rolling", 15),
            new DataEntity(150, 0x06, 15, "Waves Width", "Waves", 15),
            new DataEntity(150, 0x07, 13, "", "Fireworks", 15),
            new DataEntity(250, 0x08, 14, "Color Depth", "Rainbow", 0),
            new DataEntity(500, 0x09, 14, "Stripe Width", "Color band", 0),
            new DataEntity(150, 0x0a, 13, "", "Up and down", 15),
            new DataEntity(150, 0x0b, 13, "", "Snow", 1),
            new DataEntity(500, 0x0c, 13, "", "Glow", 15),
            new DataEntity(500, 0x0d, 12, "Color Depth", "Carnival", 0),
            new DataEntity(600, 0x0e, 12, "", "Alternate", 0),
    };


    /**
     * Static and created by whichever of init or registerBus runs first; ThreadEnforcer.ANY lets
     * objects register and post from any thread.
     */
    public static Bus bus = null;
    /**
     * Target of every Message sent by this class (codes 73, 74, 75, 95 and 96); while it is null,
     * those notifications are skipped and only logged in fresh_device.
     */
    private Handler mMeshHandler;
    private Typeface typeface = null;
    private Gallery mGallery;
    /**
     * Holds "123" until init clears it to an empty string; addNewItem stores it as the new
     * device's password.
     */
    private String currentKeyCode = "123";

    private final userInfo mUserInfo = new userInfo();
    private INetEvent mINetEvent;


    /**
     * Holds -1, 0 or 1 as logged by onNetChange. It is written from network callbacks, the
     * broadcast receiver and getNetWorkState, so it reflects the last writer.
     */
    private int netWorkState = -1;


    /**
     * Seventeen groups created by init; stays null if init never ran its body, and
     * updateCustomGroup dereferences it.
     */
    private CustomGroup[] mCustomGroup;
    private DeviceInfoDaoUtils mDeviceInfoDaoUtils;
    private DeviceModelDaoUtils mDeviceModelDaoUtils;
    private WiFiGroupDaoUtils mWiFiGroupDaoUtils;
    /**
     * Models built by addDevice that match neither a saved model nor an earlier pending one;
     * created on first use by each accessor.
     */
    private ArrayList<DeviceModel> AddDevicesList;
    /**
     * Both lists are reused: each queryAll call clears and refills the same instance it returns,
     * so a caller holding an earlier result sees its contents replaced.
     */
    private List<DataEntity> entityList0;
    private List<DataEntity> entityList1;
    /**
     * init creates it empty; getScanData returns this same map, or null before init.
     */
    private HashMap<String, String> scanData;
    private SPUtils spUtils;

    @Override
    public void onCreate() {
        super.onCreate();

        // Keeps the first Application instance as the one getApp hands out.
        if (mInstance == null) {
            mInstance = this;
        }
        typeface = Typeface.createFromAsset(this.getAssets(), "fonts/GalanoGrotesque-Regular.otf");
        this.initializeInjector();
        // Utils.init runs before SPUtils.getInstance, so the utility library already has this
        // application when preferences are opened.
        Utils.init(this);
        spUtils = SPUtils.getInstance();
        // Runs net_work_state on its own thread, so netWorkState and the network callbacks may
        // start changing after onCreate has returned.
        new LoadTask(this).start();
    }

    private boolean isHasAsk = false;

    public boolean isHasAsk() {
        return isHasAsk;
    }

    public void setHasAsk(boolean hasAsk) {
        isHasAsk = hasAsk;
    }

    public HashMap<String, String> getScanData() {
        return scanData;
    }

    /**
     * Does its work only while bus is null. Because registerBus also creates bus, any registerBus
     * call made first makes this body skip entirely, leaving mCustomGroup null and the key code at
     * "123".
     */
    public void init() {
        if (bus == null) {
            currentKeyCode = "";
            entityList0 = new ArrayList<>();
            entityList1 = new ArrayList<>();
            bus = new Bus(ThreadEnforcer.ANY);

            mDeviceModelDaoUtils = new DeviceModelDaoUtils(App.this);
            mDeviceInfoDaoUtils = new DeviceInfoDaoUtils(App.this);
            mWiFiGroupDaoUtils = new WiFiGroupDaoUtils(App.this);
            // Groups are named "Group 1" to "Group 17" and carry indexes 0 to 16, matching the
            // bounds check in updateCustomGroup.
            mCustomGroup = new CustomGroup[17];
            for (int i = 0, j = 1; i < 17; i++, j++) {
                mCustomGroup[i] = new CustomGroup("Group " + j, i);
            }

            AddDevicesList = new ArrayList<>();
            scanData = new HashMap<>();
            // The results of this query and of getData, getDevicesList and getWiFiGroupList below
            // are discarded; the calls only run the queries through the new helpers.
            mDeviceModelDaoUtils.queryAllItems();
            mGallery = new Gallery();

            this.getData();
            this.getDevicesList();
            this.getWiFiGroupList();
        }
    }

    /**
     * Reads a boolean preference that defaults to false when the key is absent.
     */
    public boolean getSettings0(String key) {
        return spUtils.getBoolean(key, false);
    }

    /**
     * Same as getSettings0 but defaults to true, so ENABLE_CUSTOM_PREVIEW and ENABLE_SHOW_ID_TAIL
     * are on unless stored as false.
     */
    public boolean getSettings1(String key) {
        return spUtils.getBoolean(key, true);
    }

    /**
     * Creates the bus itself if needed, which makes a later init skip its setup block.
     */
    public void registerBus(Object object) {
        if (bus == null) {
            bus = new Bus(ThreadEnforcer.ANY);
        }
        bus.register(object);
    }

    public CustomGroup[] getCustomGroup() {
        return mCustomGroup;
    }

    private void initializeInjector() {
        mAppComponent = DaggerAppComponent.builder()
                .appModule(new AppModule(this))
                .build();
    }

    public static App getApp() {
        return mInstance;
    }

    public AppComponent getAppComponent() {
        return mAppComponent;
    }

    public void setMeshHandler(Handler handler) {
        mMeshHandler = handler;
    }

    public Gallery getGallery() {
        return mGallery;
    }

    /**
     * Looks up the raw table row at modId, not the filtered list position. For example, typeId 4
     * with modId 2 reads defaultTreeInfo301[2], the "Rainbow" row. Type 2 uses defaultTreeInfo196,
     * and any other type returns 0. A modId past the chosen table's length throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getColorNumbers(int typeId, int modId) {
        int value = 0;
        switch (typeId) {
            case 1:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                value = defaultTreeInfo301[modId].getColorNumbers();
                break;
            case 2:
                value = defaultTreeInfo196[modId].getColorNumbers();
                break;
            default:
                break;
        }
        return value;
    }


    /**
     * Rebuilds entityList0 for the device's type and returns that shared list. Type 1 and types 4
     * to 10 start from all 19 rows of defaultTreeInfo301, type 2 from the 15 rows of
     * defaultTreeInfo196, and other types get an empty list. With custom preview on, a type 4
     * device with the triangle flag set and the fan flag clear keeps positions 8 and 12 and loses
     * 13 and 14, which leaves 17 entries.
     */
    public List<DataEntity> queryAllDataEntity(deviceInfo device) {
        if (entityList0 == null) {
            entityList0 = new ArrayList<>();
        }
        entityList0.clear();

        int typeId = device.getDeviceType();
        Log.e("KeyCode", "mDeviceInfo.getDeviceType() = " + typeId);
        if (1 == typeId || (typeId >= 4 && typeId <= 10)) {
            entityList0.addAll(Arrays.asList(defaultTreeInfo301));
            Log.e("KeyCode", "1.entityList0.size() = " + entityList0.size());
            // addAll copies references, so setCmd below changes the DataEntity objects inside
            // defaultTreeInfo301 itself. When this setting is off, each row keeps whatever command
            // an earlier call wrote.
            if (getApp().getSettings1("ENABLE_CUSTOM_PREVIEW")) {
                // Each optional row gets its own table position as its command when enabled, or -1
                // so the removal loop drops it.
                if (device.isOpenTriangle()) {
                    entityList0.get(8).setCmd(8);
                    entityList0.get(12).setCmd(12);
                } else {
                    entityList0.get(8).setCmd(-1);
                    entityList0.get(12).setCmd(-1);
                }
                if (device.isOpenFan()) {
                    entityList0.get(13).setCmd(13);
                    entityList0.get(14).setCmd(14);
                } else {
                    entityList0.get(13).setCmd(-1);
                    entityList0.get(14).setCmd(-1);
                }
            }
        }
        // Tested separately from the branch above; since type 2 is outside 1 and 4 to 10, at most
        // one table is added.
        if (2 == device.getDeviceType()) {
            entityList0.addAll(Arrays.asList(defaultTreeInfo196));
        }
        // drop entries that have no command (cmd < 0)
        Iterator<DataEntity> it = entityList0.iterator();
        // Uses the iterator's remove because removing from the list inside a for-each loop would
        // throw ConcurrentModificationException.
        while (it.hasNext()) {
            DataEntity element = it.next();
            int cmd = element.getCmd();
            if (cmd < 0) {
                it.remove();
            }
        }
        return entityList0;
    }

    /**
     * The device is used only to build the list when entityList0 is null. Otherwise it searches
     * whatever list the last queryAllDataEntity built, possibly for another device. After init the
     * list exists but is empty, so this returns null until queryAllDataEntity has run. The theme
     * name match is exact and case-sensitive, and the first match wins.
     */
    public DataEntity queryDataEntity(String themeName, deviceInfo device) {
        if (entityList0 == null) {
            this.queryAllDataEntity(device);
        }
        if (entityList0 != null) {
            for (int i = 0; i < entityList0.size(); i++) {
                if (entityList0.get(i).getThemeName().equals(themeName)) {
                    return entityList0.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Fills the shared entityList1 without any filtering. Types 1 and 4 to 10 get
     * defaultTreeInfo300, type 2 gets defaultTreeInfo196, and other types leave it empty.
     */
    public List<DataEntity> queryAllGroupDataEntity(int typeId) {
        if (entityList1 == null) {
            entityList1 = new ArrayList<>();
        }
        entityList1.clear();
        if (1 == typeId || (typeId >= 4 && typeId <= 10)) {
            entityList1.addAll(Arrays.asList(defaultTreeInfo300));
        }
        if (2 == typeId) {
            entityList1.addAll(Arrays.asList(defaultTreeInfo196));
        }
        return entityList1;
    }

    /**
     * typeId matters only when entityList1 is null; otherwise the last list built by
     * queryAllGroupDataEntity is searched, and after init that list is empty until then.
     */
    public DataEntity queryGroupDataEntity(String themeName, int typeId) {
        if (entityList1 == null) {
            this.queryAllGroupDataEntity(typeId);
        }
        if (entityList1 != null) {
            for (int i = 0; i < entityList1.size(); i++) {
                if (entityList1.get(i).getThemeName().equals(themeName)) {
                    return entityList1.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Returns the first entry whose ST id equals id ignoring case, or null when none matches or
     * the list is empty.
     */
    public deviceInfo foundDeviceInfoById(List<deviceInfo> list, String id) {
        for (deviceInfo device : list) {
            if (device.getDeviceSTId().equalsIgnoreCase(id)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Same case-insensitive match as foundDeviceInfoById, but returns the position, or -1 when not
     * found.
     */
    public int foundIndexInfoById(List<deviceInfo> list, String id) {
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getDeviceSTId().equalsIgnoreCase(id)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Like the DAO wrappers that follow, creates the helper on first use so it works even when
     * init has not run.
     */
    public void removeDeviceInfo(deviceInfo device) {
        if (mDeviceInfoDaoUtils == null) {
            mDeviceInfoDaoUtils = new DeviceInfoDaoUtils(App.this);
        }
        mDeviceInfoDaoUtils.removeItem(device);
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public SPUtils getSPUtils() {
        return spUtils;
    }

    /**
     * The third argument asks SPUtils to commit synchronously rather than apply in the background.
     */
    public void setForceRefresh(boolean v) {
        spUtils.put("isForceFresh", v, true);
    }

    public String getCurrentKeyCode() {
        Log.e("KeyCode", "getCurrentKeyCode");
        return currentKeyCode;
    }

    public void setCurrentKeyCode(String currentKeyCode) {
        Log.e("KeyCode", "setCurrentKeyCode");
        this.currentKeyCode = currentKeyCode;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public userInfo getUserInfo() {
        return mUserInfo;
    }

    /**
     * Returns the helper's own success flag for removing every stored deviceInfo.
     */
    public boolean deleteAllDatas() {
        if (mDeviceInfoDaoUtils == null) {
            mDeviceInfoDaoUtils = new DeviceInfoDaoUtils(App.this);
        }
        return mDeviceInfoDaoUtils.deleteAllItems();
    }

    public List<deviceInfo> getData() {
        if (mDeviceInfoDaoUtils == null) {
            mDeviceInfoDaoUtils = new DeviceInfoDaoUtils(App.this);
        }
        return mDeviceInfoDaoUtils.queryAllItems();
    }

    public int getDataSize() {
        if (mDeviceInfoDaoUtils == null) {
            mDeviceInfoDaoUtils = new DeviceInfoDaoUtils(App.this);
        }
        return mDeviceInfoDaoUtils.getItemsSize();
    }

    public boolean addData(deviceInfo item) {
        if (mDeviceInfoDaoUtils == null) {
            mDeviceInfoDaoUtils = new DeviceInfoDaoUtils(App.this);
        }
        return mDeviceInfoDaoUtils.addItem(item);
    }

    public boolean isAllWifiOffline() {
        if (mDeviceInfoDaoUtils == null) {
            mDeviceInfoDaoUtils = new DeviceInfoDaoUtils(App.this);
        }
        return mDeviceInfoDaoUtils.isAllWifiOffline();
    }

    /**
     * Delegates to the helper; the meaning of the returned int is defined there.
     */
    public int getDevicesType(List<String> ids) {
        if (mDeviceInfoDaoUtils == null) {
            mDeviceInfoDaoUtils = new DeviceInfoDaoUtils(App.this);
        }
        return mDeviceInfoDaoUtils.getDevicesType(ids);
    }

    public List<deviceInfo> getOnLineDevices(List<String> ids) {
        if (mDeviceInfoDaoUtils == null) {
            mDeviceInfoDaoUtils = new DeviceInfoDaoUtils(App.this);
        }
        return mDeviceInfoDaoUtils.getOnLineDevices(ids);
    }

    public boolean isAllWifiLANOnline() {
        if (mDeviceInfoDaoUtils == null) {
            mDeviceInfoDaoUtils = new DeviceInfoDaoUtils(App.this);
        }
        return mDeviceInfoDaoUtils.isAllWifiLANOnline();
    }

    public void setAllWifiOffline() {
        if (mDeviceInfoDaoUtils == null) {
            mDeviceInfoDaoUtils = new DeviceInfoDaoUtils(App.this);
        }
        mDeviceInfoDaoUtils.setAllWifiOffline();
    }

    /**
     * MultiDex.install runs here, before onCreate, so classes in secondary dex files can load when
     * onCreate starts. Reflection.unseal is given the base context at the same early point.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        Reflection.unseal(base);
    }

    /**
     * Finds a persisted DeviceModel by its ST id; setDeviceModel and setHouse rely on it to tell
     * known devices from new ones.
     */
    public DeviceModel getSelectSaves(String stid) {
        if (mDeviceModelDaoUtils == null) {
            mDeviceModelDaoUtils = new DeviceModelDaoUtils(App.this);
        }
        return mDeviceModelDaoUtils.getSelectSaves(stid);
    }

    public void addWaitStatus() {
        if (mDeviceModelDaoUtils == null) {
            mDeviceModelDaoUtils = new DeviceModelDaoUtils(App.this);
        }
        mDeviceModelDaoUtils.addWaitStatus();
    }

    public List<WiFiGroup> getWiFiGroupList() {
        if (mWiFiGroupDaoUtils == null) {
            mWiFiGroupDaoUtils = new WiFiGroupDaoUtils(App.this);
        }
        return mWiFiGroupDaoUtils.queryAllItems();
    }

    public boolean addWiFiGroup(WiFiGroup group) {
        Log.e("traceGroup", "addWiFiGroup");
        if (mWiFiGroupDaoUtils == null) {
            mWiFiGroupDaoUtils = new WiFiGroupDaoUtils(App.this);
        }
        return mWiFiGroupDaoUtils.addItem(group);
    }

    public boolean deleteWiFiGroup(WiFiGroup group) {
        if (mWiFiGroupDaoUtils == null) {
            mWiFiGroupDaoUtils = new WiFiGroupDaoUtils(App.this);
        }
        return mWiFiGroupDaoUtils.deleteItem(group);
    }

    public WiFiGroup getWiFiGroup(Long id) {
        if (mWiFiGroupDaoUtils == null) {
            mWiFiGroupDaoUtils = new WiFiGroupDaoUtils(App.this);
        }
        return mWiFiGroupDaoUtils.getItem(id);
    }

    public List<DeviceModel> getDevicesList() {
        if (mDeviceModelDaoUtils == null) {
            mDeviceModelDaoUtils = new DeviceModelDaoUtils(App.this);
        }
        return mDeviceModelDaoUtils.queryAllItems();
    }

    public boolean addNewDeviceModel(DeviceModel model) {
        if (mDeviceModelDaoUtils == null) {
            mDeviceModelDaoUtils = new DeviceModelDaoUtils(App.this);
        }
        return mDeviceModelDaoUtils.addNewItem(model);
    }

    public boolean deleteDeviceModel(int v) {
        if (mDeviceModelDaoUtils == null) {
            mDeviceModelDaoUtils = new DeviceModelDaoUtils(App.this);
        }
        return mDeviceModelDaoUtils.deleteItem(v);
    }

    /**
     * Maps a single type flag to its display name; combined flags such as 5 and unknown values
     * return an empty string. 900 has its own entry although it is not a power of two.
     */
    public String getTypesOfNameDevice(int v) {
        int resid = -1;
        switch (v) {
            case 1:
                resid = R.string.str_laser;
                break;
            case 2:
                resid = R.string.str_spot;
                break;
            case 4:
                resid = R.string.str_icicle;
                break;
            case 8:
                resid = R.string.str_snowflake;
                break;
            case 16:
                resid = R.string.str_christmas;
                break;
            case 32:
                resid = R.string.str_candy;
                break;
            case 64:
                resid = R.string.str_rope;
                break;
            case 128:
                resid = R.string.str_c9_lights;
                break;
            case 256:
                resid = R.string.str_c6;
                break;
            case 512:
                resid = R.string.str_g40;
                break;
            case 1024:
                resid = R.string.str_led_ball;
                break;
            case 900:
                resid = R.string.str_icicles;
                break;
            case 2048:
                resid = R.string.str_ft_tree;
                break;
            default:
                break;
        }
        return resid != -1 ? getString(resid) : "";
    }

    public int getAllSavedTypeID() {
        if (mDeviceModelDaoUtils == null) {
            mDeviceModelDaoUtils = new DeviceModelDaoUtils(App.this);
        }
        return mDeviceModelDaoUtils.getAllSavedTypeID();
    }

    /**
     * ORs the type flags of every model not marked OFFLINE. For example, an online laser (1) and
     * an online icicle (4) give 5, and an empty or all-offline list gives 0.
     */
    public int getAllOnlineTypeID(List<DeviceModel> deviceModelList) {
        int typeId = 0;
        for (DeviceModel model : deviceModelList) {
            if (model.getStatus() == BulkStatus.OFFLINE) {
                continue;
            }
            typeId |= model.getTypeId();
        }
        return typeId;
    }


    public boolean isAllNewDevice() {
        if (mDeviceModelDaoUtils == null) {
            mDeviceModelDaoUtils = new DeviceModelDaoUtils(App.this);
        }
        return mDeviceModelDaoUtils.isAllNewItems();
    }

    public boolean isAllNewDevice(int typeid) {
        if (mDeviceModelDaoUtils == null) {
            mDeviceModelDaoUtils = new DeviceModelDaoUtils(App.this);
        }
        return mDeviceModelDaoUtils.isAllNewItems(typeid);
    }

    public boolean isAllOldDevice() {
        if (mDeviceModelDaoUtils == null) {
            mDeviceModelDaoUtils = new DeviceModelDaoUtils(App.this);
        }
        return mDeviceModelDaoUtils.isAllOldItems();
    }

    public boolean isAllOldDevice(int typeid) {
        if (mDeviceModelDaoUtils == null) {
            mDeviceModelDaoUtils = new DeviceModelDaoUtils(App.this);
        }
        return mDeviceModelDaoUtils.isAllOldItems(typeid);
    }


    public List<DeviceModel> getNormalDevices(int typeid, Boolean isNew) {
        if (mDeviceModelDaoUtils == null) {
            mDeviceModelDaoUtils = new DeviceModelDaoUtils(App.this);
        }
        return mDeviceModelDaoUtils.getNormalItems(typeid, isNew);
    }

    public List<DeviceModel> getChasingDevices(Boolean isNew) {
        if (mDeviceModelDaoUtils == null) {
            mDeviceModelDaoUtils = new DeviceModelDaoUtils(App.this);
        }
        return mDeviceModelDaoUtils.getChasingItems(isNew);
    }

    public List<DeviceModel> getAllOnlineDevice() {
        if (mDeviceModelDaoUtils == null) {
            mDeviceModelDaoUtils = new DeviceModelDaoUtils(App.this);
        }
        return mDeviceModelDaoUtils.getAllOnlineItems();
    }


    public int queryColorIndexByTypeID(int typeID) {
        if (mDeviceModelDaoUtils == null) {
            mDeviceModelDaoUtils = new DeviceModelDaoUtils(App.this);
        }
        return mDeviceModelDaoUtils.queryColorIndexByTypeID(typeID);
    }

    public int querySpeedByTypeID(int typeID) {
        if (mDeviceModelDaoUtils == null) {
            mDeviceModelDaoUtils = new DeviceModelDaoUtils(App.this);
        }
        return mDeviceModelDaoUtils.querySpeedByTypeID(typeID);
    }


    /**
     * Sends a refresh for the device only when the helper returns the model it changed.
     */
    public void setCustomInfo(int id, String ids) {
        if (mDeviceModelDaoUtils == null) {
            mDeviceModelDaoUtils = new DeviceModelDaoUtils(App.this);
        }
        DeviceModel model = mDeviceModelDaoUtils.setCustomInfo(id, ids);
        if (model != null) {
            fresh_device(model);
        }
    }

    /**
     * Out-of-range group indexes are ignored. If the group already holds a child for this device
     * (equal ST id), its mode, colour and name are overwritten and code 74 is sent only when mode
     * or colour actually changed. Otherwise a new child is inserted and code 75 is sent. In both
     * cases arg1 and arg2 carry the child's group and child indexes.
     */
    public void updateCustomGroup(DeviceModel model, int group, int mod,
                                  int color) {
        if (group < 0 || group >= mCustomGroup.length) {
            return;
        }
        CustomGroup customGroup = mCustomGroup[group];
        List<CustomChild> childList = customGroup.getmList();
        for (CustomChild child : childList) {
            if (child.getDevice() != null
                    && child.getDevice().getDeviceSTId().equals(
                    model.getDeviceSTId())) {
                int tmp_mod = child.getModeIndex();
                int tmp_color = child.getColorIndex();
                child.setModeIndex(mod);
                child.setColorIndex(color);
                child.setChildName(model.getDeviceName());
                if (tmp_mod != mod || tmp_color != color) {
                    if (mMeshHandler != null) {
                        Message message = new Message();
                        message.what = 74;
                        message.arg1 = child.getGroupIndex();
                        // arg2 is read after insertCustomChild, so it carries whatever child index
                        // the group assigned on insertion.
                        message.arg2 = child.getChildIndex();
                        mMeshHandler.sendMessage(message);
                    }
                }
                return;
            }
        }
        CustomChild childdata = new CustomChild(model.getDeviceName());
        childdata.setDevice(model);
        childdata.setGroupIndex(group);
        childdata.setModeIndex(mod);
        childdata.setColorIndex(color);
        mCustomGroup[group].insertCustomChild(childdata);
        if (mMeshHandler != null) {
            Message message = new Message();
            message.what = 75;
            message.arg1 = childdata.getGroupIndex();
            message.arg2 = childdata.getChildIndex();
            mMeshHandler.sendMessage(message);
        }
    }

    public void setSingleOffline(int id) {
        if (mDeviceModelDaoUtils == null) {
            mDeviceModelDaoUtils = new DeviceModelDaoUtils(App.this);
        }
        DeviceModel tmp = mDeviceModelDaoUtils.setSingleOffline(id);
        if (tmp != null) {
            fresh_device(tmp);
        }
    }

    /**
     * Sends code 73 with arg1 set to 1. A model puts its device id in arg2 and its ST id in obj;
     * null sends arg2 -1 and obj null, which setAllOffline uses to cover all devices.
     */
    private void fresh_device(DeviceModel model) {
        if (mMeshHandler != null) {
            Message message = new Message();
            message.what = 73;
            message.arg1 = 1;
            if (model != null) {
                message.arg2 = model.getDeviceId();
                message.obj = model.getDeviceSTId();
            } else {
                Log.e("traceFresh", "fresh_device: all devices");
                message.arg2 = -1;
                message.obj = null;
            }
            mMeshHandler.sendMessage(message);
        } else {
            Log.e("traceFresh", "fresh_device: mMeshHandler = null");
        }
    }

    /**
     * Announces one refresh for all devices, and only when the helper reports success.
     */
    public void setAllOffline() {
        if (mDeviceModelDaoUtils == null) {
            mDeviceModelDaoUtils = new DeviceModelDaoUtils(App.this);
        }
        boolean result = mDeviceModelDaoUtils.setAllOffline();
        if (result) {
            fresh_device(null);
        }
    }

    /**
     * Synchronized on the App, like setDeviceModel and setHouse, so these device updates do not
     * interleave.
     */
    public synchronized void setDeviceLength(int id, String value) {
        if (mDeviceModelDaoUtils == null) {
            mDeviceModelDaoUtils = new DeviceModelDaoUtils(App.this);
        }
        DeviceModel tmp = mDeviceModelDaoUtils.setDeviceLength(id, value);
        if (tmp != null) {
            fresh_device(tmp);
        }
    }

    /**
     * Calling getDevicesList first creates mDeviceModelDaoUtils if needed; without it updateItem
     * would fail with a NullPointerException before init. The query result is discarded.
     */
    public void updateDeviceModelByDeviceModel(int modeId, int colorID,
                                               int brightNess, DeviceModel model) {
        getDevicesList();
        model.setModeIndex(modeId);
        model.setColorIndex(colorID);
        model.setBrightness(brightNess);
        mDeviceModelDaoUtils.updateItem(model);
    }

    public void updateDeviceModelByTypeID(int typeId, int modeId, int colorID, int brightNess) {
        if (mDeviceModelDaoUtils == null) {
            mDeviceModelDaoUtils = new DeviceModelDaoUtils(App.this);
        }
        mDeviceModelDaoUtils.updateItemByTypeID(typeId, modeId, colorID, brightNess);
    }


    public void clearAddDevicesList() {
        if (AddDevicesList == null) {
            AddDevicesList = new ArrayList<>();
        }
        AddDevicesList.clear();
    }

    /**
     * Removes only the first model with an equal ST id. The break is needed because continuing the
     * for-each loop after remove would throw ConcurrentModificationException.
     */
    public void removeAddDeviceList(DeviceModel model) {
        if (AddDevicesList == null) {
            AddDevicesList = new ArrayList<>();
        }
        for (DeviceModel tmp : AddDevicesList) {
            if (tmp.getDeviceSTId().equals(model.getDeviceSTId())) {
                AddDevicesList.remove(tmp);
                break;
            }
        }
    }

    public ArrayList<DeviceModel> getAddDevicesList() {
        if (AddDevicesList == null) {
            AddDevicesList = new ArrayList<>();
        }
        return AddDevicesList;
    }

    /**
     * mess is read by fixed character positions: 6 to 8 and 12 to 14 build the ST id, 8 to 12 is
     * the password, and 16 to 20 is passed to addDevice. A string shorter than 20 characters
     * throws StringIndexOutOfBoundsException for an unknown device, and one shorter than 14 for a
     * known one.
     */
    public synchronized void setDeviceModel(int deviceId, String mess) {

        // The id is "LA", the converted characters, "0000", the two raw characters and the device
        // id as four lowercase hex digits, all then uppercased. For example, deviceId 26 ends the
        // id in "001A".
        String DeviceSTId = String.format("LA%s0000%s%04x", Bytes2Hex
                .AsciiStringToString(mess.substring(6, 8)), mess.substring(12,
                14), deviceId).toUpperCase();
        DeviceModel model = getSelectSaves(DeviceSTId);
        if (model != null) {
            model.setDevicePassword(mess.substring(8, 12));
            BulkStatus mBulkStatus = model.getStatus();
            model.setStatus(BulkStatus.ONLINE);
            // Only a device that was OFFLINE triggers a refresh and a database update; for an
            // already-online device the new password and status are set on the returned object
            // only.
            if (mBulkStatus == BulkStatus.OFFLINE) {
                this.fresh_device(model);
                mDeviceModelDaoUtils.updateItem(model);
            }
        } else {
            // addDevice receives characters 16 to 20 as password, but the lines below overwrite it
            // with characters 8 to 12.
            model = addDevice(deviceId, DeviceSTId, mess.substring(16, 20),
                    mess.substring(12, 14));
            if (model != null) {
                model.setDevicePassword(mess.substring(8, 12));
                model.setStatus(BulkStatus.ONLINE);
            }
        }
    }

    /**
     * 更新数据库本地数据
     *
     * @param deviceId 设备ID
     * @param mess     设备回传消息
     */
    public synchronized void setHouse(int deviceId, String mess) {
        // This report uses other positions: characters 10 to 12 and 2 to 4 build the ST id in the
        // same format as setDeviceModel, 6 to 8 give brightness, 12 and 13 are single hex digits
        // for group and string number, and 16 to 20 are the password.
        String deviceSTId = String.format("LA%s0000%s%04x", Bytes2Hex.AsciiStringToString(mess.substring(10, 12)), mess.substring(2, 4), deviceId).toUpperCase();
        DeviceModel model = getSelectSaves(deviceSTId);
        if (model != null) {
            String tmp_pwd = model.getDevicePassword();
            model.setDevicePassword(mess.substring(16, 20));
            BulkStatus dev_status = model.getStatus();
            model.setStatus(BulkStatus.ONLINE);
            model.setBrightness(Bytes2Hex.hexStringToAlgorism(mess.substring(6, 8)));
            int tmp = model.getDeviceGroupNumber();
            model.setDeviceGroupNumber(Bytes2Hex.hexStringToAlgorism(mess.substring(12, 13)));
            int tmp1 = model.getDeviceStringNumber();
            model.setDeviceStringNumber(Bytes2Hex.hexStringToAlgorism(mess.substring(13, 14)));
            // Refreshes when the device was offline or its string number, group number or password
            // changed. A null previous password also counts as changed, because equals(null) is
            // false.
            if (dev_status == BulkStatus.OFFLINE || model.getDeviceStringNumber() != tmp1 || model.getDeviceGroupNumber() != tmp || !model.getDevicePassword().equals(tmp_pwd)) {
                this.fresh_device(model);
            }
            // Unlike setDeviceModel, a known device is written back on every report, even when
            // nothing triggered a refresh.
            mDeviceModelDaoUtils.updateItem(model);
        } else {
            // New devices are only built and kept pending through addDevice; nothing here writes
            // them to the database.
            model = addDevice(deviceId, deviceSTId, mess.substring(16, 20), mess.substring(2, 4));
            if (model != null) {
                model.setDevicePassword(mess.substring(16, 20));
                model.setStatus(BulkStatus.ONLINE);
                model.setBrightness(Bytes2Hex.hexStringToAlgorism(mess.substring(6, 8)));
                model.setDeviceGroupNumber(Bytes2Hex.hexStringToAlgorism(mess.substring(12, 13)));
                model.setDeviceStringNumber(Bytes2Hex.hexStringToAlgorism(mess.substring(13, 14)));
            }

        }
    }

    /**
     * Returns null when setDeviceBaseInfo does not recognise the id. Otherwise it prefers an equal
     * pending model, then a saved one, and appends the fresh model to AddDevicesList only when
     * neither exists. Repeated reports therefore return and change one shared object instead of
     * adding duplicates.
     */
    public DeviceModel addDevice(int deviceId, String DeviceSTId,
                                 String password, String deviceType) {
        DeviceModel model = addNewDevice(deviceId, DeviceSTId, password,
                deviceType);
        if (model != null) {
            DeviceModel model2 = getSelectSaves1(model.getDeviceSTId());
            DeviceModel model3 = getSelectSaves(model.getDeviceSTId());
            if (model2 != null || model3 != null) {
                if (model2 == null) {
                    model = model3;
                } else {
                    model = model2;
                }
            } else {
                if (AddDevicesList == null) {
                    AddDevicesList = new ArrayList<>();
                }
                AddDevicesList.add(model);
            }
        }
        return model;
    }

    /**
     * Searches only the pending AddDevicesList by exact ST id and ignores saved models.
     */
    public DeviceModel getSelectSaves1(String stid) {
        if (AddDevicesList == null) {
            AddDevicesList = new ArrayList<>();
        }
        for (DeviceModel model : AddDevicesList) {
            if (model.getDeviceSTId().equals(stid)) {
                return model;
            }
        }
        return null;
    }

    /**
     * Picks image, name and type flag from the first "LA" plus hex digit substring found, checked
     * in order from LA1 to LAC. Type flags are powers of two from 1 to 2048, so getAllOnlineTypeID
     * can OR them together. Ids with no match return false and leave the model unchanged.
     */
    public boolean setDeviceBaseInfo(DeviceModel model) {
        Log.e("KeyCode", "setDeviceBaseInfo:batchId = " + model.getBatchId());
        if (model.getDeviceSTId().contains("LA1")) {
            model.setImg(R.mipmap.la1_laser);
            model.setDeviceName(getString(R.string.str_laser));
            model.setTypeId(1);
            return true;
        } else if (model.getDeviceSTId().contains("LA2")) {
            // A batch id of 48 or more selects the "_1" image variant, the same split that
            // getNewResID and getOldResID make by type flag.
            if (model.getBatchId() >= 48) {
                model.setImg(R.mipmap.la2_spot_1);
            } else {
                model.setImg(R.mipmap.la2_spot);
            }
            model.setDeviceName(getString(R.string.str_spot));
            model.setTypeId(2);
            return true;
        } else if (model.getDeviceSTId().contains("LA3")) {
            if (model.getBatchId() >= 48) {
                model.setImg(R.mipmap.la3_icicles_1);
            } else {
                model.setImg(R.mipmap.la3_icicles);
            }
            model.setDeviceName(getString(R.string.str_icicle));
            model.setTypeId(4);
            return true;
        } else if (model.getDeviceSTId().contains("LA4")) {
            model.setImg(R.mipmap.la4_snowflake);
            model.setDeviceName(getString(R.string.str_snowflake));
            model.setTypeId(8);
            return true;
        } else if (model.getDeviceSTId().contains("LA5")) {
            model.setImg(R.mipmap.la5_christmas);
            model.setDeviceName(getString(R.string.str_christmas));
            model.setTypeId(16);
            return true;
        } else if (model.getDeviceSTId().contains("LA6")) {
            if (model.getBatchId() >= 48) {
                model.setImg(R.mipmap.la6_candy_1);
            } else {
                model.setImg(R.mipmap.la6_candy);
            }
            model.setDeviceName(getString(R.string.str_candy));
            model.setTypeId(32);
            return true;
        } else if (model.getDeviceSTId().contains("LA7")) {
            if (model.getBatchId() >= 48) {
                model.setImg(R.mipmap.la7_rope_1);
            } else {
                model.setImg(R.mipmap.la7_rope);
            }
            model.setDeviceName(getString(R.string.str_rope));
            model.setTypeId(64);
            return true;
        } else if (model.getDeviceSTId().contains("LA8")) {
            if (model.getBatchId() >= 48) {
                model.setImg(R.mipmap.la8_c9_1);
            } else {
                model.setImg(R.mipmap.la8_c9);
            }
            model.setDeviceName(getString(R.string.str_c9_lights));
            model.setTypeId(128);
            return true;
        } else if (model.getDeviceSTId().contains("LA9")) {
            model.setImg(R.mipmap.la9_c6);
            model.setDeviceName(getString(R.string.str_c6));
            model.setTypeId(256);
            return true;
        } else if (model.getDeviceSTId().contains("LAA")) {
            model.setImg(R.mipmap.laa_g40);
            model.setDeviceName(getString(R.string.str_g40));
            model.setTypeId(512);
            return true;
        } else if (model.getDeviceSTId().contains("LAB")) {
            model.setImg(R.mipmap.lab_ledball);
            model.setDeviceName(getString(R.string.str_led_ball));
            model.setTypeId(1024);
            return true;
        } else if (model.getDeviceSTId().contains("LAC")) {
            if (model.getBatchId() >= 48) {
                model.setImg(R.mipmap.lac_ft_tree_1);
            } else {
                model.setImg(R.mipmap.lac_ft_tree);
            }
            model.setDeviceName(getString(R.string.str_ft_tree));
            // Equals 2048, matching the LAC entries in getTypesOfNameDevice, getNewResID and
            // getOldResID.
            model.setTypeId(1 << 11);
            return true;
        }
        return false;
    }

    /**
     * Builds an online, selected model with group 0 and length 1. It returns null, without storing
     * anything, when setDeviceBaseInfo rejects the ST id.
     */
    public DeviceModel addNewDevice(int deviceId, String DeviceSTId,
                                    String password, String deviceType) {
        DeviceModel model = new DeviceModel();
        model.setIsSelected(true);
        model.setDeviceId(deviceId);
        model.setDeviceSTId(DeviceSTId);
        model.setDeviceGroupNumber(0);
        model.setDeviceLength(1);
        // The two-character type field from the report is parsed into the batch id that
        // setDeviceBaseInfo compares against 48.
        int batchId = Bytes2Hex.hexStringToAlgorism(deviceType);
        model.setBatchId(batchId);
        Log.e("pswTrace", "addItem name = " + DeviceSTId + ", deviceId = " + deviceId + ", batchId = " + deviceType);
        model.setDevicePassword(password);
        model.setStatus(BulkStatus.ONLINE);
        if (this.setDeviceBaseInfo(model)) {
            return model;
        }
        return null;
    }

    /**
     * Only builds the object, marked ONLINE_LAN and selected; it is not stored until a caller
     * passes it to addData.
     */
    public deviceInfo addNewItem(String deviceSTId, String name) {
        Log.e("saveconfig", "App addItem new deviceInfo");
        deviceInfo deviceInfo = new deviceInfo(deviceSTId, name);
        deviceInfo.setStatus(WiFiStatus.ONLINE_LAN);
        deviceInfo.setSelected(true);
        deviceInfo.setVersion("");
        String tname = Constant.getStandardDeviceName(deviceInfo.getDeviceSTId());
        deviceInfo.setFname(tname);
        // With the setting on (the default), the user name gets the last four ST id characters in
        // lowercase, for example a standard name plus "_1a2b" for an id ending "1A2B". The ST id
        // must then be at least four characters long.
        if (getApp().getSettings1("ENABLE_SHOW_ID_TAIL")) {
            deviceInfo.setUname(tname + "_" + deviceInfo.getDeviceSTId().substring(deviceInfo.getDeviceSTId().length() - 4).toLowerCase());
        } else {
            deviceInfo.setUname(tname);
        }
        deviceInfo.setToken("xxx");
        // Uses the key code current at creation time, which is "123" before init and an empty
        // string right after it.
        deviceInfo.setDevicePassword(getCurrentKeyCode());
        return deviceInfo;
    }

    /**
     * Activities added and removed by callers; exit and isBlueControlWindowsCache iterate it
     * without locking.
     */
    private final List<Activity> activityList = new LinkedList<Activity>();
    private Activity mCurrentActivity;

    /**
     * True as soon as any tracked BaseActivity reports a Bluetooth control window; other Activity
     * types are ignored.
     */
    public boolean isBlueControlWindowsCache() {
        boolean result = false;
        for (Activity activity : activityList) {
            if (activity instanceof BaseActivity) {
                if (((BaseActivity) activity).isBluetoothControlWindow()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }


    /**
     * Calls finish on each tracked activity but does not clear the list; entries leave only
     * through removeActivity.
     */
    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * Logs the cached value and then replaces it with a fresh reading, so the log shows the state
     * before the refresh.
     */
    public int getNetWorkState() {
        Log.e(TAG, "getNetWorkState netWorkState = " + netWorkState);
        netWorkState = WifiSupport.getNetWorkState(this);
        return netWorkState;
    }

    /**
     * -1 marks every Wi-Fi device offline and sends code 95; 0 and 1 send code 96. Other values
     * are only stored.
     */
    @Override
    public void onNetChange(int netState) {
        netWorkState = netState;
        switch (netState) {
            case -1:
                Log.e(TAG, "NETWORK_NONE");
                App.getApp().setAllWifiOffline();
                if (mMeshHandler != null) {
                    mMeshHandler.sendEmptyMessage(95);
                }
                break;
            case 0:
            case 1:
                Log.e(TAG, netState == 1 ? "NETWORK_WIFI" : "NETWORK_MOBILE");
                if (mMeshHandler != null) {
                    mMeshHandler.sendEmptyMessage(96);
                }
                break;
            default:
                break;
        }
    }

    /**
     * On Nougat and later a NetworkCallback feeds state changes; on older versions a
     * CONNECTIVITY_ACTION receiver forwards them to onNetChange. Runs on the LoadTask thread
     * started in onCreate.
     */
    public void net_work_state(Context context) {
        if (Version.isNougat()) { //判断是否是Android版本是否是7.0及其以上
            ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                // Only onAvailable and onLost send handler messages. onLosing and onUnavailable
                // just set -1 without marking devices offline, and the link and capability
                // callbacks only log.
                ConnectivityManager.NetworkCallback callBack = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        // 网络已连接
                        Log.e(TAG, "onAvailable");
                        // Any available network is recorded as 0, without checking whether it is
                        // Wi-Fi.
                        netWorkState = 0;
                        if (mMeshHandler != null) {
                            mMeshHandler.sendEmptyMessage(96);
                        }
                    }

                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);
                        // 网络已断开
                        Log.e(TAG, "onLost");
                        netWorkState = -1;
                        App.getApp().setAllWifiOffline();
                        if (mMeshHandler != null) {
                            mMeshHandler.sendEmptyMessage(95);
                        }
                    }

                    @Override
                    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                        super.onLinkPropertiesChanged(network, linkProperties);
                        Log.e(TAG, "onLinkPropertiesChanged");
                    }

                    @Override
                    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                        super.onCapabilitiesChanged(network, networkCapabilities);
                        Log.e(TAG, "onCapabilitiesChanged");
                    }


                    @Override
                    public void onLosing(Network network, int maxMsToLive) {
                        super.onLosing(network, maxMsToLive);
                        netWorkState = -1;
                        Log.e(TAG, "onLosing");
                    }

                    @Override
                    public void onUnavailable() {
                        super.onUnavailable();
                        netWorkState = -1;
                        Log.e(TAG, "onUnavailable");
                    }
                };
                // A default request with no added capabilities or transports.
                NetworkRequest request = new NetworkRequest.Builder().build();
                manager.requestNetwork(request, callBack);
            }
        } else {
            // Setting mINetEvent is what lets NetStateReceiver forward broadcasts; on the Nougat
            // path it stays null.
            mINetEvent = this;
            netWorkState = WifiSupport.getNetWorkState(App.this);
            // 注册网络状态广播监听
            NetStateReceiver mReceiver = new NetStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            App.getApp().registerReceiver(mReceiver, filter);
        }
    }

    /**
     * Image for a type flag using the "_1" variants, where one exists, that setDeviceBaseInfo
     * picks for batch 48 and above; 900 maps to its own image, and unknown flags return -1.
     */
    public int getNewResID(int type_id) {
        int resid = -1;
        switch (type_id) {
            case 1:
                resid = R.mipmap.la1_laser;
                break;
            case 2:
                resid = R.mipmap.la2_spot_1;
                break;
            case 4:
                resid = R.mipmap.la3_icicles_1;
                break;
            case 8:
                resid = R.mipmap.la4_snowflake;
                break;
            case 900:
                resid = R.mipmap.complex_1;
                break;
            case 16:
                resid = R.mipmap.la5_christmas;
                break;
            case 32:
                resid = R.mipmap.la6_candy_1;
                break;
            case 64:
                resid = R.mipmap.la7_rope_1;
                break;
            case 128:
                resid = R.mipmap.la8_c9_1;
                break;
            case 256:
                resid = R.mipmap.la9_c6;
                break;
            case 512:
                resid = R.mipmap.laa_g40;
                break;
            case 1024:
                resid = R.mipmap.lab_ledball;
                break;
            case 2048:
                resid = R.mipmap.lac_ft_tree_1;
                break;
            default:
                break;
        }
        return resid;
    }

    /**
     * Counterpart of getNewResID using the images chosen for batch ids below 48; unknown flags
     * return -1.
     */
    public int getOldResID(int type_id) {
        int resid = -1;
        switch (type_id) {
            case 1:
                resid = R.mipmap.la1_laser;
                break;
            case 2:
                resid = R.mipmap.la2_spot;
                break;
            case 4:
                resid = R.mipmap.la3_icicles;
                break;
            case 8:
                resid = R.mipmap.la4_snowflake;
                break;
            case 900:
                resid = R.mipmap.complex;
                break;
            case 16:
                resid = R.mipmap.la5_christmas;
                break;
            case 32:
                resid = R.mipmap.la6_candy;
                break;
            case 64:
                resid = R.mipmap.la7_rope;
                break;
            case 128:
                resid = R.mipmap.la8_c9;
                break;
            case 256:
                resid = R.mipmap.la9_c6;
                break;
            case 512:
                resid = R.mipmap.laa_g40;
                break;
            case 1024:
                resid = R.mipmap.lab_ledball;
                break;
            case 2048:
                resid = R.mipmap.lac_ft_tree;
                break;
            default:
                break;
        }
        return resid;
    }

    // 网络状态广播
    public class NetStateReceiver extends BroadcastReceiver {
        /**
         * Ignores intents without an action and, because mINetEvent is set only on the pre-Nougat
         * path, forwards nothing until net_work_state has taken that path.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    if (mINetEvent != null) {
                        // 接口回调传过去状态的类型
                        mINetEvent.onNetChange(WifiSupport.getNetWorkState(context));
                    }
                }
            }
        }
    }

    /**
     * Thread that runs net_work_state for the App given to it, keeping connectivity setup out of
     * onCreate.
     */
    class LoadTask extends Thread {
        App mApp;

        LoadTask(App app) {
            mApp = app;
        }

        @Override
        public void run() {
            net_work_state(mApp);
        }
    }
}
