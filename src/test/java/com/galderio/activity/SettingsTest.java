/*
 * Opens the settings screen by tapping the custom tab's title twelve times in quick succession
 * while logged in. The first test flips every switch and checks that each change is written to the
 * app's SPUtils, shown again by a new settings screen, and read by CenterActivity through its
 * group tab. It then checks that the restore button brings every default back. The second test
 * checks that the taps open nothing without a login, and that a pause starts the count again.
 */
package com.galderio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.galderio.App;
import com.galderio.AppHost;
import com.galderio.R;
import com.galderio.adapter.SettingsAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The hidden settings screen: twelve quick taps on the custom tab's title, logged in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
    }

    @After
    public void tearDown() {
        AppHost.reset();
    }

    @Test
    public void switchesAreSavedReadByTheScreensAndRestored() throws Exception {
        CenterActivity center = SignIn.logIn("Cy");
        assertEquals(View.VISIBLE, center.findViewById(R.id.group_tab).getVisibility());
        SettingsActivity settings = openSettings(center);
        AppHost.shot(settings, "settings");
        RecyclerView rows = settings.findViewById(R.id.rv_new);
        SettingsAdapter adapter = (SettingsAdapter) rows.getAdapter();
        // The default of every row is recorded before it is clicked, so the later checks can
        // compare against the flipped value and the restored value.
        boolean[] defaults = new boolean[adapter.getItemCount()];
        for (int i = 0; i < defaults.length; i++) {
            CheckBox box = checkBox(rows, i);
            defaults[i] = box.isChecked();
            box.performClick();
            // The stored default is passed as the fallback, so the assertion only passes if the
            // click actually wrote the flipped value.
            assertEquals(!defaults[i], App.getApp().getSPUtils().getBoolean(adapter.getItem(i).getKey(), defaults[i]));
        }

        // A new SettingsActivity must read the values back from storage, so this proves they
        // outlast the screen that changed them.
        SettingsActivity again = AppHost.open(SettingsActivity.class, new Intent());
        for (int i = 0; i < defaults.length; i++) {
            assertEquals(!defaults[i], checkBox(again.findViewById(R.id.rv_new), i).isChecked());
        }
        // ENABLE_WIFI_GROUP, on by default, shows the home screen's group tab.
        assertEquals(View.GONE, AppHost.open(CenterActivity.class, new Intent()).findViewById(R.id.group_tab).getVisibility());

        // The screen opened after the restore has to show each recorded default again.
        again.findViewById(R.id.bt_restore).performClick();
        SettingsActivity restored = AppHost.open(SettingsActivity.class, new Intent());
        for (int i = 0; i < defaults.length; i++) {
            assertEquals(defaults[i], checkBox(restored.findViewById(R.id.rv_new), i).isChecked());
        }
        // With the defaults back, a new home screen shows the group tab again.
        assertEquals(View.VISIBLE, AppHost.open(CenterActivity.class, new Intent()).findViewById(R.id.group_tab).getVisibility());
    }

    @Test
    public void onlyTwelveQuickTapsLoggedInOpenSettings() throws Exception {
        // enterHome does not log in, so twelve quick taps must start no activity.
        CenterActivity center = AppHost.enterHome();
        View title = customTitle(center);
        for (int i = 0; i < 12; i++) {
            title.performClick();
        }
        assertNull(shadowOf(center).getNextStartedActivity());

        center = SignIn.logIn("Di");
        title = customTitle(center);
        title.performClick();
        // The test treats a 600 ms wait as a pause between taps.
        Thread.sleep(600);
        // After a pause the next tap only starts the count again.
        for (int i = 0; i < 12; i++) {
            title.performClick();
        }
        // The first of the twelve taps after the pause only restarts the count, so eleven have
        // been counted and nothing has started yet. The thirteenth tap makes twelve and opens the
        // settings screen.
        assertNull(shadowOf(center).getNextStartedActivity());
        title.performClick();
        AppHost.follow(center, SettingsActivity.class);
    }

    /**
     * Opens the custom tab and lets it settle for 300 ms before returning its title view, which
     * takes the taps.
     */
    private static View customTitle(CenterActivity center) {
        center.findViewById(R.id.custom_tab).performClick();
        AppHost.idle(300);
        return center.findViewById(R.id.tv_list_title);
    }

    private static SettingsActivity openSettings(CenterActivity center) {
        View title = customTitle(center);
        for (int i = 0; i < 12; i++) {
            title.performClick();
        }
        return AppHost.follow(center, SettingsActivity.class);
    }

    /**
     * The test scrolls to the row first, because findViewHolderForAdapterPosition returns null for
     * a row that is not laid out.
     */
    private static CheckBox checkBox(RecyclerView rows, int position) {
        rows.scrollToPosition(position);
        AppHost.idle(50);
        return rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cb_select);
    }
}
