/*
 * Checks that a WiFi light group entered from the group tab sends each control to every member and
 * saves the settings in its database row. enter stores two lights and the group, waits for both to
 * be online, then opens the group screen. The tests press controls and read the lights' state
 * back, either by asking each light for its status or mode reply, or through WifiLight.state. The
 * second test lowers the members' reported firmware to reach the editor path for older lights,
 * where the last slider value and a cancel must both reach every light.
 */
package com.galderio.wifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galderio.App;
import com.galderio.AppHost;
import com.galderio.R;
import com.galderio.activity.CenterActivity;
import com.galderio.greendao.DaoManager;
import com.galderio.greendao.WiFiGroupDao;
import com.galderio.wifi.data.WiFiGroup;
import com.galderio.wifi.data.deviceInfo;
import com.galderio.wifi.utils.UDPReq;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

import standin.wifi.Lights;

/** Entering a WiFi light group from the group tab and controlling all its lights from treeMainGroupActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupControlTest {
    /**
     * Both ids must be stored lights and online before the group screen opens.
     */
    static final String L1 = "010200000002000000015ccf7f000001", L2 = "010200000002000000015ccf7f000002";
    static final List<String> MEMBERS = Arrays.asList(L1, L2);

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
    }

    @After
    public void tearDown() {
        AppHost.reset();
    }

    /** The data of a light's status reply: [0] its mode or F0 when off, [1] mode, [4] countdown hours, [5] countdown 0x80 and timer bits, [28] music. */
    private static byte[] status(String id) {
        // Sends a status request straight to the light and keeps bytes 8 to 43 of its reply, 36
        // bytes, dropping the first 8.
        return Arrays.copyOfRange(Lights.send(id, Lights.statusFrame()), 8, 44);
    }

    /** The data of a light's reply on one mode: mode, speed, brightness, other, ... */
    private static byte[] mode(String id, int m) {
        // Requests mode m through treeFrame(2, ...) and keeps the four bytes at 8 to 11 of the
        // reply.
        return Arrays.copyOfRange(Lights.send(id, Lights.treeFrame(2, new byte[]{(byte) m})), 8, 12);
    }

    /** Stores the group of L1 and L2 and enters it from the group tab. */
    private static treeMainGroupActivity enter(WiFiGroup group) {
        AppHost.storeWifiLights(L1, L2);
        group.setGroupName("Yard");
        group.setDevices(MEMBERS);
        // The group must be saved before home opens so that the group tab lists it.
        App.getApp().addWiFiGroup(group);
        CenterActivity center = AppHost.enterHome();
        // The group screen is entered only once both members are online.
        AppHost.waitFor("lights online", 10000, () -> App.getApp().getOnLineDevices(MEMBERS).size() == 2);
        center.findViewById(R.id.group_tab).performClick();
        AppHost.idle(300);
        RecyclerView groups = center.findViewById(R.id.rv_trees);
        // The group sits at adapter position 1 of the group tab's list.
        groups.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_enter).performClick();
        // The start is posted, so the test waits until an activity has been requested.
        AppHost.waitFor("the group screen", 10000, () -> shadowOf(center).peekNextStartedActivity() != null);
        return AppHost.follow(center, treeMainGroupActivity.class);
    }

    @Test
    public void enteringAGroupSendsEachControlToEveryMemberAndSavesIt() {
        WiFiGroup group = new WiFiGroup();
        group.default_init();
        treeMainGroupActivity tree = enter(group);
        // UDPReq's device info lists the members in group order, each with a session and the
        // firmware version its light reported.
        List<deviceInfo> members = UDPReq.getInstance().getDeviceInfo();
        assertEquals(L1, members.get(0).getDeviceSTId());
        assertEquals(L2, members.get(1).getDeviceSTId());
        assertTrue(members.get(0).getSession() > 0 && members.get(1).getSession() > 0);
        assertEquals("0.3.4", members.get(0).getVersion());
        assertEquals("0.2.22", members.get(1).getVersion());

        // Turning the switch off shows in each reply as F0 in byte 0.
        tree.findViewById(R.id.switchButton).performClick();
        AppHost.idle(500);
        for (String id : MEMBERS)
            assertEquals("off", (byte) 0xF0, status(id)[0]);

        ((ViewPager) tree.findViewById(R.id.pager)).setCurrentItem(3);
        AppHost.idle(500);
        for (String id : MEMBERS)
            assertEquals("mode", 3, status(id)[1]);

        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so page 3
        // can be found by tag.
        Fragment page = tree.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":3");
        page.getView().findViewById(R.id.stv1).performClick();
        // Kept so that the editor's result can be handed back as the reply to this request.
        Intent request = shadowOf(tree).peekNextStartedActivity();
        EditGroupTreeActivity edit = AppHost.follow(tree, EditGroupTreeActivity.class);
        AppHost.idle(300);
        edit.findViewById(R.id.iv_edit).performClick();
        ((SeekBar) edit.findViewById(R.id.sb_brightness)).setProgress(2);
        AppHost.idle(500);
        for (String id : MEMBERS)
            assertEquals("brightness", 2, mode(id, 3)[2]);
        edit.findViewById(R.id.bt_apply).performClick();
        // Delivers the editor's result to the group screen by hand, since Robolectric does not
        // pass results between activities.
        shadowOf(tree).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        tree.findViewById(R.id.music_tab).performClick();
        AppHost.idle(300);
        tree.findViewById(R.id.sb_switcher).performClick();
        AppHost.idle(500);
        tree.findViewById(R.id.timer_tab).performClick();
        AppHost.idle(300);
        tree.findViewById(R.id.sb_choose).performClick();
        AppHost.idle(500);
        RecyclerView timers = tree.findViewById(R.id.rv_trees);
        timers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sb_choose).performClick();
        AppHost.idle(500);
        for (String id : MEMBERS) {
            byte[] status = status(id);
            assertEquals("music", 1, status[28]);
            // Masks bit 0x80, countdown on, and bit 0x01, timer 0 on; the other bits are ignored.
            assertEquals("countdown and timer 0", 0x81, status[5] & 0x81);
        }

        WiFiGroupDao dao = DaoManager.getInstance().getDaoSession().getWiFiGroupDao();
        // Clears greenDAO's identity scope so that load reads the saved row instead of returning
        // the cached group object.
        dao.detachAll();
        WiFiGroup saved = dao.load(group.getId());
        assertEquals(3, saved.getCurrentMode());
        assertEquals(2, saved.getMModeStatus()[3].getBrightness());
        assertTrue(saved.getMCounterDownInfo().isChecked());
        assertTrue(saved.getMTimerInfos()[0].isChecked());
    }

    /** Lights with firmware before 0.2.13 take a mode first, and its colours when they answer it. */
    @Test
    public void theEditorGivesOlderLightsTheEditedModeAndTheLastSliderValueAndCancelCloses() throws Exception {
        WiFiGroup group = new WiFiGroup();
        group.default_init();
        group.setCurrentMode(2);
        // Mode 3 gets one colour given with alpha FF; the lights are expected to hold 0x00FF00,
        // without the alpha byte.
        group.getMModeStatus()[3].setColors(Arrays.asList(0xFF00FF00));
        treeMainGroupActivity tree = enter(group);
        // Both members must run mode 2 before the editor path starts.
        AppHost.waitFor("mode 2 on the lights", 5000, () -> AppHost.settled(tree) && MEMBERS.stream()
                .allMatch(id -> WifiLight.<Integer>state(id, "mode") == 2));
        // Reported versions are lowered only after entering, so just the editor's handling of
        // older firmware is exercised.
        for (deviceInfo member : UDPReq.getInstance().getDeviceInfo())
            member.setVersion("0.2.12");
        // The tree of mode 3 shows beside the current one (mode 2); a tap on it edits mode 3.
        tree.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":3")
                .getView().findViewById(R.id.stv1).performClick();
        EditGroupTreeActivity edit = AppHost.follow(tree, EditGroupTreeActivity.class);
        AppHost.waitFor("mode 3's colour on both lights", 5000, () -> MEMBERS.stream()
                .allMatch(id -> Arrays.equals(new int[]{0x00FF00}, WifiLight.<int[][]>state(id, "colors")[3])));

        edit.findViewById(R.id.iv_edit).performClick();
        AppHost.waitFor("the editor", 5000, () -> AppHost.settled(edit));
        SeekBar brightness = edit.findViewById(R.id.sb_brightness);
        brightness.setProgress(2);
        // The short sleep and single idle let the first value go out before the slider moves
        // again.
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idle(); // the first light is served
        brightness.setProgress(1);
        // Both lights end on 1, the last value, even though the first one had already taken 2.
        AppHost.waitFor("brightness 1 on both lights", 5000, () -> AppHost.settled(edit) && MEMBERS.stream()
                .allMatch(id -> WifiLight.<int[][]>state(id, "modes")[3][1] == 1));

        edit.findViewById(R.id.bt_cancel).performClick();
        // Cancel restores each light's mode 3 brightness to 4 and hides the editor.
        AppHost.waitFor("brightness 4 again and the editor closed", 5000, () -> !edit.findViewById(R.id.ll_edit0).isShown()
                && MEMBERS.stream().allMatch(id -> WifiLight.<int[][]>state(id, "modes")[3][1] == 4));
    }
}
