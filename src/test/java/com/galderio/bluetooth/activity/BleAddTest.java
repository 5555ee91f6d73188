/*
 * Drives the Bluetooth add flow under Robolectric, each test between AppHost.prepare and
 * AppHost.reset. The first test walks from home to the add screen, then the mode screen, then the
 * scan screen. There it feeds in advertisements from BleAir plus one named device, waits for the
 * found list, checks one box and taps add. It then compares the device ids stored in App with the
 * rows shown on home. The second test starts with location permission denied, GPS off and the
 * adapter off, and answers each system request in turn to check the order in which the mode screen
 * asks for them.
 */
package com.galderio.bluetooth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galderio.App;
import com.galderio.AppHost;
import com.galderio.R;
import com.galderio.activity.AddPreviewActivity;
import com.galderio.activity.CenterActivity;
import com.galderio.bluetooth.data.DeviceModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.ble.BleAir;

/** Adding Bluetooth lights: home, add, Bluetooth, the mode screen's checks, the scan and the add list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BleAddTest {

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
    }

    @After
    public void tearDown() {
        AppHost.reset();
    }

    @Test
    public void scanFindsTheLightsAndAddStoresTheCheckedOnes() throws Exception {
        CenterActivity home = AppHost.enterHome();
        home.findViewById(R.id.add_tab).performClick();
        AddPreviewActivity add = AppHost.follow(home, AddPreviewActivity.class);
        AppHost.shot(add, "ble-1-add");
        add.findViewById(R.id.tv_ble_type).performClick();
        BLEModeActivity mode = AppHost.follow(add, BLEModeActivity.class);
        // The scan button's enabled state is what the second test ties to Bluetooth being on, so
        // this waits up to 5000 ms for it rather than clicking a disabled button.
        AppHost.waitFor("Bluetooth on", 5000, mode.findViewById(R.id.bt_scan1)::isEnabled);
        AppHost.shot(mode, "ble-2-mode");
        mode.findViewById(R.id.bt_scan1).performClick();
        ScanBLEActivity scan = AppHost.follow(mode, ScanBLEActivity.class);

        // BleAir supplies the lights' advertisements; advertise then adds one more result with a
        // plain name, delivered to the same scan callbacks.
        BleAir.advertise();
        advertise("JBL Flip 12345678");
        AppHost.idle(200);
        AppHost.shot(scan, "ble-3-scan");
        scan.findViewById(R.id.bt_scan1).performClick();
        // rl_add becoming visible is taken as the sign that the scan has found lights and filled
        // the list.
        AppHost.waitFor("the lights found", 5000, scan.findViewById(R.id.rl_add)::isShown);
        AppHost.shot(scan, "ble-4-found");
        RecyclerView list = scan.findViewById(R.id.rv_new);
        // The found list is expected to hold six rows after both advertisement sources have been
        // delivered.
        assertEquals(6, list.getAdapter().getItemCount());

        // getChildAt(0) is the first laid-out child, which is adapter row 0 only while the list
        // sits at its top, as it does right after filling.
        list.getChildAt(0).findViewById(R.id.cb_select).performClick();
        assertTrue(scan.findViewById(R.id.bt_add).isEnabled());
        scan.findViewById(R.id.bt_add).performClick();
        CenterActivity back = AppHost.follow(scan, CenterActivity.class);
        AppHost.idle(500);
        AppHost.shot(back, "ble-5-home");

        // The ids are collected in the order App's device list holds them, so the expected list
        // below checks order as well as content.
        List<String> stored = new ArrayList<>();
        for (DeviceModel m : App.getApp().getDevicesList()) {
            stored.add(m.getDeviceSTId());
        }
        // Five of the six rows are expected to be stored after the single click on row 0's box.
        assertEquals(List.of("LA30000210002", "LA30000300003", "LA70000310004", "LA80000220005", "LA80000320006"), stored);
        RecyclerView rows = back.findViewById(R.id.rv_trees);
        // The home list is expected to show the same five devices once the app is back on
        // CenterActivity.
        assertEquals(5, rows.getAdapter().getItemCount());
    }

    @Test
    public void modeScreenGetsLocationPermissionThenLocationThenBluetoothBeforeItScans() {
        Application app = RuntimeEnvironment.getApplication();
        // Sets all three blockers at once: both location permissions denied, the GPS provider off
        // and the default adapter disabled.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);

        BLEModeActivity mode = AppHost.open(BLEModeActivity.class, new Intent(app, BLEModeActivity.class));
        ShadowActivity screen = shadowOf(mode);
        // Opening the screen is expected to request permissions with request code 200, read back
        // from the activity's shadow.
        ShadowActivity.PermissionsRequest asked = screen.getLastRequestedPermission();
        assertEquals(200, asked.requestCode);
        // Pops whatever activity was started while opening, so the next popped intent is the one
        // the dialog starts.
        screen.getNextStartedActivity();
        // Grants in the shadow first so any permission check made inside
        // onRequestPermissionsResult sees them granted, then delivers the result by hand with both
        // grants.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        mode.onRequestPermissionsResult(200, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(50);
        // The dialog's positive button is expected to open the location source settings screen.
        Intent settings = screen.getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // GPS is switched on before the result comes back, so the screen's check on return finds
        // location enabled and moves on.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        screen.receiveResult(settings, Activity.RESULT_OK, null);
        AppHost.idle(100);

        // With location settled, the screen's next request is to enable Bluetooth, and the scan
        // button is still expected to be disabled.
        Intent enable = screen.getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        assertFalse(mode.findViewById(R.id.bt_scan1).isEnabled());
        // The adapter is turned on before the OK result arrives; only then is the scan button
        // expected to be enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        screen.receiveResult(enable, Activity.RESULT_OK, null);
        AppHost.idle(100);
        assertTrue(mode.findViewById(R.id.bt_scan1).isEnabled());
    }

    /** A device that isn't a light advertises its name. */
    private static void advertise(String name) {
        // Results are pushed straight into the callbacks registered with the shadow scanner, so
        // the screen must already have started its scan.
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        ShadowBluetoothLeScanner shadow = Shadow.extract(scanner);
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        // Builds one advertising structure: a length byte counting the type byte plus the name,
        // type 0x09 (complete local name), then the ASCII name; "JBL Flip 12345678" is 17 bytes,
        // giving a 19-byte record whose first byte is 18.
        byte[] record = new byte[2 + n.length];
        record[0] = (byte) (n.length + 1);
        record[1] = 0x09;
        System.arraycopy(n, 0, record, 2, n.length);
        // Uses a fixed address, an RSSI of -60 and the current elapsed time as the result's
        // timestamp.
        ScanResult result = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(record), -60, SystemClock.elapsedRealtimeNanos());
        // Iterates over a copy of the callback list, so a callback that stops the scan while this
        // result is being delivered does not change the collection being looped over.
        for (ScanCallback callback : new ArrayList<>(shadow.getScanCallbacks())) {
            callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }
}
