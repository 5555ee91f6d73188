/*
 * Checks the home screen's group tab for WiFi lights. groupTab stores the lights and an optional
 * group, enters home and waits for the lights to come online before opening the tab. From there
 * openList taps a row, records the intent it starts and follows it to GroupListActivity. check,
 * rename and confirm act on that screen, and confirm hands its result back to the home screen by
 * hand. stored reads the WI_FI_GROUP rows afresh, so assertions see what was written and not
 * cached objects.
 */
package com.galderio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galderio.App;
import com.galderio.AppHost;
import com.galderio.R;
import com.galderio.activity.CenterActivity;
import com.galderio.greendao.DaoManager;
import com.galderio.greendao.WiFiGroupDao;
import com.galderio.wifi.activity.GroupListActivity;
import com.galderio.wifi.data.WiFiGroup;
import com.galderio.wifi.data.deviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home screen's group tab: add, edit and delete WiFi light groups, and enter one with no light online. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupFragmentTest {
    /**
     * Three light ids; when adding, the list is expected to show only two of them.
     */
    static final String L1 = "010200000002000000015ccf7f000001", L2 = "010200000002000000015ccf7f000002",
            L3 = "010200000002000000025ccf7f000003";

    /**
     * Shared by the helpers: groupTab sets center and groups, openList sets list and request, and
     * the other helpers need those set first.
     */
    private CenterActivity center;
    private RecyclerView groups;
    private GroupListActivity list;
    private Intent request;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
    }

    @After
    public void tearDown() {
        AppHost.reset();
    }

    /** Stores the lights and the groups (name, then its lights), enters home and opens the group tab once the lights are online. */
    private void groupTab(String[] lights, String... group) {
        AppHost.storeWifiLights(lights);
        if (group.length > 0) {
            WiFiGroup g = new WiFiGroup();
            g.default_init();
            g.setGroupName(group[0]);
            // The entries after the name become the group's devices; with only a name given, the
            // group has none.
            g.setDevices(new ArrayList<>(Arrays.asList(group).subList(1, group.length)));
            App.getApp().addWiFiGroup(g);
        }
        center = AppHost.enterHome();
        // Waits up to 10 s for at least one stored light to be reported online.
        AppHost.waitFor("lights online", 10000, () -> !App.getApp().isAllWifiOffline());
        center.findViewById(R.id.group_tab).performClick();
        AppHost.idle(300);
        groups = center.findViewById(R.id.rv_trees);
    }

    private View row(int position) {
        // Reads the already laid-out row with no scrolling, so the position must be on screen or
        // the lookup returns null.
        return groups.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks the view and opens the GroupListActivity that it starts. */
    private void openList(View clicked) {
        clicked.performClick();
        // Peeks at the intent without removing it so follow still finds it; it is kept to pair
        // with the result in confirm.
        request = shadowOf(center).peekNextStartedActivity();
        list = AppHost.follow(center, GroupListActivity.class);
    }

    private void check(int position) {
        RecyclerView rows = list.findViewById(R.id.rv_new);
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cb_select).performClick();
    }

    /** Types a name into the rename dialog and confirms it. */
    private void rename(String name) {
        list.findViewById(R.id.btn_edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText(name);
        dialog.findViewById(R.id.bt_confirm).performClick();
    }

    private String name(View view) {
        return ((TextView) view.findViewById(R.id.tv_name)).getText().toString();
    }

    private void confirm() {
        list.findViewById(R.id.bt_confirm).performClick();
        // Confirm must finish the list screen; its result code and intent are then delivered to
        // the home screen by hand.
        assertTrue(list.isFinishing());
        shadowOf(center).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        AppHost.idle(200);
    }

    /** The groups as WI_FI_GROUP holds them, read anew. */
    private static List<WiFiGroup> stored() {
        WiFiGroupDao dao = DaoManager.getInstance().getDaoSession().getWiFiGroupDao();
        // detachAll clears the session's cached entities, so loadAll builds them from the database
        // rows.
        dao.detachAll();
        return dao.loadAll();
    }

    @Test
    public void addSavesTheCheckedLightsWithTheFirstLightsSettings() {
        groupTab(new String[]{L1, L2, L3});
        // Changes the first light's mode, countdown, timer slot 2 and mode 4 speed; the saved
        // group is compared against these values below.
        deviceInfo first = App.getApp().foundDeviceInfoById(App.getApp().getData(), L1);
        first.setCurrentMode(0x23);
        first.getmCounterDownInfo().set(true, 5);
        first.getmTimerInfos()[2].set(true, 2, 7, 30, 22, 0);
        first.getmModeStatus()[4].setSpeed(1);

        // Row 0 is the add row; existing groups follow from row 1.
        openList(row(0));
        RecyclerView rows = list.findViewById(R.id.rv_new);
        assertEquals("the online lights of type 1", 2, rows.getAdapter().getItemCount());
        // Confirm stays disabled until at least one light is checked.
        assertFalse(list.findViewById(R.id.bt_confirm).isEnabled());
        check(0);
        check(1);
        rename("Yard");
        // The screen's tv_name label is expected to read the prefix followed by the new name.
        assertEquals("Group name:Yard", name(list.getWindow().getDecorView()));
        confirm();

        assertEquals("Yard", name(row(1)));
        WiFiGroup saved = stored().get(0);
        assertEquals("Yard", saved.getGroupName());
        assertEquals(Arrays.asList(L1, L2), saved.getDevices());
        assertEquals(3, saved.getCurrentMode());
        assertTrue(saved.getMCounterDownInfo().isChecked());
        assertEquals(5, saved.getMCounterDownInfo().getHours());
        assertEquals(7, saved.getMTimerInfos()[2].getsHour());
        assertEquals(1, saved.getMModeStatus()[4].getSpeed());
    }

    @Test
    public void editChangesTheLightsAndNameAndDeleteRemovesTheGroup() {
        groupTab(new String[]{L1, L2}, "Yard", L1, L2);
        openList(row(1).findViewById(R.id.tv_edit));
        assertTrue("the members come checked", list.findViewById(R.id.bt_confirm).isEnabled());
        // Both members come checked, so clicking row 1 unchecks it and leaves L1 alone.
        check(1);
        rename("Porch");
        confirm();

        assertEquals("Porch", name(row(1)));
        List<WiFiGroup> saved = stored();
        assertEquals(1, saved.size());
        assertEquals("Porch", saved.get(0).getGroupName());
        assertEquals(Arrays.asList(L1), saved.get(0).getDevices());

        // Delete is expected to leave only the add row and no stored group.
        row(1).findViewById(R.id.tv_delete).performClick();
        AppHost.idle(200);
        assertEquals(1, groups.getAdapter().getItemCount());
        assertTrue(stored().isEmpty());
    }

    @Test
    public void aRepeatedNameAndLightsOfTwoTypesAreRefused() {
        // The flag is set before the tab opens, and the finally block removes it even when an
        // assertion fails, so later tests start without it.
        App.getApp().getSPUtils().put("ENABLE_GROUP_TREE_196", true);
        try {
            groupTab(new String[]{L1, L2, L3}, "Yard", L1, L2);
            openList(row(0));
            // A name that another group already uses is refused with a toast and the label keeps
            // the default Group1.
            rename("Yard");
            assertEquals(list.getString(R.string.group_name_repeat), AppHost.toast());
            assertEquals("Group name:Group1", name(list.getWindow().getDecorView()));

            // Checking rows 0 and 2 is expected to mix light types; confirm then shows a toast,
            // the screen stays open and only the first group is stored.
            check(0);
            check(2);
            list.findViewById(R.id.bt_confirm).performClick();
            assertEquals(list.getString(R.string.group_type_different), AppHost.toast());
            assertFalse(list.isFinishing());
            assertEquals(1, stored().size());
        } finally {
            App.getApp().getSPUtils().remove("ENABLE_GROUP_TREE_196", true);
        }
    }

    @Test
    public void enteringAGroupWithNoLightOnlineShowsNoDevice() {
        // An id that is stored but is expected not to come online, so the Attic group holds no
        // online light.
        String gone = "010200000002000000015ccf7f0000ff";
        groupTab(new String[]{L1, gone}, "Attic", gone);
        row(1).findViewById(R.id.tv_enter).performClick();
        assertEquals(center.getString(R.string.group_nodevice1), AppHost.toast());
        // Entering is expected to show the no-device toast and start no activity.
        assertNull(shadowOf(center).getNextStartedActivity());
    }
}
