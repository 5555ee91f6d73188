/*
 * Signs up a new cloud account, registers the light with it, logs in and opens the light's
 * WiFiToBLEActivity from the home list. It then drives the screen's three buttons in order: the
 * get button must show version v0.2.5, the put button must leave a firmware file on the light, and
 * the send button must step the light's first colour through red, green and blue.
 */
package com.galderio.wifi.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.galderio.AppHost;
import com.galderio.R;
import com.galderio.activity.CenterActivity;
import com.galderio.activity.SignIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** WiFiToBLEActivity on the stand-in type 3 light of a cloud account. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WiFiToBLETest {
    private static final String ID = WifiLight.VOICE;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
    }

    @After
    public void tearDown() {
        AppHost.reset();
    }

    @Test
    public void showsTheVersionUpdatesFromTheCloudAndShowsRedGreenBlue() throws Exception {
        String token = SignIn.signUp("voice");
        // Registers the light before logIn, so the home list that logIn opens holds it at position
        // 0, the row WifiLight.tap waits on and clicks.
        SignIn.request("add_device", token, "{\"show_device\":{\"" + ID
                + "\":{\"fname\":\"Porch\",\"uname\":\"porch\",\"token\":\"\",\"net_key\":\"123\"}}}");
        CenterActivity center = SignIn.logIn();
        WiFiToBLEActivity voice = WifiLight.tap(center, WiFiToBLEActivity.class);

        TextView version = voice.findViewById(R.id.tv_version);
        voice.findViewById(R.id.btn_get).performClick();
        AppHost.waitFor("the version", 5000,
                () -> version.getText().toString().equals(voice.getString(R.string.current_ver, "v0.2.5")));

        voice.findViewById(R.id.btn_put).performClick();
        // The firmware field stays null until the light has received a file, so this waits up to
        // ten seconds and then compares the ASCII bytes "firmware <id>_0.2.6.bin".
        AppHost.waitFor("the firmware on the light", 10000, () -> WifiLight.state(ID, "firmware") != null);
        assertArrayEquals(("firmware " + ID + "_0.2.6.bin").getBytes(StandardCharsets.US_ASCII),
                WifiLight.state(ID, "firmware"));

        // Keeps each change of the light's first colour, with repeats collapsed; polls that read
        // red, red, green, blue record [red, green, blue].
        List<Integer> shown = new ArrayList<>();
        voice.findViewById(R.id.btn_send).performClick();
        AppHost.waitFor("blue on the light", 10000, () -> {
            int color = WifiLight.<int[][]>state(ID, "colors")[0][0];
            if (shown.isEmpty() || shown.get(shown.size() - 1) != color)
                shown.add(color);
            // Ends only once blue is shown and the activity has settled, so a screen still sending
            // cannot pass.
            return color == 0x0000FF && AppHost.settled(voice);
        });
        // Only the last three entries are compared, so any colour the light showed before red,
        // such as its starting one, does no harm.
        assertEquals(Arrays.asList(0xFF0000, 0x00FF00, 0x0000FF), shown.subList(shown.size() - 3, shown.size()));
    }
}
