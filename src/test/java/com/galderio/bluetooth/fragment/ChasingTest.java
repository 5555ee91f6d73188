/*
 * Exercises the chasing settings screen of a chasing set. setUp writes a lights file in which two
 * strings are longer and reloads it. It indexes the lights by mesh id, so tests address them by
 * id. openChasing walks from home to the control screen, the first category, optionally one chosen
 * light, a chasing mode and its settings link. Tests set group, order and direction on rows found
 * through row(), then press test and confirm and read back each light's chain total, offset,
 * count, groups and saved flag.
 */
package com.galderio.bluetooth.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galderio.App;
import com.galderio.AppHost;
import com.galderio.R;
import com.galderio.activity.CenterActivity;
import com.galderio.bluetooth.BleUi;
import com.galderio.bluetooth.activity.BLEArrayActivity;
import com.galderio.bluetooth.activity.BLEChasingActivity;
import com.galderio.bluetooth.activity.BLEMainActivity;
import com.galderio.bluetooth.adapter.ChasingAdapter;
import com.galderio.bluetooth.adapter.ChasingOldAdapter;
import com.galderio.bluetooth.data.DeviceModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import standin.ble.BleLight;
import standin.ble.BleLights;

/** The chasing settings of a chasing set: new strings by group and order, old ones by order. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChasingTest {

    /**
     * Sorted by mesh id; filled in setUp from the lights that were just loaded.
     */
    private final Map<Integer, BleLight> lights = new TreeMap<>();

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        // The 2019 icicle and C9 strings are 9 and 12 bulbs long.
        File file = File.createTempFile("ble-lights", ".properties");
        file.deleteOnExit();
        // The replacements match the exact key=value texts of the default file; if either text is
        // missing the copy keeps its old value and the length wait in the first test runs to its
        // 20 s limit.
        Files.writeString(file.toPath(), new String(Files.readAllBytes(new File(BleLights.DEFAULT_FILE).toPath()))
                .replace("LA30000300003=2", "LA30000300003=9").replace("LA80000320006=2", "LA80000320006=12"));
        System.setProperty(BleLights.PROPERTY, file.getPath());
        BleLights.load();
        for (BleLight light : BleLights.all()) {
            lights.put(light.getMeshId(), light);
        }
    }

    @After
    public void tearDown() {
        AppHost.reset();
        System.clearProperty(BleLights.PROPERTY);
        BleLights.load();
    }

    @Test
    public void newStringsTakeGroupOrderDirectionThenTestAndConfirmInTurn() throws Exception {
        BLEChasingActivity chasing = openChasing(-1);
        // Waits until the app's device models for mesh ids 3 and 6 report lengths 9 and 12, read
        // through length().
        AppHost.waitFor("the strings' lengths", 20000, () -> length(3) == 9 && length(6) == 12);
        RecyclerView rows = list(chasing, StringsFragment.class);
        AppHost.shot(chasing, "ble-9-chasing");
        // Puts light 3 first and light 6 second, both in group 1.
        pick(rows, 3, R.id.db_group, 1);
        pick(rows, 3, R.id.db_order, 1);
        pick(rows, 6, R.id.db_group, 1);
        pick(rows, 6, R.id.db_order, 2);
        // Reverses light 6 and taps light 3's location, which is expected to blink it once.
        row(rows, 6).findViewById(R.id.iv_direction).performClick();
        row(rows, 3).findViewById(R.id.tv_location).performClick();
        AppHost.idle(100);
        assertEquals(1, lights.get(3).getOrder());
        assertEquals(2, lights.get(6).getOrder());
        assertEquals(1, lights.get(6).getGroup());
        assertTrue(lights.get(6).isReverse());
        assertEquals(1, lights.get(3).getLocates());

        chasing.findViewById(R.id.bt_test).performClick();
        AppHost.idle(1500);
        // Both strings are in group 1, so the chain total is 9 + 12 = 21; light 6 is second in
        // order, so its offset is light 3's length, 9, while light 3 starts at 0.
        assertEquals(21, lights.get(6).getChainTotal());
        assertEquals(9, lights.get(6).getChainOffset());
        assertEquals(21, lights.get(3).getChainTotal());
        assertEquals(0, lights.get(3).getChainOffset());
        // Two strings share the chase, and light 6 counts one group; nothing is saved until
        // confirm.
        assertEquals(2, lights.get(3).getChaseCount());
        assertEquals(1, lights.get(6).getChaseGroups());
        assertFalse(lights.get(6).isChaseSaved());

        // Confirm is expected to mark both strings saved.
        chasing.findViewById(R.id.bt_confirm).performClick();
        AppHost.idle(1500);
        assertTrue(lights.get(6).isChaseSaved());
        assertTrue(lights.get(3).isChaseSaved());
    }

    @Test
    public void oldStringChosenOpensOnOldStringsThatTakeOrderAndDirectionThenTestAndConfirm() throws Exception {
        BLEChasingActivity chasing = openChasing(0);
        // With one light chosen, the pager is expected to open on page 1, the old strings page.
        assertEquals(1, chasing.<ViewPager>findViewById(R.id.viewpager).getCurrentItem());
        RecyclerView rows = list(chasing, StringsFragment_old.class);
        // The old strings page takes only order and direction, set here on lights 2 and 5.
        pick(rows, 2, R.id.db_order, 1);
        pick(rows, 5, R.id.db_order, 2);
        row(rows, 5).findViewById(R.id.iv_direction).performClick();
        AppHost.idle(100);
        assertEquals(1, lights.get(2).getOrder());
        assertEquals(2, lights.get(5).getOrder());
        assertTrue(lights.get(5).isReverse());

        // Test is expected to count two strings in the chase without saving; confirm then saves.
        chasing.findViewById(R.id.bt_test).performClick();
        AppHost.idle(100);
        assertEquals(2, lights.get(2).getChaseCount());
        assertFalse(lights.get(2).isChaseSaved());
        chasing.findViewById(R.id.bt_confirm).performClick();
        AppHost.idle(100);
        assertTrue(lights.get(5).isChaseSaved());
    }

    /** Home, control, the chasing set (icicles), all of it or the light in row chosen, a chasing mode, its settings. */
    private static BLEChasingActivity openChasing(int chosen) {
        CenterActivity home = AppHost.addBleLights(AppHost.enterHome());
        home.findViewById(R.id.tv_control).performClick();
        BLEMainActivity main = AppHost.follow(home, BLEMainActivity.class);
        BleUi.row(main.findViewById(R.id.rv_icons), 0).performClick();
        BLEArrayActivity array = AppHost.follow(main, BLEArrayActivity.class);
        // A negative value skips choosing a light, so the whole set is controlled.
        if (chosen >= 0) {
            BleUi.row(array.findViewById(R.id.rv_icons), chosen).performClick();
        }
        // Mode row 8 is the chasing mode whose settings link is tapped next.
        BleUi.pick(array.findViewById(R.id.db_mode_name), 8);
        array.findViewById(R.id.tv_settings).performClick();
        return AppHost.follow(array, BLEChasingActivity.class);
    }

    private static int length(int meshId) {
        for (DeviceModel model : App.getApp().getDevicesList()) {
            if (model.getDeviceId() == meshId) {
                return model.getDeviceLength();
            }
        }
        // -1 when no device model has the id, which keeps the wait in the first test false.
        return -1;
    }

    private static RecyclerView list(BLEChasingActivity chasing, Class<? extends Fragment> page) {
        // Searches the activity's attached fragments for the page's class and fails the test if
        // that page is not attached.
        for (Fragment f : chasing.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView().findViewById(R.id.rv_stripes);
            }
        }
        throw new AssertionError("no " + page.getSimpleName());
    }

    /** The row that shows the light with this mesh id (rows move as they are sorted). */
    private static View row(RecyclerView rows, int meshId) {
        RecyclerView.Adapter<?> adapter = rows.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Any adapter that is not a ChasingAdapter is cast to ChasingOldAdapter, so both
            // chasing pages are handled by this one lookup.
            DeviceModel model = adapter instanceof ChasingAdapter ? ((ChasingAdapter) adapter).getItem(i)
                    : ((ChasingOldAdapter) adapter).getItem(i);
            if (model.getDeviceId() == meshId) {
                // Once found, BleUi.row scrolls that position into view and waits for it to be
                // laid out.
                return BleUi.row(rows, i);
            }
        }
        throw new AssertionError("no row for " + meshId);
    }

    private static void pick(RecyclerView rows, int meshId, int dropdown, int position) {
        // Finds the light's row by mesh id, then opens that row's dropdown and taps the given
        // position.
        BleUi.pick(row(rows, meshId).findViewById(dropdown), position);
    }
}
