package com.galderio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import com.galderio.activity.CenterActivity;
import com.galderio.activity.SplashScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host side of a run: what a phone and its user give the app (WiFi, Bluetooth, location,
 * permissions), the stand-in servers, and ways to wait for the app, follow it to its next screen
 * and save a screen as a PNG.
 */
public final class AppHost {

    private AppHost() {
    }

    /** The phone is on a 2.4 GHz WiFi network, Bluetooth and location are on, permissions given. */
    public static void prepare() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        standin.cloud.CloudServer.launch(8000);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm.getConnectionInfo();
        ShadowWifiInfo wifi = shadowOf(info);
        wifi.setSSID("HomeRouter");
        wifi.setBSSID("5c:cf:7f:00:00:99");
        wifi.setMacAddress("02:00:00:44:55:66");
        wifi.setFrequency(2437);
        wifi.setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wm).setConnectionInfo(info);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Drops what the app keeps in statics for its one process, so that the next test starts it anew. */
    public static void reset() {
        ReflectionHelpers.setStaticField(App.class, "mInstance", null);
        App.bus = null;
        ReflectionHelpers.setField(com.galderio.greendao.DaoManager.getInstance(), "mDaoSession", null);
        ReflectionHelpers.setStaticField(com.galderio.csrmesh.api.MeshLibraryManager.class, "mInstance", null);
        // SPUtils keeps each preferences file it opened: drop them with the test's app data.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(com.blankj.utilcode.util.SPUtils.class, "SP_UTILS_MAP")).clear();
    }

    /** Opens the launcher screen and enters the home tab without an account (Skip). */
    public static CenterActivity enterHome() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.galderio");
        SplashScreen splash = open(SplashScreen.class, launch);
        waitFor("the login form", 5000, splash.findViewById(R.id.rl_normal)::isShown);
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

    /** Runs the main looper for the given time, giving the app's own threads room to post. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    public static void waitFor(String what, long timeoutMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
        }
    }

    /** Opens the screen that the given one started last, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return open(type, intent);
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle(100);
        return controller.get();
    }

    /** Saves what the activity's window shows under target/screens/NAME.png. */
    public static void shot(Activity activity, String name) throws Exception {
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
