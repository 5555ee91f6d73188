/*
 * Opens treeMainActivity for the light behind WifiLight and checks both what the screen shows and
 * what the light records. Each test first sends the light its status with WifiLight.send and then
 * calls open, which waits until the version is read and the screen has settled. After each action
 * the test polls WifiLight.state until the light reports the change. wheel and collect work the
 * number-picker dialogs, page fetches the shown pager fragment, and colors snapshots a preview's
 * dot colours. lightColors and rgb compare colour lists with the alpha byte masked off.
 */
package com.galderio.wifi.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galderio.App;
import com.galderio.AppHost;
import com.galderio.R;
import com.galderio.widget.BitmapScrollPicker;
import com.galderio.widget.SwitchButton;
import com.galderio.wifi.data.Dot;
import com.galderio.wifi.data.ModeStatus;
import com.galderio.wifi.data.deviceInfo;
import com.galderio.wifi.fragment.SettingFragment;
import com.galderio.wifi.utils.UDPReq;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import java.util.ArrayList;
import java.util.List;

/** treeMainActivity on the stand-in light: what it reads on open, the switch, the tabs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TreeMainTest {
    /**
     * Most tests use this light; the firmware test opens WifiLight.TREE301_OLD instead.
     */
    private static final String ID = WifiLight.TREE301;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
    }

    @After
    public void tearDown() {
        AppHost.reset();
    }

    @Test
    public void showsTheLightsStatusAndSwitchesItOnAndOff() throws Exception {
        // The assertions below expect these sends to show as version 0.3.4, the switch off, page 5
        // and brightness 7 for mode 5.
        WifiLight.send(ID, 17, 5, 3, 7, 9);
        WifiLight.send(ID, 16, 0);
        treeMainActivity tree = open();
        // Read from the UDPReq singleton, the same object open waits on.
        deviceInfo device = UDPReq.getInstance().getmDeviceInfo();
        SwitchButton power = tree.findViewById(R.id.switchButton);
        ViewPager pager = tree.findViewById(R.id.pager);
        assertEquals("0.3.4", device.getVersion());
        assertFalse(power.isChecked());
        assertEquals(5, pager.getCurrentItem());
        assertEquals(7, device.getmModeStatus()[5].getBrightness());

        // Each click is checked by polling the light's on state, not only the switch.
        power.performClick();
        AppHost.waitFor("the light on", 5000, () -> WifiLight.<Boolean>state(ID, "on"));
        assertTrue(power.isChecked());
        power.performClick();
        AppHost.waitFor("the light off", 5000, () -> !WifiLight.<Boolean>state(ID, "on"));
    }

    @Test
    public void pagingSetsTheModeAndThePreviewAnimates() throws Exception {
        WifiLight.send(ID, 17, 0, 2, 4, 5);
        treeMainActivity tree = open();
        ViewPager pager = tree.findViewById(R.id.pager);
        // Paging alone must send the mode to the light.
        pager.setCurrentItem(6);
        AppHost.waitFor("mode 6 on the light", 5000, () -> WifiLight.<Integer>state(ID, "mode") == 6);
        AppHost.idle(300);
        // Two snapshots of the preview's dot colours taken 600 ms apart must differ, which shows
        // that the preview animates.
        View preview = page(pager).getView().findViewById(R.id.stv1);
        String frame = colors(preview);
        AppHost.idle(600);
        assertNotEquals(frame, colors(preview));
    }

    @Test
    public void editTreeAppliesSettingsAndColourSetsAndCancelRestores() throws Exception {
        // The 6 here is the page the screen opens on, as 5 is in the first test, so the editor
        // works on mode 6.
        WifiLight.send(ID, 17, 6, 2, 4, 5);
        treeMainActivity tree = open();
        ViewPager pager = tree.findViewById(R.id.pager);
        page(pager).getView().findViewById(R.id.stv1).performClick();
        EditTreeActivity edit = AppHost.follow(tree, EditTreeActivity.class);
        // Captured before editing. Apply must update this same object, and the checks after
        // leaving read it.
        ModeStatus status = UDPReq.getInstance().getmDeviceInfo().getmModeStatus()[6];
        edit.findViewById(R.id.iv_edit).performClick();
        AppHost.waitFor("the editor", 5000, () -> AppHost.settled(edit));
        int[] sliders = {R.id.sb_speed, R.id.sb_brightness, R.id.sb_other};
        int[] values = {3, 1, 9};
        for (int i = 0; i < 3; i++) {
            // Copied so the lambda sees a fixed index. modes[6] holds the sliders in order: speed
            // at 0, brightness at 1 and the third slider at 2.
            int at = i;
            ((SeekBar) edit.findViewById(sliders[i])).setProgress(values[i]);
            AppHost.waitFor("slider " + i + " on the light", 5000,
                    () -> WifiLight.<int[][]>state(ID, "modes")[6][at] == values[at]);
        }

        BitmapScrollPicker sets = edit.findViewById(R.id.hsv_colors);
        // Taps one picker-height right of the centre. The selection is copied so the check
        // compares against the set chosen here.
        WifiLight.tap(sets, sets.getWidth() / 2f + sets.getHeight(), sets.getHeight() / 2f);
        List<Integer> chosen = new ArrayList<>(sets.getSelectedItem1());
        AppHost.waitFor("the chosen set on the light", 5000, () -> lightColors(6).equals(rgb(chosen)));

        // Adding a colour through grid item 0 and the wheel must append exactly one set with one
        // colour, and select it.
        int count = sets.getData1().size();
        edit.findViewById(R.id.iv_addcolor).performClick();
        GridView grid = edit.findViewById(R.id.rv_color);
        grid.performItemClick(null, 0, 0);
        View wheel = edit.findViewById(R.id.cp_select);
        AppHost.shot(edit, "tree-edit-colours"); // the colour wheel makes its bitmap when it is first drawn
        // Taps the wheel at its centre column, a quarter of the way down.
        WifiLight.tap(wheel, wheel.getWidth() / 2f, wheel.getHeight() / 4f);
        edit.findViewById(R.id.bt_apply1).performClick();
        assertEquals(count + 1, sets.getData1().size());
        List<Integer> added = sets.getSelectedItem1();
        assertEquals(1, added.size());
        AppHost.waitFor("the added set on the light", 5000, () -> lightColors(6).equals(rgb(added)));
        // Deleting the added set restores the count, and the light takes whichever set is selected
        // next.
        edit.findViewById(R.id.iv_deletecolor).performClick();
        assertEquals(count, sets.getData1().size());
        AppHost.waitFor("the set before it on the light", 5000,
                () -> lightColors(6).equals(rgb(sets.getSelectedItem1())));
        List<Integer> kept = rgb(sets.getSelectedItem1());
        // Apply and leave: status keeps brightness 1 from the sliders and the kept colours.
        edit.findViewById(R.id.bt_apply).performClick();
        AppHost.back(edit, tree);
        assertEquals(1, status.getBrightness());
        assertEquals(kept, rgb(status.getColors()));

        // Second visit: a brightness change reaches the light, and cancel must send brightness 1
        // back without changing status or the colours.
        page(pager).getView().findViewById(R.id.stv1).performClick();
        EditTreeActivity again = AppHost.follow(tree, EditTreeActivity.class);
        again.findViewById(R.id.iv_edit).performClick();
        AppHost.waitFor("the editor", 5000, () -> AppHost.settled(again));
        ((SeekBar) again.findViewById(R.id.sb_brightness)).setProgress(2);
        AppHost.waitFor("brightness 2 on the light", 5000, () -> WifiLight.<int[][]>state(ID, "modes")[6][1] == 2);
        again.findViewById(R.id.bt_cancel).performClick();
        AppHost.waitFor("brightness 1 again", 5000, () -> WifiLight.<int[][]>state(ID, "modes")[6][1] == 1);
        assertEquals(1, status.getBrightness());
        assertEquals(kept, lightColors(6));
    }

    @Test
    public void musicTabShowsAndSwitchesTheMusic() throws Exception {
        // The assertions expect this send to have the music switch on when the tab opens.
        WifiLight.send(ID, 64, 1);
        treeMainActivity tree = open();
        tree.findViewById(R.id.music_tab).performClick();
        AppHost.idle(300);
        SwitchButton music = tree.findViewById(R.id.sb_switcher);
        assertTrue(music.isShown());
        assertTrue(music.isChecked());
        music.performClick();
        AppHost.waitFor("the music off", 5000, () -> !WifiLight.<Boolean>state(ID, "music"));
        music.performClick();
        AppHost.waitFor("the music on", 5000, () -> WifiLight.<Boolean>state(ID, "music"));
    }

    @Test
    public void timerTabSetsTheCountdownAndThePeriods() throws Exception {
        // The checks below expect a 5-hour countdown switched on and a period from 07:05 to 22:30,
        // switched on, at position 4.
        WifiLight.send(ID, 52, 1, 5);
        WifiLight.send(ID, 54, 1, 4, 7, 5, 22, 30);
        WifiLight.send(ID, 54, 0, 2, 0, 0, 0, 0);
        treeMainActivity tree = open();
        tree.findViewById(R.id.timer_tab).performClick();
        AppHost.idle(300);
        View countdown = tree.findViewById(R.id.content_frame);
        TextView hours = countdown.findViewById(R.id.bt_choose);
        assertEquals("5 Hour", hours.getText().toString());
        assertTrue(((SwitchButton) countdown.findViewById(R.id.sb_choose)).isChecked());
        RecyclerView periods = countdown.findViewById(R.id.rv_trees);
        View last = periods.findViewHolderForAdapterPosition(4).itemView;
        assertEquals("07:05--22:30", ((TextView) last.findViewById(R.id.bt_choose)).getText().toString());
        assertTrue(((SwitchButton) last.findViewById(R.id.sb_choose)).isChecked());

        hours.performClick();
        // Row 7 of the hour wheel gives 8 hours, both on the light and in the label.
        wheel(7);
        AppHost.waitFor("8 hours on the light", 5000, () -> WifiLight.<Integer>state(ID, "countdownHours") == 8);
        assertEquals("8 Hour", hours.getText().toString());

        // The row's view is looked up again after each change instead of reused, so the checks use
        // the row as it is bound now.
        View third = periods.findViewHolderForAdapterPosition(2).itemView;
        third.findViewById(R.id.sb_choose).performClick();
        AppHost.waitFor("period 3 on", 5000, () -> WifiLight.<int[][]>state(ID, "timers")[2][0] == 1);
        AppHost.idle(200);
        third = periods.findViewHolderForAdapterPosition(2).itemView;
        third.findViewById(R.id.bt_choose).performClick();
        // The four wheels are start hour, start minute, end hour and end minute. With the period
        // on, timers[2] must then read {1, 18, 15, 23, 45}.
        wheel(18, 15, 23, 45);
        AppHost.waitFor("period 3 on the light", 5000,
                () -> Arrays.equals(new int[]{1, 18, 15, 23, 45}, WifiLight.<int[][]>state(ID, "timers")[2]));
        AppHost.idle(200);
        third = periods.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("18:15--23:45", ((TextView) third.findViewById(R.id.bt_choose)).getText().toString());
        third.findViewById(R.id.sb_choose).performClick();
        AppHost.waitFor("period 3 off", 5000, () -> WifiLight.<int[][]>state(ID, "timers")[2][0] == 0);
    }

    /** Turns the wheels of the dialog shown last to the given rows and taps OK. */
    private static void wheel(int... rows) {
        // Takes the newest dialog, so the click that opens it must come just before.
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        List<Button> buttons = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), wheels, buttons);
        // Wheels are set in the depth-first order collect found them; passing more rows than there
        // are wheels throws IndexOutOfBoundsException.
        for (int i = 0; i < rows.length; i++)
            wheels.get(i).setValue(rows[i]);
        // The second button found is the one taken as OK; a dialog with fewer than two buttons
        // throws here.
        buttons.get(1).performClick();
        AppHost.idle(100);
    }

    private static void collect(View view, List<NumberPicker> wheels, List<Button> buttons) {
        // NumberPicker is itself a ViewGroup, so it is tested first and its inner views never
        // reach the lists. Views without children of other kinds are skipped.
        if (view instanceof NumberPicker)
            wheels.add((NumberPicker) view);
        else if (view instanceof Button)
            buttons.add((Button) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), wheels, buttons);
    }

    @Test
    public void settingsTabGetsTheVersionAndFindsItUpToDate() throws Exception {
        // The finally block sends the same code with just its first value, and it runs whether or
        // not an assertion fails.
        WifiLight.send(ID, 35, 1, 20, 0, 1, 2);
        try {
            treeMainActivity tree = open();
            tree.findViewById(R.id.setting_tab).performClick();
            AppHost.idle(300);
            TextView version = tree.findViewById(R.id.tv_version);
            tree.findViewById(R.id.btn_get).performClick();
            // Right after the click the label holds the format with an empty version; v0.3.4
            // appears only once the reply is in.
            assertEquals(tree.getString(R.string.current_ver, ""), version.getText().toString());
            AppHost.waitFor("the version", 5000, () -> AppHost.settled(tree));
            AppHost.idle(1000);
            assertEquals(tree.getString(R.string.current_ver, "v0.3.4"), version.getText().toString());

            tree.findViewById(R.id.btn_put).performClick();
            AppHost.idle(300);
            // The update button then shows the hint_click2 toast and stays enabled.
            assertEquals(tree.getString(R.string.hint_click2), AppHost.toast());
            assertTrue(tree.findViewById(R.id.btn_put).isEnabled());
        } finally {
            WifiLight.send(ID, 35, 1);
        }
    }

    @Test
    public void settingsTabHandsTheFirmwareToTheLight() throws Exception {
        App.getApp().getSPUtils().put("ENABLE_CHECK_VERSION", false);
        treeMainActivity tree = open(WifiLight.TREE301_OLD);
        // A visit to the theme editor first: the screen stops and starts again.
        page(tree.findViewById(R.id.pager)).getView().findViewById(R.id.stv1).performClick();
        EditTreeActivity edit = AppHost.follow(tree, EditTreeActivity.class);
        edit.onBackPressed();
        AppHost.back(edit, tree);
        tree.findViewById(R.id.setting_tab).performClick();
        AppHost.idle(300);
        // Waits up to 20 s for the update panel. The bytes the light received must equal the .bin
        // asset, and isOnUpdate must be false afterwards.
        tree.findViewById(R.id.btn_put).performClick();
        AppHost.waitFor("the update finished", 20000, () -> tree.findViewById(R.id.rl_update).isShown());
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/UltimateString_0.2.22.bin")),
                WifiLight.<byte[]>state(WifiLight.TREE301_OLD, "firmware"));
        assertFalse(SettingFragment.isOnUpdate);
    }

    @Test
    public void aVersionCheckThatTimesOutGivesTheButtonsBack() throws Exception {
        App.getApp().getSPUtils().put("ENABLE_CHECK_VERSION", false);
        treeMainActivity tree = open();
        // Each cache directory is deleted and a plain file is created at its path; createNewFile
        // returns true only if nothing was left there.
        for (File cache : new File[]{tree.getExternalCacheDir(), tree.getCacheDir()}) {
            cache.delete();
            assertTrue(cache.createNewFile());
        }
        tree.findViewById(R.id.setting_tab).performClick();
        AppHost.idle(300);
        View update = tree.findViewById(R.id.btn_put);
        update.performClick();
        assertFalse(update.isEnabled());
        // Advances the main looper's clock by 11 s without real waiting. By then the button must
        // be enabled again and isOnUpdate false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(update.isEnabled());
        assertFalse(SettingFragment.isOnUpdate);
    }

    /** Opens the light's screen from the home tab and waits until it has read the light. */
    private static treeMainActivity open() {
        return open(ID);
    }

    private static treeMainActivity open(String id) {
        // The wait needs both a read version and a settled screen, for up to 10 s, and then 1.5 s
        // more idle time.
        treeMainActivity tree = WifiLight.open(id, treeMainActivity.class);
        deviceInfo device = UDPReq.getInstance().getmDeviceInfo();
        AppHost.waitFor("the status", 10000, () -> device.getVersion() != null && AppHost.settled(tree));
        AppHost.idle(1500);
        return tree;
    }

    private static Fragment page(ViewPager pager) {
        // Asks the pager's adapter for the fragment at the current index; callers use its view, so
        // it must be the fragment the pager shows.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    private static String colors(View preview) {
        // Reads the preview's private Dots list and joins each colour in hex, so two frames can be
        // compared as strings.
        StringBuilder text = new StringBuilder();
        for (Dot dot : ReflectionHelpers.<List<Dot>>getField(preview, "Dots"))
            text.append(Integer.toHexString(dot.color)).append(' ');
        return text.toString();
    }

    /**
     * Copies the light's recorded colours for a mode into a list so that equals can compare it
     * with rgb output.
     */
    private static List<Integer> lightColors(int mode) {
        List<Integer> out = new ArrayList<>();
        for (int c : WifiLight.<int[][]>state(ID, "colors")[mode])
            out.add(c);
        return out;
    }

    /**
     * Masks off alpha so screen colours match the light's: 0xFF336699 becomes 0x336699.
     */
    private static List<Integer> rgb(List<Integer> colors) {
        List<Integer> out = new ArrayList<>();
        for (int c : colors)
            out.add(c & 0xFFFFFF);
        return out;
    }
}
