package com.galderio.activity;

import android.content.Intent;
import android.widget.EditText;

import com.galderio.AppHost;
import com.galderio.R;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A user with a new cloud account (signed up on the stand-in's API) logs in on the launcher screen. */
final class SignIn {
    static final String PASSWORD = "secret123";
    /** The login (e-mail) of the account that logIn made last. */
    static String login;

    private SignIn() {
    }

    /** Signs up a new account named name, logs in with it and returns the home screen. */
    static CenterActivity logIn(String name) throws Exception {
        login = "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            post("register_active_code", "{\"login\":\"" + login + "\"}");
        } finally {
            System.setOut(console);
        }
        Matcher code = Pattern.compile("code for " + Pattern.quote(login) + ": (\\d{4})").matcher(printed.toString());
        if (!code.find()) {
            throw new AssertionError("no sign-up code printed: " + printed);
        }
        post("update_user", "{\"login\":\"" + login + "\",\"active_code\":\"" + code.group(1)
                + "\",\"password\":\"" + PASSWORD + "\",\"username\":\"" + name + "\"}");

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.galderio");
        SplashScreen splash = AppHost.open(SplashScreen.class, launch);
        AppHost.waitFor("the login form", 5000, splash.findViewById(R.id.rl_normal)::isShown);
        ((EditText) splash.findViewById(R.id.et_account)).setText(login);
        ((EditText) splash.findViewById(R.id.et_password)).setText(PASSWORD);
        splash.findViewById(R.id.bt_login).performClick();
        AppHost.waitFor("CenterActivity", 15000, splash::isFinishing);
        return AppHost.follow(splash, CenterActivity.class);
    }

    /** What the cloud holds for the account that logIn made last (its user_info answer). */
    static String cloudUserInfo() throws Exception {
        String answer = post("login", "{\"login\":\"" + login + "\",\"password\":\"" + PASSWORD + "\"}");
        Matcher token = Pattern.compile("\"accessToken\":\"([^\"]+)\"").matcher(answer);
        if (!token.find()) {
            throw new AssertionError("no token: " + answer);
        }
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:8000/api/2/user_info").openConnection();
        http.setRequestProperty("Authorization", "Bearer " + token.group(1));
        return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String post(String path, String json) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:8000/api/2/" + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        if (http.getResponseCode() != 200) {
            throw new AssertionError(path + ": HTTP " + http.getResponseCode());
        }
        return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
