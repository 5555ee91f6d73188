package com.galderio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.galderio.activity.AddPreviewActivity;
import com.galderio.activity.CenterActivity;
import com.galderio.activity.SplashScreen;
import com.galderio.bluetooth.activity.BLEModeActivity;
import com.galderio.bluetooth.activity.ScanBLEActivity;
import com.galderio.bluetooth.sp.PreferenceImpl;
import com.galderio.csrmesh.api.MeshLibraryManager;
import com.galderio.csrmesh.data.model.SelectModel;
import com.galderio.wifi.activity.APAddActivity;
import com.galderio.wifi.activity.APScanActivity;
import com.galderio.wifi.activity.StaConnectActivity;
import com.galderio.wifi.activity.WifiPreviewActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.ble.BleAir;

/**
 * The host side of a run: what a phone and its user give the app (WiFi, Bluetooth, location,
 * permissions), the stand-in servers, and ways to wait for the app, follow it to its next screen
 * and save a screen as a PNG.
 */
public final class AppHost {

    /** Set by the start command: every screen opened is then saved as a PNG, numbered in order. */
    static boolean saveScreens;
    private static int screenCount;

    private AppHost() {
    }

    /** The phone is on a 2.4 GHz WiFi network, Bluetooth and location are on, permissions given. */
    public static void prepare() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        standin.cloud.CloudServer.launch(8000);
        wifi("HomeRouter", "5c:cf:7f:00:00:99", 2437);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The phone joins this WiFi network (SSID null: no network at all), and the system announces
     * it as it does, with a sticky NETWORK_STATE_CHANGED broadcast.
     */
    public static void wifi(String ssid, String bssid, int frequency) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = ssid == null ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        if (network != null) {
            shadowOf(network).setExtraInfo("\"" + ssid + "\"");
        }
        shadowOf(cm).setActiveNetworkInfo(network);
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm.getConnectionInfo();
        ShadowWifiInfo wifi = shadowOf(info);
        wifi.setSSID(ssid == null ? WifiManager.UNKNOWN_SSID : ssid);
        wifi.setBSSID(bssid);
        wifi.setMacAddress("02:00:00:44:55:66");
        wifi.setFrequency(frequency);
        wifi.setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wm).setConnectionInfo(info);
        context.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    /** Drops what the app keeps in statics for its one process, so that the next test starts it anew. */
    public static void reset() {
        // The screens close as the system would close them (their servers and timers stop).
        for (int i = screens.size() - 1; i >= 0; i--) {
            try {
                screens.get(i).close();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        screens.clear();
        App.getApp().getSPUtils().clear(true);
        ReflectionHelpers.setStaticField(App.class, "mInstance", null);
        App.bus = null;
        ReflectionHelpers.setField(com.galderio.greendao.DaoManager.getInstance(), "mDaoSession", null);
        ReflectionHelpers.setStaticField(MeshLibraryManager.class, "mInstance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(SPUtils.class, "SP_UTILS_MAP").clear();
        SelectModel select = SelectModel.getSelectModel();
        select.Stop();
        ReflectionHelpers.setField(select, "mMeshHandler", new Handler(Looper.getMainLooper()));
        ReflectionHelpers.setStaticField(SelectModel.class, "mSelectModel", new SelectModel());
        ReflectionHelpers.setStaticField(PreferenceImpl.class, "instance", null);
    }

    /** Opens the launcher screen as the system does and waits for its login form. */
    public static SplashScreen launcher() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.galderio");
        SplashScreen splash = open(SplashScreen.class, launch);
        waitFor("the login form", 5000, splash.findViewById(R.id.rl_normal)::isShown);
        return splash;
    }

    /** Opens the launcher screen and enters the home tab without an account (Skip). */
    public static CenterActivity enterHome() {
        SplashScreen splash = launcher();
        splash.findViewById(R.id.bt_skip).performClick();
        waitFor("CenterActivity", 10000, splash::isFinishing);
        return follow(splash, CenterActivity.class);
    }

    /** Stores stand-in WiFi lights as APAddActivity stores those a scan found (App.init first). */
    public static void storeWifiLights(String... ids) {
        App.getApp().init();
        for (String id : ids) {
            App.getApp().addData(App.getApp().addNewItem(id, ""));
        }
    }

    /**
     * Adds the stand-in WiFi lights as a user does, from the home tab: add, WiFi, the router's
     * password to ESP-Touch, the scan, then all the lights found; returns the home tab it ends on.
     */
    public static CenterActivity addWifiLights(CenterActivity home, String routerPassword) {
        home.findViewById(R.id.add_tab).performClick();
        AddPreviewActivity add = follow(home, AddPreviewActivity.class);
        add.findViewById(R.id.tv_wifi_type).performClick();
        WifiPreviewActivity preview = next(add, WifiPreviewActivity.class, 5000);
        preview.findViewById(R.id.bt_next).performClick();
        StaConnectActivity sta = follow(preview, StaConnectActivity.class);
        waitFor("the router", 3000, sta.findViewById(R.id.confirm_btn)::isEnabled);
        ((TextView) sta.findViewById(R.id.tv_psw)).setText(routerPassword);
        sta.findViewById(R.id.confirm_btn).performClick();
        APScanActivity scan = next(sta, APScanActivity.class, 10000);
        APAddActivity found = next(scan, APAddActivity.class, 10000);
        waitFor("the lights found", 3000, found.findViewById(R.id.bt_add)::isEnabled);
        found.findViewById(R.id.bt_add).performClick();
        return next(found, CenterActivity.class, 10000);
    }

    /**
     * Adds the stand-in Bluetooth lights as a user does (home, add, Bluetooth, scan, add); returns the
     * new home screen once it has opened the mesh.
     */
    public static CenterActivity addBleLights(CenterActivity home) {
        home.findViewById(R.id.add_tab).performClick();
        Activity add = follow(home, AddPreviewActivity.class);
        add.findViewById(R.id.tv_ble_type).performClick();
        Activity mode = follow(add, BLEModeActivity.class);
        waitFor("Bluetooth on", 5000, mode.findViewById(R.id.bt_scan1)::isEnabled);
        mode.findViewById(R.id.bt_scan1).performClick();
        Activity scan = follow(mode, ScanBLEActivity.class);
        BleAir.advertise();
        scan.findViewById(R.id.bt_scan1).performClick();
        waitFor("the lights found", 5000, scan.findViewById(R.id.bt_add)::isEnabled);
        scan.findViewById(R.id.bt_add).performClick();
        CenterActivity back = follow(scan, CenterActivity.class);
        waitFor("the mesh", 10000, () -> MeshLibraryManager.getInstance() != null
                && MeshLibraryManager.getInstance().isChannelReady());
        idle(100);
        return back;
    }

    /** Runs the main looper for the given time, giving the app's own threads room to post. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    public static void waitFor(String what, long timeoutMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            step();
        }
    }

    /** Sleeps a little and moves the main looper's clock on by the time that passed, so the app's delays keep pace with the stand-ins. */
    private static void step() {
        long start = System.nanoTime();
        sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(System.nanoTime() - start));
    }

    /** Whether the screen's progress dialog is closed. */
    public static boolean settled(Activity screen) {
        return ReflectionHelpers.getField(screen, "dialog") == null;
    }

    /** The text of the last toast shown (ToastUtils shows it in its own view), or null. */
    public static String toast() {
        idle(100);
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Opens the screen that the given one started last, as the system would: the given one pauses, then
     * stops, or goes when it has finished. A screen that the manifest starts singleTask and that is open
     * already comes back instead: the screens above it close, and it takes the intent and resumes.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        ActivityController<?> below = controller(from);
        ActivityController<?> kept = null;
        boolean singleTask = intent.resolveActivityInfo(from.getPackageManager(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        for (ActivityController<?> screen : screens) {
            kept = singleTask && kept == null && type.isInstance(screen.get()) && !screen.get().isFinishing() ? screen : kept;
        }
        if (below != null) {
            below.pause();
        }
        if (kept != null) {
            while (screens.get(screens.size() - 1) != kept) {
                screens.remove(screens.size() - 1).close();
            }
            kept.newIntent(intent).restart().resume();
            idle(100);
            return type.cast(kept.get());
        }
        T next = open(type, intent);
        if (below != null) {
            below.stop();
            if (from.isFinishing()) {
                below.destroy();
                screens.remove(below);
            }
        }
        return next;
    }

    /** Closes a finished screen as the system does: the one below restarts, takes its result and resumes. */
    public static void back(Activity screen, Activity below) {
        ActivityController<?> top = controller(screen);
        ActivityController<?> under = controller(below);
        top.pause();
        under.restart();
        shadowOf(below).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        under.resume();
        top.stop().destroy();
        screens.remove(top);
        idle(300);
    }

    private static ActivityController<?> controller(Activity activity) {
        for (ActivityController<?> screen : screens) {
            if (screen.get() == activity) {
                return screen;
            }
        }
        return null;
    }

    /** Waits until the given screen starts another, then opens that one as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type, long timeoutMillis) {
        waitFor(type.getSimpleName(), timeoutMillis, () -> shadowOf(from).peekNextStartedActivity() != null);
        return follow(from, type);
    }

    private static final List<ActivityController<?>> screens = new ArrayList<>();

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        idle(100);
        if (saveScreens) {
            shot(controller.get(), String.format("%02d-%s", ++screenCount, type.getSimpleName()));
        }
        return controller.get();
    }

    /** Saves what the activity's window shows under target/screens/NAME.png. */
    public static void shot(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
