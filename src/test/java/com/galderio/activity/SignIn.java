package com.galderio.activity;

import android.widget.EditText;

import com.galderio.AppHost;
import com.galderio.R;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import standin.cloud.CloudServer;

/** A user with a new cloud account (signed up on the stand-in's API) logs in on the launcher screen. */
public final class SignIn {
    public static final String PASSWORD = "secret123";
    /** The login (e-mail) of the account that signUp made last. */
    public static String login;

    private SignIn() {
    }

    /** Signs up a new account named name as the sign-up screen does, with the code the cloud sent; returns an access token. */
    public static String signUp(String name) throws Exception {
        login = "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        request("register_active_code", null, "{\"login\":\"" + login + "\"}");
        request("update_user", null, "{\"login\":\"" + login + "\",\"active_code\":\"" + CloudServer.launch(8000).sentCode(login)
                + "\",\"password\":\"" + PASSWORD + "\",\"username\":\"" + name + "\"}");
        return token();
    }

    /** Signs up a new account named name, logs in with it and returns the home screen. */
    public static CenterActivity logIn(String name) throws Exception {
        signUp(name);
        return logIn();
    }

    /** Logs in on the launcher screen with the account that signUp made last; returns the home screen. */
    public static CenterActivity logIn() {
        SplashScreen splash = AppHost.launcher();
        ((EditText) splash.findViewById(R.id.et_account)).setText(login);
        ((EditText) splash.findViewById(R.id.et_password)).setText(PASSWORD);
        splash.findViewById(R.id.bt_login).performClick();
        AppHost.waitFor("CenterActivity", 15000, splash::isFinishing);
        return AppHost.follow(splash, CenterActivity.class);
    }

    /** The ids of the devices that the cloud holds for the account that signUp made last (its user_info answer). */
    public static Set<String> cloudDevices() throws Exception {
        String answer = request("user_info", token(), null);
        return JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("result").getAsJsonObject("data")
                .getAsJsonObject("show_device").keySet();
    }

    private static String token() throws Exception {
        String answer = request("login", null, "{\"login\":\"" + login + "\",\"password\":\"" + PASSWORD + "\"}");
        return JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("result").get("accessToken").getAsString();
    }

    /** Calls the stand-in's API at path, with the access token unless null: a GET, or a POST of json unless null; returns the answer. */
    public static String request(String path, String token, String json) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:8000/api/2/" + path).openConnection();
        if (token != null) {
            http.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (json != null) {
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = http.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (http.getResponseCode() != 200) {
            throw new AssertionError(path + ": HTTP " + http.getResponseCode());
        }
        return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
