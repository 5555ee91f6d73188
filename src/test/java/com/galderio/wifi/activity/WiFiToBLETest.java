package com.galderio.wifi.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galderio.AppHost;
import com.galderio.R;
import com.galderio.activity.CenterActivity;
import com.galderio.activity.SplashScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.cloud.CloudServer;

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
        WifiLight.close();
        AppHost.reset();
    }

    @Test
    public void showsTheVersionUpdatesFromTheCloudAndShowsRedGreenBlue() throws Exception {
        String login = "voice" + System.nanoTime() + "@example.com";
        String token = account(login, "secret1");
        post("api/2/add_device", token, "{\"show_device\":{\"" + ID
                + "\":{\"fname\":\"Porch\",\"uname\":\"porch\",\"token\":\"\",\"net_key\":\"123\"}}}");

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.galderio");
        SplashScreen splash = AppHost.open(SplashScreen.class, launch);
        AppHost.waitFor("the login form", 5000, splash.findViewById(R.id.rl_normal)::isShown);
        ((EditText) splash.findViewById(R.id.et_account)).setText(login);
        ((EditText) splash.findViewById(R.id.et_password)).setText("secret1");
        splash.findViewById(R.id.bt_login).performClick();
        AppHost.waitFor("CenterActivity", 10000, splash::isFinishing);
        CenterActivity center = AppHost.follow(splash, CenterActivity.class);
        WiFiToBLEActivity voice = WifiLight.tap(center, WiFiToBLEActivity.class);

        TextView version = voice.findViewById(R.id.tv_version);
        voice.findViewById(R.id.btn_get).performClick();
        AppHost.waitFor("the version", 5000,
                () -> version.getText().toString().equals(voice.getString(R.string.current_ver, "v0.2.5")));

        voice.findViewById(R.id.btn_put).performClick();
        AppHost.waitFor("the firmware on the light", 10000, () -> WifiLight.state(ID, "firmware") != null);
        assertArrayEquals(("firmware " + ID + "_0.2.6.bin").getBytes(StandardCharsets.US_ASCII),
                WifiLight.state(ID, "firmware"));

        List<Integer> shown = new ArrayList<>();
        voice.findViewById(R.id.btn_send).performClick();
        AppHost.waitFor("blue on the light", 10000, () -> {
            int color = WifiLight.<int[][]>state(ID, "colors")[0][0];
            if (shown.isEmpty() || shown.get(shown.size() - 1) != color)
                shown.add(color);
            return color == 0x0000FF && WifiLight.settled(voice);
        });
        assertEquals(Arrays.asList(0xFF0000, 0x00FF00, 0x0000FF), shown.subList(shown.size() - 3, shown.size()));
    }

    /** Signs an account up on the stand-in cloud as the sign-up screen would, with the code it mailed; returns a token. */
    private static String account(String login, String password) throws Exception {
        post("api/2/register_active_code", null, "{\"login\":\"" + login + "\"}");
        Map<String, String> codes = ReflectionHelpers.getField(CloudServer.launch(8000), "signUpCodes");
        post("api/2/update_user", null, "{\"login\":\"" + login + "\",\"active_code\":\"" + codes.get(login)
                + "\",\"username\":\"voice\",\"password\":\"" + password + "\"}");
        String answer = post("api/2/login", null, "{\"login\":\"" + login + "\",\"password\":\"" + password + "\"}");
        return answer.replaceAll(".*\"accessToken\":\"([^\"]+)\".*", "$1");
    }

    private static String post(String path, String token, String body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:8000/" + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        if (token != null)
            http.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
