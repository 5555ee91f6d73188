/*
 * Checks that the Bluetooth control screens send their settings to the BleLight objects that
 * BleLights loads. Each test opens the main control screen through openMain and sets dropdowns and
 * seek bars with BleUi. It then reads back each light's recorded mode, colour, level, timer,
 * speed, locate count or on state. The tests cover the main screen for every light, a category
 * screen for one kind or one chosen light, the laser screen, and a frame sent with a stored
 * password. tearDown clears the file override that the password test sets and reloads, so later
 * tests read the default lights again.
 */
package com.galderio.bluetooth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.galderio.AppHost;
import com.galderio.R;
import com.galderio.activity.CenterActivity;
import com.galderio.bluetooth.BleUi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import standin.ble.BleLight;
import standin.ble.BleLights;

/** Controlling the added lights: all at once, one kind, one light, the lasers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BleControlTest {

    /**
     * Filled in setUp from BleLights.all(); the password test reloads from another file and so
     * reads BleLights.all() again instead of this list.
     */
    private List<BleLight> lights;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        // Loads the lights before the list is taken, so the objects held in lights are the ones
        // the screens' frames reach.
        BleLights.load();
        lights = BleLights.all();
    }

    @After
    public void tearDown() {
        AppHost.reset();
        System.clearProperty(BleLights.PROPERTY);
        BleLights.load();
    }

    @Test
    public void mainScreenSendsModeColourBrightnessTimerAndSwitchToEveryLight() throws Exception {
        BLEMainActivity main = openMain();
        AppHost.shot(main, "ble-6-main");

        // Picks by dropdown row position: mode row 4, colour row 5, then brightness progress 3 and
        // timer row 2.
        BleUi.pick(main.findViewById(R.id.db_mode_name), 4);
        BleUi.pick(main.findViewById(R.id.db_color_name), 5);
        ((SeekBar) main.findViewById(R.id.sb_brightness)).setProgress(3);
        BleUi.pick(main.findViewById(R.id.db_timer_name), 2);
        AppHost.idle(200);
        for (BleLight light : lights) {
            // Names starting with LA1 are treated as lasers: they are expected to keep mode 1 with
            // colour and level 0, while every other light takes mode 2, colour 5 and level 1, and
            // every light takes timer 4.
            boolean laser = light.getName().startsWith("LA1");
            assertEquals(light.getName(), laser ? 1 : 2, light.getMode());
            assertEquals(light.getName(), laser ? 0 : 5, light.getColour());
            assertEquals(light.getName(), laser ? 0 : 1, light.getLevel());
            assertEquals(light.getName(), 4, light.getTimer());
        }

        // The main switch is expected to turn every light off, lasers included.
        main.findViewById(R.id.switchButton).performClick();
        AppHost.idle(200);
        for (BleLight light : lights) {
            assertFalse(light.getName(), light.isOn());
        }
    }

    @Test
    public void categoryControlsAllOfItsKindOrOneChosenLightThatBlinks() throws Exception {
        BLEMainActivity main = openMain();
        RecyclerView kinds = main.findViewById(R.id.rv_icons);
        // Row 0 of the kinds list is the chasing set's kind and opens the category screen.
        BleUi.row(kinds, 0).performClick();
        BLEArrayActivity array = AppHost.follow(main, BLEArrayActivity.class);
        AppHost.shot(array, "ble-7-array");
        // Mode row 5 on the category screen is expected to give mode 3 to every chasing-kind light
        // and leave the rest at 1.
        BleUi.pick(array.findViewById(R.id.db_mode_name), 5);
        for (BleLight light : lights) {
            assertEquals(light.getName(), isChasingKind(light) ? 3 : 1, light.getMode());
        }

        RecyclerView chosen = array.findViewById(R.id.rv_icons);
        // Tapping row 1 of the category's own list chooses one light, which the test expects to be
        // the third loaded light.
        BleUi.row(chosen, 1).performClick();
        AppHost.idle(100);
        BleLight one = lights.get(2);
        // With one light chosen, mode row 6 is expected to reach only it: it blinks once and takes
        // mode 4, while the rest keep their earlier modes and have no locate.
        BleUi.pick(array.findViewById(R.id.db_mode_name), 6);
        for (BleLight light : lights) {
            assertEquals(light.getName(), light == one ? 1 : 0, light.getLocates());
            assertEquals(light.getName(), light == one ? 4 : isChasingKind(light) ? 3 : 1, light.getMode());
        }
    }

    @Test
    public void laserScreenSetsModeColourAndMotorSpeed() throws Exception {
        BLEMainActivity main = openMain();
        RecyclerView kinds = main.findViewById(R.id.rv_icons);
        // Row 5 of the kinds list opens the laser screen.
        BleUi.row(kinds, 5).performClick();
        LaserArrayActivity laser = AppHost.follow(main, LaserArrayActivity.class);
        AppHost.shot(laser, "ble-8-laser");
        BleUi.pick(laser.findViewById(R.id.db_mode_name), 4);
        BleUi.pick(laser.findViewById(R.id.db_color_name), 2);
        ((SeekBar) laser.findViewById(R.id.sb_speed)).setProgress(120);
        AppHost.idle(100);
        // The first loaded light is expected to be the laser; only it takes mode 2, colour 4 and
        // speed 120, the others keep mode 1 and speed 0.
        BleLight light = lights.get(0);
        assertEquals(2, light.getMode());
        assertEquals(4, light.getColour());
        assertEquals(120, light.getSpeed());
        for (BleLight other : lights.subList(1, lights.size())) {
            assertEquals(other.getName(), 1, other.getMode());
            assertEquals(other.getName(), 0, other.getSpeed());
        }

        // Tapping the laser's row on the laser screen is expected to make it blink once.
        BleUi.row(laser.findViewById(R.id.rv_icons), 0).performClick();
        AppHost.idle(100);
        assertEquals(1, light.getLocates());
    }

    @Test
    public void frameReachesOnlyTheLightWhosePasswordItsCheckCarries() throws Exception {
        // Copies the default lights file with one name changed, points BleLights.PROPERTY at the
        // copy and reloads, so this test's lights differ from the default set.
        File file = File.createTempFile("ble-lights", ".properties");
        file.deleteOnExit();
        Files.writeString(file.toPath(), new String(Files.readAllBytes(new File(BleLights.DEFAULT_FILE).toPath()))
                .replace("LA30000300003", "LA32206300003"));
        System.setProperty(BleLights.PROPERTY, file.getPath());
        BleLights.load();
        // Stores 2206 under the preference key the app reads its password from, before the main
        // screen opens and builds its frames.
        RuntimeEnvironment.getApplication().getSharedPreferences("preference", Context.MODE_PRIVATE).edit()
                .putString("CURRENT_PASSWPRD_KEY", "2206").commit();

        BLEMainActivity main = openMain();
        BleUi.pick(main.findViewById(R.id.db_mode_name), 4);
        for (BleLight light : BleLights.all()) {
            // Only the light with mesh id 3 is expected to take the mode row 4 change; every other
            // light keeps mode 1.
            assertEquals(light.getName(), light.getMeshId() == 3 ? 2 : 1, light.getMode());
        }
    }

    private BLEMainActivity openMain() {
        // addBleLights runs on the home screen before the control tab is tapped, so the main
        // screen opens with the lights already stored.
        CenterActivity home = AppHost.addBleLights(AppHost.enterHome());
        home.findViewById(R.id.tv_control).performClick();
        return AppHost.follow(home, BLEMainActivity.class);
    }

    /** Icicles, C9, C6 and G40: the kinds a chasing set (900) holds. */
    private static boolean isChasingKind(BleLight light) {
        // Tests the third character of the name: "LA30000210002" has 3 and counts as a chasing
        // kind, "LA70000310004" has 7 and does not.
        return "389A".indexOf(light.getName().charAt(2)) >= 0;
    }
}
