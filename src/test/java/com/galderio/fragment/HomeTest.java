/*
 * Drives the home tab's list of WiFi and Bluetooth lights: row order and status, pull to refresh,
 * swipe to delete and the offline-row toast, then the same add and delete for a logged-in user
 * against the cloud. Each test stores lights through AppHost before entering home, waits on list
 * and search state, and reads rows by child index through status and name. drag synthesizes the
 * touch gestures for both the pull and the swipe. deleteFirst combines waiting, swiping and
 * deleting, and returns the deleted id so tests can check it afterwards.
 */
package com.galderio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galderio.App;
import com.galderio.AppHost;
import com.galderio.R;
import com.galderio.activity.CenterActivity;
import com.galderio.activity.SignIn;
import com.galderio.wifi.activity.APAddActivity;
import com.galderio.wifi.activity.APScanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The home tab: WiFi then BLE lights with their status, pull to refresh, swipe and delete, offline lights. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
    /**
     * Ids of WiFi lights handed to AppHost.storeWifiLights; GONE is stored beside LIGHT1, and its
     * row is expected to turn offline after a search.
     */
    private static final String LIGHT1 = "010200000002000000015ccf7f000001";
    private static final String LIGHT2 = "010200000002000000015ccf7f000002";
    private static final String GONE = "010200000002000000015ccf7f0000ff";

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
    }

    @After
    public void tearDown() {
        AppHost.reset();
    }

    private static String status(RecyclerView rows, int position) {
        // Indexes the laid-out children, so it suits lists short enough to show every row.
        return ((TextView) rows.getChildAt(position).findViewById(R.id.tv_status)).getText().toString();
    }

    private static String name(RecyclerView rows, int position) {
        return ((TextView) rows.getChildAt(position).findViewById(R.id.tv_uname)).getText().toString();
    }

    /** A finger drags across the view, between points given as fractions of its size, and lifts. */
    private static void drag(View view, float fx0, float fy0, float fx1, float fy1) {
        // Fractions scale by the view's size: on a row 1000 pixels wide, 0.9 to 0.1 moves from x
        // 900 to x 100.
        float x0 = fx0 * view.getWidth(), y0 = fy0 * view.getHeight();
        float x1 = fx1 * view.getWidth(), y1 = fy1 * view.getHeight();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Ten moves 20 ms apart, each a tenth of the way, so views that track motion see a steady
        // drag; in the example above x steps by 80.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        // Lifts at 220 ms, 20 ms after the last move.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x1, y1, 0));
        // Lets the swipe or refresh animation and any posted work run before the caller looks at
        // the views.
        AppHost.idle(400);
    }

    /**
     * Once the search that the home tab starts on opening is over (till then its progress covers the
     * list, whose rows it rebinds), swipes the first row open and taps its delete; returns the id of
     * the light that the row shows.
     */
    private static String deleteFirst(CenterActivity home, RecyclerView rows) {
        // Both conditions are needed: the search rebinds rows, and a running item animation would
        // also move the row away from under the drag.
        AppHost.waitFor("the search's end", 10000, () -> AppHost.settled(home) && !rows.isAnimating());
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        drag(row, 0.9f, 0.5f, 0.1f, 0.5f);
        AppHost.shot(home, "home-swiped");
        // Read before the click, since the delete removes this entry from the data.
        String shown = App.getApp().getData().get(0).getDeviceSTId();
        row.findViewById(R.id.tv_delete).performClick();
        return shown;
    }

    @Test
    public void listsWifiThenBleAndPullSearchesAgain() throws Exception {
        AppHost.storeWifiLights(LIGHT1, GONE);
        // One BLE light after the two WiFi ones, so rows 0 and 1 are WiFi and row 2 is Bluetooth.
        App.getApp().addNewDeviceModel(App.getApp().addNewDevice(1, "LA10000200001", "0000", "20"));
        CenterActivity home = AppHost.enterHome();
        RecyclerView rows = home.findViewById(R.id.rv_trees);
        // Gives the first search time to finish before the rows are counted.
        AppHost.idle(7000);
        assertEquals(3, rows.getChildCount());
        assertEquals(App.getApp().getData().get(0).getUname(), name(rows, 0));
        assertEquals(App.getApp().getData().get(1).getUname(), name(rows, 1));
        assertEquals(App.getApp().getDevicesList().get(0).getDeviceNameExt(), name(rows, 2));
        assertEquals(home.getString(R.string.str_online), status(rows, 2));

        View pull = home.findViewById(R.id.srl_trees);
        drag(pull, 0.5f, 0.1f, 0.5f, 0.9f);
        // Robolectric runs the spinner's animation but, drawing nothing, never ends it on the view as drawing does.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(pull, "mCircleView"), "onAnimationEnd");
        // Waits for GONE's row to turn offline after the new search.
        AppHost.waitFor("the search again", 10000, () -> home.getString(R.string.str_offline).equals(status(rows, 1)));
        AppHost.shot(home, "home-refreshed");
        assertEquals(home.getString(R.string.str_online), status(rows, 0));
        rows.getChildAt(1).findViewById(R.id.rl_base).performClick();
        // Tapping an offline row only shows a hint toast.
        assertEquals(home.getString(R.string.hint_device_offline), AppHost.toast());
    }

    @Test
    public void swipeAndDeleteRemovesTheLight() throws Exception {
        AppHost.storeWifiLights(LIGHT1, LIGHT2);
        CenterActivity home = AppHost.enterHome();
        RecyclerView rows = home.findViewById(R.id.rv_trees);
        // Both stored lights must be listed before deleting.
        AppHost.waitFor("the list", 5000, () -> rows.getChildCount() == 2);
        deleteFirst(home, rows);
        AppHost.waitFor("the row gone", 5000, () -> rows.getChildCount() == 1);
        assertEquals(home.getString(R.string.remove_success), AppHost.toast());
        assertEquals(1, App.getApp().getDataSize());
        // The remaining entry is LIGHT2, so the first row showed LIGHT1.
        assertEquals(LIGHT2, App.getApp().getData().get(0).getDeviceSTId());
    }

    @Test
    public void loggedInAddAndDeleteReachTheCloud() throws Exception {
        CenterActivity center = SignIn.logIn("home");

        center.startActivity(new Intent(center, APScanActivity.class).putExtra("isSTA", true));
        APScanActivity scan = AppHost.follow(center, APScanActivity.class);
        APAddActivity add = AppHost.next(scan, APAddActivity.class, 8000);
        AppHost.waitFor("the lights found", 3000, add.findViewById(R.id.bt_add)::isEnabled);
        add.findViewById(R.id.bt_add).performClick();
        CenterActivity home = AppHost.next(add, CenterActivity.class, 8000);
        assertEquals(add.getString(R.string.push_success), AppHost.toast());
        // All four added lights are pushed to the cloud.
        assertEquals(4, SignIn.cloudDevices().size());
        RecyclerView rows = home.findViewById(R.id.rv_trees);
        AppHost.waitFor("the list", 5000, () -> rows.getChildCount() == 4);
        String first = deleteFirst(home, rows);
        AppHost.waitFor("the row gone", 5000, () -> rows.getChildCount() == 3);
        // Checks the cloud by the id that deleteFirst returned, not by position.
        assertFalse(SignIn.cloudDevices().contains(first));
        assertEquals(3, SignIn.cloudDevices().size());
    }
}
