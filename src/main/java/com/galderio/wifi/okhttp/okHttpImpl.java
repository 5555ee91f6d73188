/*
 * Provides one shared OkHttp client for a cloud HTTP API. It covers account actions (login,
 * registration, password recovery and verification codes), device-list sync, device control and
 * file download. Each public call builds a JSON request and, except token_refresh, sends it
 * asynchronously. It reports the outcome by posting numbered messages to the Android Handler given
 * through setHandler; with no handler, results are only logged or dropped. Many calls first
 * schedule a delayed message 19 as a watchdog, and the result helpers cancel it before posting, so
 * a reply that arrives in time suppresses the timeout. Tokens from login are kept in fields and
 * added as a Bearer header by post and get, and getUserInfo merges the server's devices into the
 * app-wide list held by App.
 */
package com.galderio.wifi.okhttp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.StringUtils;
import com.galderio.App;
import com.galderio.wifi.data.WiFiStatus;
import com.galderio.wifi.data.deviceInfo;
import com.galderio.wifi.data.udpEcho;
import com.galderio.wifi.data.userInfo;
import com.galderio.wifi.utils.EspUtils;
import com.galderio.wifi.utils.OnDownloadListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements HttpReq over a single OkHttpClient. The tokens and the handler live on the singleton
 * and are read and written both from the caller's thread and from OkHttp's callback threads.
 */
public class okHttpImpl implements HttpReq {
    /**
     * Applied with TimeUnit.SECONDS in the constructor, so the client allows up to 100 seconds
     * between bytes read. The next two constants likewise give 60 seconds for writes and 60
     * seconds for establishing a connection.
     */
    private static final long DEFAULT_READ_TIMEOUT_MILLIS = 100;
    private static final long DEFAULT_WRITE_TIMEOUT_MILLIS = 60;
    private static final long DEFAULT_CONNECT_TIMEOUT_MILLIS = 60;
    /**
     * Used for every JSON body. OkHttp takes the request body's Content-Type from this, and the
     * charset tells it to encode the body string as UTF-8.
     */
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    private static final String TAG = okHttpImpl.class.getSimpleName();
    /**
     * Read once at class load from the cloud.url system property, with a built-in default. Every
     * endpoint is built by plain string concatenation, so the value must end with a slash; for
     * example, baseUrl1 + "login" gives the base followed by api/2/login.
     */
    private static final String baseUrl = System.getProperty("cloud.url", "http://iotcloud.example:8000/");
    /**
     * Prefix for the account and device-list endpoints: login, token_refresh, update_user,
     * user_info, add_device, remove_device and the two active-code calls.
     */
    private static final String baseUrl1 = baseUrl + "api/2/";
    /**
     * Prefix for the control and voice_control endpoints; get_firmware_info uses the bare baseUrl
     * instead.
     */
    private static final String baseUrl2 = baseUrl + "api/";
    /**
     * Sent verbatim as the expired header on control and voice requests; it is a String because
     * header values are strings.
     */
    private static final String DEFAULT_POST_TIMEOUT_MILLIS = "10000";


    /**
     * Built once in the constructor and never replaced, so cancelRequests reaches every call made
     * through this object.
     */
    private OkHttpClient mOkHttpClient;
    /**
     * Null means requests go out without an Authorization header. login and token_refresh set it,
     * logout clears it, and token_refresh also clears it before it tries.
     */
    private String accessToken;
    /**
     * Set only by a successful login. token_refresh sends it, and logout leaves it in place.
     */
    private String refreshToken;
    /**
     * Receives every result message. While it is null, all notifications are no-ops, so requests
     * still run but their outcome is only logged.
     */
    private Handler handler;
    /**
     * volatile so that the unlocked check in getInstance never sees a partly built object.
     */
    private static volatile okHttpImpl sInstance;


    /**
     * Callbacks read this field when they fire, not when the request starts. Swapping handlers
     * while a request is pending therefore sends its result to the new handler.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }


    /**
     * Private so that getInstance is the only way to obtain a client.
     */
    private okHttpImpl() {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Bodies and headers carry passwords and tokens, so only request/response lines are logged
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Both are application interceptors and run in the order added. The logging interceptor
        // therefore sees each request after TokenInterceptor has handled it, and sees each
        // response before TokenInterceptor does.
        mOkHttpClient = new OkHttpClient.Builder()
                .readTimeout(DEFAULT_READ_TIMEOUT_MILLIS, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_WRITE_TIMEOUT_MILLIS, TimeUnit.SECONDS)
                .connectTimeout(DEFAULT_CONNECT_TIMEOUT_MILLIS, TimeUnit.SECONDS)

                .addInterceptor(new TokenInterceptor())
                .addInterceptor(logging)
                .build();


    }

    /**
     * Double-checked locking. The first null test skips the lock once the instance exists; the
     * second, inside the lock, stops two threads that both saw null from each creating a client.
     */
    public static okHttpImpl getInstance() {
        if (sInstance == null) {
            synchronized (okHttpImpl.class) {
                if (sInstance == null) {
                    sInstance = new okHttpImpl();
                }
            }
        }
        return sInstance;
    }

    /**
     * Sends obj as a JSON POST without waiting. The callback runs later on an OkHttp worker
     * thread, not the caller's, so anything it changes in the UI has to go through the handler.
     * obj must not be null.
     */
    private void post(String url, JSONObject obj, Callback callback) {
        Request.Builder builder = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .post(RequestBody.create(MEDIA_TYPE_JSON, obj.toString()));
        // The token is read once, when the request is built; a token set after this call does not
        // reach this request.
        if (accessToken != null) {
            builder.addHeader("Authorization", "Bearer " + accessToken);
        }
        mOkHttpClient.newCall(builder.build()).enqueue(callback);
    }

    /**
     * Same as post but with GET and no body; getUserInfo and download go through it.
     */
    private void get(String url, Callback callback) {
        Request.Builder builder = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .get();
        if (accessToken != null) {
            builder.addHeader("Authorization", "Bearer " + accessToken);
        }
        mOkHttpClient.newCall(builder.build()).enqueue(callback);
    }

    /**
     * Runs synchronously with execute(), so it blocks the calling thread until a response arrives
     * or the 100-second read timeout passes. Android rejects network calls on the main thread, so
     * it must run on a worker. Returns the new access token, or null on any failure.
     */
    @Override
    public String token_refresh() {
        String ret = null;
        String url = baseUrl1 + "token_refresh";
        // Cleared first, so the refresh request goes out without the old token, and if refreshing
        // fails no stale token stays in use.
        accessToken = null;

        JSONObject obj = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so before any login the body is
            // just {}.
            obj.put("refreshToken", refreshToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Request.Builder builder = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .post(RequestBody.create(MEDIA_TYPE_JSON, obj.toString()));
        // Arms the 8-second watchdog. Every branch below cancels it, either directly or, when the
        // call is rejected, through sendNormalMessage.
        sendTimeoutMessage(8000,"token_refresh 1");
        Call call = mOkHttpClient.newCall(builder.build());
        try {
            Response response = call.execute();
            if (response.isSuccessful()) {

                if (response.body() != null) {
                    // bodyString reads and closes the body, so the successful path needs no
                    // explicit close.
                    String responseBody = bodyString(response);
                    if (!StringUtils.isEmpty(responseBody)) {
                        try {
                            JSONObject result = new JSONObject(responseBody);
                            // The token sits one level down, under result. result may be an
                            // embedded JSON string or an object, because getString returns an
                            // object's JSON text; for example, result {accessToken: t} yields t.
                            JSONObject payload = new JSONObject(result.getString("result"));
                            accessToken = payload.getString("accessToken");
                            removeTimeoutMessage("token_refresh 2");
                            ret = accessToken;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            removeTimeoutMessage("token_refresh 3");
                        }
                    } else {
                        removeTimeoutMessage("token_refresh 4");
                    }
                } else {
                    removeTimeoutMessage("token_refresh 5");
                }
            } else {
                // A 401 here may also post 88 through InterceptorCode. Message 23 then carries the
                // HTTP status in arg1 and the reason phrase in obj.
                InterceptorCode(response.code(), "token_refresh");
                Log.e(TAG, "response is not  isSuccessful");

                sendNormalMessage(23, response.code(), response.message(),"token_refresh 6");
                // The body was never read on this path, so it is closed explicitly to release the
                // connection.
                response.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            removeTimeoutMessage("token_refresh 7");
        }
        return ret;
    }


    /**
     * Only the access token is dropped; a later token_refresh would still send the stored refresh
     * token.
     */
    @Override
    public void logout() {
        accessToken = null;
    }

    @Override
    public void login(final String uname, final String pwd) {
        // Returns silently, posting nothing and arming no watchdog, when uname is not an email
        // address or pwd fails EspUtils.isPassword. A caller waiting for a message after invalid
        // input gets none.
        if (!RegexUtils.isEmail(uname)) {
            return;
        }
        if (!EspUtils.isPassword(pwd)) {
            return;
        }
        String url = baseUrl1 + "login";
        JSONObject object = new JSONObject();
        try {
            object.put("login", uname);
            object.put("password", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        post(url, object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // A socket timeout posts the watchdog message 19 at once instead of waiting for
                // it; any other transport error posts 18.
                if (e instanceof SocketTimeoutException) {
                    sendTimeoutMessage(0,"login 2");
                } else {
                    sendEmptyMessage(18,"login 3");
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {

                    if (response.isSuccessful()) {

                        if (response.body() != null) {
                            String responseBody = bodyString(response);
                            // Only the length is logged, so the tokens in the body never reach the
                            // log.
                            Log.d(TAG, "login:responseBody length = " + (responseBody == null ? 0 : responseBody.length()));
                            if (!StringUtils.isEmpty(responseBody)) {
                                try {
                                    JSONObject result = new JSONObject(responseBody);
                                    JSONObject payload = new JSONObject(result.getString("result"));
                                    // Both tokens are stored before message 20 is posted, so a
                                    // handler reacting to 20 can issue authenticated requests
                                    // right away.
                                    accessToken = payload.getString("accessToken");
                                    refreshToken = payload.getString("refreshToken");

                                    sendEmptyMessage(20,"login 4");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // -999 in arg1 marks a local parsing or reading failure, which
                                    // cannot clash with any HTTP status.
                                    sendNormalMessage(21, -999,"login 5");
                                }
                            } else {

                                Log.d(TAG, "responseBody isEmpty");
                                // A 2xx reply with an empty body still counts as a failed login;
                                // arg1 holds the status and obj the reason phrase.
                                sendNormalMessage(21, response.code(),response.message(),"login 6");
                            }
                        } else {
                            Log.e(TAG, "response.body() is null ");
                            sendNormalMessage(21, response.code(),"login 7");
                        }
                    } else {
                        Log.e(TAG, "login:response = " + response.toString());
                        // Unlike the other request methods, login does not pass its failure code
                        // to InterceptorCode, so a 401 here never produces message 88.
                        sendNormalMessage(21, response.code(),response.message(),"login 8");
                        response.close();
                    }


                } catch (IOException e) {

                    e.printStackTrace();
                    sendNormalMessage(21, -999,"login 9");
                }


            }
        });
    }


    /**
     * Posts a new account to update_user, including the nickname and verification code. Only a
     * result value of exactly "success" yields 22; every other outcome yields 23, including a 2xx
     * reply with any other result string. As with login, an invalid email or password returns with
     * no message, and no watchdog is armed.
     */
    @Override
    public void register(String nickname, final String uname, final String pwd, String verify) {
        if (!RegexUtils.isEmail(uname)) {
            return;
        }
        if (!EspUtils.isPassword(pwd)) {
            return;
        }
        String url = baseUrl1 + "update_user";
        JSONObject object = new JSONObject();
        try {
            object.put("username", nickname);
            object.put("login", uname);
            object.put("password", pwd);
            object.put("active_code", verify);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        post(url, object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                if (e instanceof SocketTimeoutException) {
                    sendTimeoutMessage(0,"register 2");
                } else {
                    sendEmptyMessage(18,"register 3");
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {

                    if (response.isSuccessful()) {

                        if (response.body() != null) {
                            String responseBody = bodyString(response);

                            if (!StringUtils.isEmpty(responseBody)) {
                                try {
                                    JSONObject result = new JSONObject(responseBody);
                                    // Here result is compared as plain text and not parsed
                                    // further.
                                    String payload = result.getString("result");
                                    Log.e(TAG, "result = " + payload);
                                    if ("success".equals(payload)) {
                                        sendEmptyMessage(22,"register 4");
                                    } else {
                                        sendEmptyMessage(23,"register 5");
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    sendEmptyMessage(23,"register 6");
                                }

                            } else {

                                sendEmptyMessage(23,"register 7");
                            }
                        } else {
                            sendEmptyMessage(23,"register 8");
                        }
                    } else {
                        InterceptorCode(response.code(), "register");
                        Log.e(TAG, "response is not  isSuccessful");
                        // Only this failure path attaches details: the HTTP status in arg1 and the
                        // reason phrase in obj. The other 23 messages carry nothing.
                        sendNormalMessage(23, response.code(), response.message(),"register 9");
                        response.close();
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                    sendEmptyMessage(23,"register 10");
                }

            }
        });
    }

    /**
     * Builds its request by hand instead of through get(), so no Authorization header is sent. The
     * product id is concatenated into the query unescaped, so it must already be URL-safe. Success
     * posts 90 and failures post 91, with -999 for local parsing or reading errors.
     */
    @Override
    public void get_firmware_info(String id) {
        Request.Builder builder = new Request.Builder()
                .url(baseUrl + "firmwares/version?product_id=" + id)
                .addHeader("Content-Type", "application/json")
                .get();
        Call call = mOkHttpClient.newCall(builder.build());

        // Armed before enqueue, so the watchdog is in place before any callback could cancel it.
        sendTimeoutMessage(8000,"get_firmware_info 1");
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                if (e instanceof SocketTimeoutException) {
                    sendTimeoutMessage(0,"get_firmware_info 2");
                } else {
                    sendEmptyMessage(18,"get_firmware_info 3");
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {

                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            String responseBody = bodyString(response);
                            Log.d(TAG, "get_firmware_info:responseBody = " + responseBody);
                            if (!StringUtils.isEmpty(responseBody)) {
                                try {
                                    JSONObject obj = new JSONObject(responseBody);
                                    JSONObject result = new JSONObject(obj.getString("result"));
                                    if (handler != null) {
                                        removeTimeoutMessage("get_firmware_info 4");
                                        // The result goes in a Bundle rather than obj, so the
                                        // handler reads the two values with
                                        // getData().getString("version") and getString("url").
                                        Message msg = new Message();
                                        msg.what = 90;
                                        Bundle bundle = new Bundle();
                                        bundle.putString("version", result.getString("version"));
                                        bundle.putString("url", result.getString("url"));
                                        msg.setData(bundle);
                                        handler.sendMessage(msg);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    sendNormalMessage(91, -999,"get_firmware_info 5");
                                }
                            } else {
                                Log.d(TAG, "responseBody isEmpty");
                                sendNormalMessage(91, response.code(),response.message(),"get_firmware_info 6");
                            }
                        } else {
                            Log.e(TAG, "response.body() is null ");
                            sendNormalMessage(91, response.code(),"get_firmware_info 7");
                        }
                    } else {
                        Log.e(TAG, "login:response = " + response.toString());
                        sendNormalMessage(91, response.code(),response.message(),"get_firmware_info 8");
                        response.close();
                    }


                } catch (IOException e) {

                    e.printStackTrace();
                    sendNormalMessage(91, -999,"get_firmware_info 9");
                }

            }
        });
    }

    /**
     * Compares only fname, uname and the device password, using StringUtils.equals, which treats
     * two nulls as equal. The first mismatch is logged and ends the check.
     */
    private boolean isSameInfo(deviceInfo a, deviceInfo b) {
        if (!StringUtils.equals(a.getFname(), b.getFname())) {
            Log.e("traceDelete", "fname not same");
            return false;
        }
        if (!StringUtils.equals(a.getUname(), b.getUname())) {
            Log.e("traceDelete", "uname not same");
            return false;
        }
        if (!StringUtils.equals(a.getDevicePassword(), b.getDevicePassword())) {
            Log.e("traceDelete", "devicePassword not same");
            return false;
        }
        return true;
    }

    /**
     * Reconciles the app's device list with the server list held in the user info, and returns the
     * client entries that must be uploaded. The selected flag serves as a scratch mark, where true
     * means the device is known only to the server. Example: client A,B and server B,C, where B's
     * fname differs. The result is upload list A,B, B's client fields copied into the server
     * entry, A appended to the server list, and C added to the client with message 76.
     */
    private List<deviceInfo> sync_deviceinfo() {
        List<deviceInfo> up_list = new ArrayList<>();
        List<deviceInfo> deviceInfoList = App.getApp().getData();
        Log.e("traceDelete", "clientList.size() =  " + App.getApp().getDataSize());
        userInfo user = App.getApp().getUserInfo();
        // This list is modified in place, so the appended and updated entries stay in the shared
        // userInfo after the method returns.
        List<deviceInfo> serverlist = user.getData();
        Log.e("traceDelete", "serverlist.size() =  " + serverlist.size());
        // Marks every server entry. Matches below clear the mark, so whatever stays marked exists
        // only on the server.
        for (deviceInfo info : serverlist) {
            info.setSelected(true);
        }


        for (deviceInfo info : deviceInfoList) {
            // Looks up the client device's id in the server list; null means the server does not
            // know this device.
            deviceInfo temp = App.getApp().foundDeviceInfoById(serverlist, info.getDeviceSTId());
            if (temp != null) {
                Log.e("traceDelete", "device " + temp.getDeviceSTId() + " in client and server");
                if (!isSameInfo(info, temp)) {
                    Log.e("traceDelete", "not same, client to server");
                    // Client values win: they overwrite the server entry, and the client entry is
                    // queued for upload.
                    temp.setFname(info.getFname());
                    temp.setUname(info.getUname());
                    temp.setToken(info.getToken());
                    temp.setDevicePassword(info.getDevicePassword());
                    up_list.add(info);
                }
                temp.setSelected(false);
            } else {
                Log.e("traceDelete", "device " + info.getDeviceSTId() + " not exist in server , client to server");
                info.setSelected(false);
                // Appended unmarked, so the next loop does not copy it back to the client.
                serverlist.add(info);
                up_list.add(info);
            }
        }

        // Server-only entries are added to the app list one at a time, each followed by message 76
        // with the device in obj. sendNormalMessage also cancels the watchdog.
        for (deviceInfo info : serverlist) {
            if (info.isSelected()) {
                Log.e("traceDelete", "device " + info.getDeviceSTId() + " not found in clientList, download to client");
                App.getApp().addData(info);
                sendNormalMessage(76, -1, info,"sync_deviceinfo 5");
            }
        }
        Log.e("traceDelete", "uplist.size() =  " + up_list.size());
        return up_list;
    }

    /**
     * Fetches the account over GET and copies its fields into the shared userInfo. It then
     * rebuilds the user's device list from show_device, runs sync_deviceinfo, and either uploads
     * the differences through addDevice or posts 33. Failures post 52, including a missing
     * required field, a bad show_device entry, an empty body or an HTTP error.
     */
    @Override
    public void getUserInfo() {
        String url = baseUrl1 + "user_info";
        get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                if (e instanceof SocketTimeoutException) {
                    sendTimeoutMessage(0,"getUserInfo 2");
                } else {
                    sendEmptyMessage(18,"getUserInfo 3");
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {

                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            String responseBody = bodyString(response);
                            if (!StringUtils.isEmpty(responseBody)) {
                                try {
                                    Log.d(TAG, "getUserInfo:responseBody length = " + responseBody.length());
                                    JSONObject obj = new JSONObject(responseBody);
                                    String responseBody1 = obj.getString("result");
                                    Log.d(TAG, "responseBody1 length = " + responseBody1.length());
                                    JSONObject payload = new JSONObject(responseBody1);


                                    final userInfo user = App.getApp().getUserInfo();
                                    // getBoolean, getInt and getString throw on a missing key, so
                                    // each of these seven fields is required. One absent field
                                    // skips everything after it and posts 52, while fields already
                                    // set keep their new values.
                                    user.setIntroReviewed(payload.getBoolean("introReviewed"));
                                    user.setAllDeviceTypesAvailable(payload.getBoolean("allDeviceTypesAvailable"));
                                    user.setId(payload.getInt("id"));
                                    user.setRole(payload.getInt("role"));
                                    user.setStatus(payload.getInt("status"));
                                    user.setLogin(payload.getString("login"));
                                    user.setLastLogin(payload.getString("lastLogin"));

                                    // data and show_device are optional. Each lookup has its own
                                    // catch, so a missing one is skipped and the rest still runs.
                                    JSONObject data = null;
                                    try {
                                        data = payload.getJSONObject("data");
                                    } catch (Exception e) {

                                        e.printStackTrace();
                                    }
                                    if (data != null) {
                                        try {
                                            String username = data.getString("username");
                                            Log.d(TAG, "username = " + username);
                                            user.setUsername(username);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        JSONObject show_device = null;
                                        try {
                                            show_device = data.getJSONObject("show_device");
                                        } catch (Exception e) {

                                            e.printStackTrace();
                                        }
                                        if (show_device != null) {
                                            Iterator<String> it = show_device.keys();
                                            List<deviceInfo> devices = user.getData();
                                            // The server list is cleared only when show_device is
                                            // present. Without it, the sync below works against
                                            // whatever the list held before.
                                            devices.clear();
                                            while (it.hasNext()) {
                                                String device_id = it.next();
                                                // Not caught per entry: an entry that is not an
                                                // object throws to the outer catch. That posts 52
                                                // with the list already cleared and only partly
                                                // rebuilt.
                                                JSONObject temp = show_device.getJSONObject(device_id);
                                                // An existing client device object is reused, so the
                                                // server values land on it directly. Otherwise a new
                                                // one is created and have is set to false.
                                                deviceInfo device = App.getApp().foundDeviceInfoById(App.getApp().getData(), device_id);
                                                boolean have = true;
                                                if (device == null) {
                                                    have = false;
                                                    device = new deviceInfo(device_id, null);
                                                }

                                                // Each of the four fields is copied only when its
                                                // key is present; a missing key is caught and leaves
                                                // the field as it was.
                                                try {
                                                    String fname = temp.getString("fname");
                                                    if (fname != null) {
                                                        device.setFname(fname);
                                                    }
                                                } catch (Exception e) {

                                                    e.printStackTrace();
                                                }

                                                try {
                                                    String uname = temp.getString("uname");
                                                    if (uname != null) {
                                                        device.setUname(uname);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    String token = temp.getString("token");
                                                    if (token != null) {
                                                        device.setToken(token);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    String devicePassword = temp.getString("net_key");
                                                    if (devicePassword != null) {
                                                        device.setDevicePassword(devicePassword);
                                                    }
                                                } catch (Exception e) {

                                                    e.printStackTrace();
                                                }


                                                // A known device with a status and a pending
                                                // temporary status gets a merged status. Online
                                                // becomes ONLINE_EXT when getNetWorkState() returns
                                                // 0; otherwise it stays ONLINE_LAN if the temporary
                                                // status was ONLINE_LAN, and becomes ONLINE_EXT if
                                                // not. Offline, or a missing online key, gives
                                                // OFFLINE, and the temporary status is then cleared.
                                                // With no temporary status, the current status is
                                                // left unchanged.
                                                if (have && device.getStatus() != null) {
                                                    WiFiStatus deviceTempStatus = device.getTempStatus();
                                                    if (deviceTempStatus != null) {
                                                        try {
                                                            boolean online = temp.getBoolean("online");
                                                            if (online) {

                                                                if (App.getApp().getNetWorkState() == 0) {
                                                                    device.setStatus(WiFiStatus.ONLINE_EXT);
                                                                } else {
                                                                    if (deviceTempStatus == WiFiStatus.ONLINE_LAN) {
                                                                        device.setStatus(WiFiStatus.ONLINE_LAN);
                                                                    } else {
                                                                        device.setStatus(WiFiStatus.ONLINE_EXT);
                                                                    }
                                                                }
                                                                Log.e("traceFresh", "old device ext_online");
                                                            } else {
                                                                device.setStatus(WiFiStatus.OFFLINE);
                                                                Log.e("traceFresh", "old added device offline");
                                                            }
                                                            device.setTempStatus(null);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            device.setStatus(WiFiStatus.OFFLINE);
                                                            device.setTempStatus(null);
                                                        }
                                                    }
                                                } else {
                                                    // New devices, and known ones with no status yet,
                                                    // take online true as ONLINE_EXT. Anything else,
                                                    // including a missing key, becomes OFFLINE.
                                                    try {
                                                        boolean online = temp.getBoolean("online");
                                                        if (online) {
                                                            device.setStatus(WiFiStatus.ONLINE_EXT);
                                                            Log.e("traceFresh", "new added device ext_online");
                                                        } else {
                                                            device.setStatus(WiFiStatus.OFFLINE);
                                                            Log.e("traceFresh", "new added device offline");
                                                        }
                                                        device.setTempStatus(null);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        device.setStatus(WiFiStatus.OFFLINE);
                                                        device.setTempStatus(null);
                                                    }
                                                }
                                                devices.add(device);
                                            }
                                        }
                                    }
                                    // Passing the same list as both lists and backup lets
                                    // addDevice remove each accepted device from it while moving
                                    // that device into the app list.
                                    List<deviceInfo> up_list = sync_deviceinfo();
                                    if (up_list.size() > 0) {
                                        addDevice(up_list, up_list);
                                    } else {
                                        sendEmptyMessage(33,"getUserInfo 7");
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.e(TAG, "get data  failed.");
                                    sendEmptyMessage(52,"getUserInfo 9");
                                }

                            } else {
                                Log.e(TAG, "responseBody isEmpty");
                                sendEmptyMessage(52,"getUserInfo 10");
                            }
                        } else {
                            Log.e(TAG, "response.body() is null ");
                            sendEmptyMessage(52,"getUserInfo 11");
                        }
                    } else {
                        Log.e(TAG, "response is not  isSuccessful");
                        InterceptorCode(response.code(), "getUserInfo");
                        sendEmptyMessage(52,"getUserInfo 12");
                        response.close();
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                    sendEmptyMessage(52,"getUserInfo 13");
                }
            }
        });
    }

    /**
     * Uploads devices to add_device as show_device, a map from device id to fname, uname, token
     * and net_key, leaving out null fields. Devices that share an id collapse into the last one.
     * The reply's result array lists the accepted ids, and each matching backup entry is added to
     * the app list and removed from backup. Example: backup A,B and result [A] add A, leave backup
     * as B and post 33; an empty array posts 32.
     */
    @Override
    public void addDevice(final List<deviceInfo> lists, final List<deviceInfo> backup) {
        // Empty or null input still answers with 32, so the caller always gets a result message.
        if (lists == null || lists.size() <= 0) {
            Log.e(TAG, "addDevice lists = null || lists.size() <= 0");
            sendEmptyMessage(32,"addDevice 0");
           
            return;
        }

        String url = baseUrl1 + "add_device";
        JSONObject obj = new JSONObject();
        try {

            JSONObject device_list = new JSONObject();
            for (deviceInfo info : lists) {
                JSONObject device = new JSONObject();
                String fname = info.getFname();
                if (fname != null) {
                    device.put("fname", fname);
                }

                String uname = info.getUname();
                if (uname != null) {
                    device.put("uname", uname);
                }
                String token = info.getToken();
                if (token != null) {
                    device.put("token", token);
                }
                String device_password = info.getDevicePassword();
                if (device_password != null) {
                    device.put("net_key", device_password);
                }
                device_list.put(info.getDeviceSTId(), device);

            }
            obj.put("show_device", device_list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendTimeoutMessage(8000,"addDevice 1");
        post(url, obj, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Unlike the other calls, a timeout here is not reported as 19; every transport
                // failure posts 32.
                e.printStackTrace();
                Log.e(TAG, "addDevice onFailure");

                sendEmptyMessage(32,"addDevice 0");
               
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            String responseBody = bodyString(response);
                            if (!StringUtils.isEmpty(responseBody)) {
                                try {
                                    Log.e(TAG, "responseBody0 = " + responseBody);
                                    JSONObject obj = new JSONObject(responseBody);
                                    JSONArray result = obj.getJSONArray("result");
                                    Log.e(TAG, "result = " + result.toString());
                                    if (result.length() > 0) {
                                        for (int i = 0; i < result.length(); i++) {
                                            String id = result.getString(i);
                                            Log.e(TAG, "value = " + id);
                                            // Removes through the iterator, because removing from
                                            // the list while iterating it directly would throw
                                            // ConcurrentModificationException.
                                            Iterator<deviceInfo> iterator = backup.iterator();
                                            while (iterator.hasNext()) {
                                                deviceInfo temp = iterator.next();
                                                String deviceSTId = temp.getDeviceSTId();
                                                Log.e(TAG, "target = " + deviceSTId);
                                                if (temp.getDeviceSTId().equals(id)) {
                                                    App.getApp().addData(temp);
                                                    iterator.remove();
                                                }
                                            }

                                        }
                                        sendEmptyMessage(33,"addDevice 4");
                                    } else {
                                        sendEmptyMessage(32,"addDevice 5");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    sendEmptyMessage(32,"addDevice 6");
                                }

                            } else {
                                Log.e(TAG, "responseBody isEmpty");
                                sendEmptyMessage(32,"addDevice 7");
                            }
                        } else {
                            Log.e(TAG, "response.body() is null ");
                            sendEmptyMessage(32,"addDevice 8");
                        }
                    } else {
                        InterceptorCode(response.code(), "addDevice");
                        Log.e(TAG, "response is not isSuccessful");
                        sendEmptyMessage(32,"addDevice 9");
                        response.close();
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                    sendEmptyMessage(32,"addDevice 10");
                }
            }
        });

    }

    /**
     * Sends the same body shape as addDevice to remove_device; empty or null input returns without
     * any message. Only the first id in the reply is checked, against the app-list entry at
     * position. Transport failures post 19 or 18, and other failures post 36.
     */
    @Override
    public void removeDevice(final List<deviceInfo> lists, final int position) {
        if (lists == null || lists.size() <= 0) {
            return;
        }
        String url = baseUrl1 + "remove_device";
        JSONObject obj = new JSONObject();
        try {

            JSONObject device_list = new JSONObject();
            for (deviceInfo info : lists) {
                JSONObject device = new JSONObject();
                String fname = info.getFname();
                if (fname != null) {
                    device.put("fname", fname);
                }

                String uname = info.getUname();
                if (uname != null) {
                    device.put("uname", uname);
                }
                String token = info.getToken();
                if (token != null) {
                    device.put("token", token);
                }
                String device_password = info.getDevicePassword();
                if (device_password != null) {
                    device.put("net_key", device_password);
                }
                device_list.put(info.getDeviceSTId(), device);

            }
            obj.put("show_device", device_list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendTimeoutMessage(8000,"removeDevice 1");
        post(url, obj, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                if (e instanceof SocketTimeoutException) {
                    sendTimeoutMessage(0,"removeDevice 2");
                } else {
                    sendEmptyMessage(18,"removeDevice 3");
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {

                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            String responseBody = bodyString(response);

                            if (!StringUtils.isEmpty(responseBody)) {
                                try {
                                    JSONObject obj = new JSONObject(responseBody);
                                    JSONArray result = obj.getJSONArray("result");
                                    if (result != null && result.length() > 0) {
                                        String target = result.getString(0);
                                        // Three outcomes. If position is in range and the id
                                        // matches, that entry is removed and 37 is posted with
                                        // arg1 = position. If it is in range but the id differs,
                                        // 36 is posted. If it is out of range, 37 is posted
                                        // without removing anything; for example, position 5 with
                                        // 3 devices gives 37 and no change.
                                        if (position < App.getApp().getDataSize()) {
                                            deviceInfo temp = App.getApp().getData().get(position);
                                            if (temp.getDeviceSTId().equals(target)) {
                                                App.getApp().removeDeviceInfo(temp);
                                                sendNormalMessage(37, position,"removeDevice 4");
                                            } else {
                                                sendEmptyMessage(36,"removeDevice 5");
                                            }
                                        } else {
                                            sendNormalMessage(37, position,"removeDevice 6");

                                        }
                                    } else {
                                        sendEmptyMessage(36,"removeDevice 7");
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    sendEmptyMessage(36,"removeDevice 8");
                                }
                            } else {
                                Log.e(TAG, "responseBody isEmpty");
                                sendEmptyMessage(36,"removeDevice 9");
                            }
                        } else {
                            Log.e(TAG, "response.body() is null ");

                            sendEmptyMessage(36,"removeDevice 10");
                        }

                    } else {
                        Log.e(TAG, "response is not  isSuccessful");
                        InterceptorCode(response.code(), "removeDevice");
                        sendEmptyMessage(36,"removeDevice 11");
                        response.close();
                       
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                    sendEmptyMessage(36,"removeDevice 12");
                }
            }
        });

    }

    /**
     * Sends one control command with all its inputs in HTTP headers and an empty {} body. Each
     * outcome except HTTP 408 and transport errors becomes message 29, whose obj is a udpEcho
     * carrying msg_index so the handler can pair reply and request. arg1 tells which outcome: 0
     * success, -1 parse or read error, -2 no body, -3 HTTP error with the status in arg2.
     */
    @Override
    public void commonControl(String device_id, String key, String payload, final long msg_index) {
        JSONObject obj = new JSONObject();
        String url = baseUrl2 + "control";
        // OkHttp's addHeader throws on a null or non-ASCII value, so device_id, key and payload
        // must be non-null, header-safe strings. Such a throw happens here, before any watchdog is
        // armed.
        Request.Builder builder = new Request.Builder().url(url)
                .addHeader("Content-Type", "application/json")
                .addHeader("device_id", device_id)
                .addHeader("net_key", key)
                .addHeader("command", payload)
                .addHeader("source_type", "11")
                .addHeader("external_network", "external_network")
                .addHeader("expired", DEFAULT_POST_TIMEOUT_MILLIS)
                .post(RequestBody.create(MEDIA_TYPE_JSON, obj.toString()));

        if (accessToken != null) {
            builder.addHeader("Authorization", "Bearer " + accessToken);
        }
        sendTimeoutMessage(8000,"commonControl 1");
        mOkHttpClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                if (e instanceof SocketTimeoutException) {
                    sendTimeoutMessage(0,"commonControl 2");
                } else {
                    sendEmptyMessage(18,"commonControl 3");
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {

                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            String responseBody = bodyString(response);

                            Log.e(TAG, "commonControl:responseBody length = " + responseBody.length());
                            if (!StringUtils.isEmpty(responseBody)) {
                                try {
                                    JSONObject obj = new JSONObject(responseBody);

                                    // The reply's data field becomes the echo payload; if data is
                                    // an object, its JSON text is used.
                                    String result = obj.getString("data");


                                    if (handler != null) {
                                        removeTimeoutMessage("commonControl 4");
                                        udpEcho echo = new udpEcho();
                                        echo.setIndex(msg_index);
                                        // On success the code is the HTTP status, such as 200;
                                        // every failure path below uses 1 instead.
                                        echo.setCode((long) response.code());
                                        echo.setPayload(result);
                                        Message msg = new Message();
                                        msg.obj = echo;
                                        msg.what = 29;
                                        msg.arg1=0;
                                        handler.sendMessage(msg);
                                    } else {
                                        Log.e(TAG, "commonControl:handler is null ");
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    removeTimeoutMessage("commonControl 5");
                                    udpEcho echo = new udpEcho();
                                    echo.setIndex(msg_index);
                                    echo.setCode(1L);

                                    Message msg = new Message();
                                    msg.obj = echo;
                                    msg.what = 29;
                                    msg.arg1=-1;
                                    if (handler != null) handler.sendMessage(msg);
                                }
                            } else {
                                removeTimeoutMessage("commonControl 6");
                                udpEcho echo = new udpEcho();
                                echo.setIndex(msg_index);
                                echo.setCode(1L);

                                Message msg = new Message();
                                msg.obj = echo;
                                msg.what = 29;
                                msg.arg1=-2;
                                if (handler != null) handler.sendMessage(msg);
                            }
                        } else {
                            removeTimeoutMessage("commonControl 7");
                            udpEcho echo = new udpEcho();
                            echo.setIndex(msg_index);
                            echo.setCode(1L);

                            Message msg = new Message();
                            msg.obj = echo;
                            msg.what = 29;
                            msg.arg1=-2;
                            if (handler != null) handler.sendMessage(msg);
                        }
                    } else {
                        Log.e(TAG, "commonControl:response = " + response.toString());
                        // 408 is treated as a timeout and posts 19 at once; no echo is sent for
                        // it.
                        if(408==response.code()){
                            sendTimeoutMessage(0,"commonControl 8");
                        }else {
                            removeTimeoutMessage("commonControl 9");
                            udpEcho echo = new udpEcho();
                            echo.setIndex(msg_index);
                            echo.setPayload(response.message());
                            echo.setCode(1L);

                            Message msg = new Message();
                            msg.obj = echo;
                            msg.what = 29;
                            msg.arg1=-3;
                            msg.arg2=response.code();
                            if (handler != null) handler.sendMessage(msg);
                        }
                        // Closed on both error branches because the body was not read here.
                        response.close();


                    }


                } catch (IOException e) {

                    e.printStackTrace();
                    removeTimeoutMessage("commonControl 10");
                    udpEcho echo = new udpEcho();
                    echo.setIndex(msg_index);
                    echo.setCode(1L);

                    Message msg = new Message();
                    msg.obj = echo;
                    msg.what = 29;
                    msg.arg1=-1;
                    if (handler != null) handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Sends a voice command, with the device type and name in headers. Only the status decides the
     * result: exactly 200 posts 69, while any other 2xx, a missing body or a non-2xx status posts
     * 70. The body is never read, and the response is closed on every path.
     */
    @Override
    public void voiceControl(String device_type, String device_name, String payload) {

        JSONObject obj = new JSONObject();
        String url = baseUrl2 + "voice_control";
        Request.Builder builder = new Request.Builder().url(url)
                .addHeader("Content-Type", "application/json")
                .addHeader("device_type", device_type)
                .addHeader("uname", device_name)
                .addHeader("command", payload)
                .addHeader("expired", DEFAULT_POST_TIMEOUT_MILLIS)
                .post(RequestBody.create(MEDIA_TYPE_JSON, obj.toString()));

        if (accessToken != null) {
            builder.addHeader("Authorization", "Bearer " + accessToken);
        }
        sendTimeoutMessage(8000,"voiceControl 1");
        mOkHttpClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                if (e instanceof SocketTimeoutException) {
                    sendTimeoutMessage(0,"voiceControl 2");
                } else {
                    sendEmptyMessage(18,"voiceControl 3");
                }
            }

            @Override
            public void onResponse(Call call, Response response) {

                if (response.isSuccessful()) {

                    if (response.body() != null) {
                        if (200 == response.code()) {
                            sendEmptyMessage(69,"voiceControl 4");
                        } else {
                            sendEmptyMessage(70,"voiceControl 5");
                        }
                    } else {
                        sendEmptyMessage(70,"voiceControl 6");
                    }
                } else {
                    InterceptorCode(response.code(), "voiceControl");
                    Log.e(TAG, "response is not  isSuccessful");
                    sendEmptyMessage(70,"voiceControl 7");
                }
                response.close();


            }
        });
    }

    /**
     * Resets a password through update_user using the verification code. A result of "success"
     * posts 26. Any other result string is forwarded as obj in 27 with arg1 -1, and HTTP errors
     * post 27 with the status and reason. An invalid email or password returns with no message,
     * and no watchdog is armed.
     */
    @Override
    public void recovery(String uname, String pwd, String verify) {
        if (!RegexUtils.isEmail(uname)) {
            return;
        }
        if (!EspUtils.isPassword(pwd)) {
            return;
        }
        String url = baseUrl1 + "update_user";
        JSONObject object = new JSONObject();
        try {
            object.put("login", uname);
            object.put("password", pwd);
            object.put("active_code", verify);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        post(url, object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                if (e instanceof SocketTimeoutException) {
                    sendTimeoutMessage(0,"recovery 2");
                } else {
                    sendEmptyMessage(18,"recovery 3");
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {

                    if (response.isSuccessful()) {

                        if (response.body() != null) {
                            String responseBody = bodyString(response);

                            if (!StringUtils.isEmpty(responseBody)) {
                                try {
                                    JSONObject result = new JSONObject(responseBody);
                                    String payload = result.getString("result");
                                    Log.e(TAG, "result = " + payload);
                                    if ("success".equals(payload)) {
                                        sendEmptyMessage(26,"recovery 4");
                                    } else {
                                        sendNormalMessage(27, -1, payload,"recovery 5");
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    sendEmptyMessage(27,"recovery 6");
                                }

                            } else {

                                sendEmptyMessage(27,"recovery 7");
                            }
                        } else {
                            sendEmptyMessage(27,"recovery 8");
                        }
                    } else {
                        InterceptorCode(response.code(), "recovery");
                        Log.e(TAG, "response is not  isSuccessful");
                        sendNormalMessage(27, response.code(), response.message(),"recovery 9");
                        response.close();
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                    sendEmptyMessage(27,"recovery 10");
                }

            }
        });
    }

    /**
     * Cancels every queued and running call of the shared client. A cancelled asynchronous call
     * reports through onFailure with an IOException that is not a SocketTimeoutException. As a
     * result, most callbacks post 18, addDevice posts 32, download reports failure, and a blocked
     * token_refresh returns null.
     */
    @Override
    public void cancelRequests() {
        try {
            mOkHttpClient.dispatcher().cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks update_active_code to send a recovery code to uname, with the 8-second watchdog armed.
     * Success posts 24, and any other result text goes in obj of 25 with arg1 -1.
     */
    @Override
    public void getRecoverCode(String uname) {
        if (!RegexUtils.isEmail(uname)) {
            return;
        }
        JSONObject obj = new JSONObject();
        try {

            obj.put("login", uname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = baseUrl1 + "update_active_code";
        sendTimeoutMessage(8000,"getRecoverCode 1");
        post(url, obj, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                if (e instanceof SocketTimeoutException) {
                    sendTimeoutMessage(0,"getRecoverCode 2");
                } else {
                    sendEmptyMessage(18,"getRecoverCode 3");
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {

                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            String responseBody = bodyString(response);
                            if (!StringUtils.isEmpty(responseBody)) {
                                try {
                                    JSONObject result = new JSONObject(responseBody);
                                    String payload = result.getString("result");
                                    Log.e(TAG, "result = " + payload);
                                    if ("success".equals(payload)) {
                                        sendEmptyMessage(24,"getRecoverCode 4");
                                    } else {
                                        sendNormalMessage(25, -1, payload,"getRecoverCode 5");
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    sendEmptyMessage(25,"getRecoverCode 6");
                                }

                            } else {
                                sendEmptyMessage(25,"getRecoverCode 7");
                            }
                        } else {
                            sendEmptyMessage(25,"getRecoverCode 8");
                        }
                    } else {
                        Log.e(TAG, "response is not  isSuccessful");
                        InterceptorCode(response.code(), "getRecoverCode");
                        sendNormalMessage(25, response.code(), response.message(),"getRecoverCode 9");
                        response.close();
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                    sendEmptyMessage(25,"getRecoverCode 10");
                }
            }
        });
    }

    /**
     * Same request shape as getRecoverCode, sent to register_active_code, with the same 24 and 25
     * messages. A handler therefore cannot tell the two apart by message id, and this method arms
     * no watchdog.
     */
    @Override
    public void getRegisterCode(String uname) {
        if (!RegexUtils.isEmail(uname)) {
            return;
        }
        JSONObject obj = new JSONObject();
        try {

            obj.put("login", uname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = baseUrl1 + "register_active_code";

        post(url, obj, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                if (e instanceof SocketTimeoutException) {
                    sendTimeoutMessage(0,"getRegisterCode 2");
                } else {
                    sendEmptyMessage(18,"getRegisterCode 3");
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {

                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            String responseBody = bodyString(response);
                            if (!StringUtils.isEmpty(responseBody)) {
                                try {
                                    JSONObject result = new JSONObject(responseBody);
                                    String payload = result.getString("result");
                                    Log.e(TAG, "result = " + payload);
                                    if ("success".equals(payload)) {
                                        sendEmptyMessage(24,"getRegisterCode 4");
                                    } else {
                                        sendNormalMessage(25, -1, payload,"getRegisterCode 5");
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    sendEmptyMessage(25,"getRegisterCode 6");
                                }

                            } else {
                                sendEmptyMessage(25,"getRegisterCode 7");
                            }
                        } else {
                            sendEmptyMessage(25,"getRegisterCode 8");
                        }
                    } else {
                        Log.e(TAG, "response is not  isSuccessful");
                        InterceptorCode(response.code(), "getRegisterCode");
                        sendNormalMessage(25, response.code(), response.message(),"getRegisterCode 9");
                        response.close();
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                    sendEmptyMessage(25,"getRegisterCode 10");
                }
            }
        });
    }

    /**
     * Streams url to the file at saveDir through get(), reporting to listener on the OkHttp worker
     * thread, not the main thread. saveDir is opened as the output file itself, truncating any
     * existing file.
     */
    @Override
    public void download(final Context context, String url, final String saveDir, final OnDownloadListener listener) {

        get(url, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures, including cancellation, only notify the listener; no handler
                // message is posted.
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-2xx status or a missing body fails before any file is opened.
                if (!response.isSuccessful() || response.body() == null) {
                    listener.onDownloadFailed();
                    return;
                }
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;

                try {
                    is = response.body().byteStream();
                    long total = response.body().contentLength();
                    fos = new FileOutputStream(saveDir);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            // Percent of the known length, recomputed after each read of up to
                            // 2048 bytes. For example, after 2048 of 10000 bytes, 2048 / 10000 *
                            // 100 = 20.48, which is truncated to 20. With an unknown length
                            // (contentLength -1) no progress is reported.
                            int progress = (int) (sum * 1.0f / total * 100);
                            listener.onDownloading(progress);
                        }
                    }
                    fos.flush();
                    listener.onDownloadSuccess();
                } catch (Exception e) {
                    listener.onDownloadFailed();
                } finally {
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * string() loads the whole body into memory, decodes it using the Content-Type charset (UTF-8
     * by default) and closes it, so it can be called only once per response.
     */
    private String bodyString(final Response response) throws IOException {
        return response.body().string();
    }



    /**
     * Cancels the watchdog, then posts msg_id with arg1; title only labels the log line. With no
     * handler nothing is posted, and unlike sendEmptyMessage, nothing is logged.
     */
    private void sendNormalMessage(int msg_id, int arg1,String title) {

        if (handler != null) {
            removeTimeoutMessage(title);
            Message msg = new Message();
            msg.what = msg_id;
            msg.arg1 = arg1;

            handler.sendMessage(msg);
        }
    }

    /**
     * Same as the overload above, but also carries obj, such as a reason phrase, a device or a
     * result string.
     */
    private void sendNormalMessage(int msg_id, int arg1, Object obj,String title) {
        if (handler != null) {
            removeTimeoutMessage(title);
            Message msg = new Message();
            msg.what = msg_id;
            msg.arg1 = arg1;
            msg.obj = obj;
            handler.sendMessage(msg);
        }
    }

    /**
     * Cancels the watchdog and posts msg_id with no arguments; without a handler it only logs.
     */
    private void sendEmptyMessage(int msg_id,String title) {
        if (handler != null) {
            removeTimeoutMessage(title);
            handler.sendEmptyMessage(msg_id);
        } else {
            Log.e(TAG, "handler = null");
        }
    }

    /**
     * Removes every pending message 19, not only the one this request armed. With several requests
     * in flight, the first result cancels the watchdog for all of them.
     */
    private void removeTimeoutMessage(String title){
        if (handler != null) {
            Log.e(TAG,title+" removeTimeoutMessage");
            handler.removeMessages(19);
        }
    }

    /**
     * A delay of 0 posts 19 at once, which is how timeouts are reported. Each call queues another
     * 19, and a single removeTimeoutMessage clears them all.
     */
    private void sendTimeoutMessage(long timeout,String title){
        if (handler != null) {
            Log.e(TAG,title+" sendTimeoutMessage");
            handler.sendEmptyMessageDelayed(19,timeout);
        }
    }

    /**
     * Side channel for HTTP error codes, called before the caller posts its own failure message.
     * On 401 it posts 88, but only when a handler is set and the isLogin setting is true. It does
     * not cancel the watchdog; the caller's result message does that.
     */
    private void InterceptorCode(int code, String tag) {
        switch (code) {
            case 401:
                Log.e(TAG, "InterceptorCode 401");
                if (handler != null) {
                    boolean isLogin = App.getApp().getSettings0("isLogin");
                    if(isLogin){
                        handler.sendEmptyMessage(88);
                    }
                }
                break;
            // 34 is only logged, with a line of its own.
            case 34:
                Log.e(TAG, "InterceptorCode 34");
                break;
            default:
                Log.e(TAG, tag+":InterceptorCode:" + code);
                break;
        }
    }

    /**
     * Returns a constant that does not depend on cloud.url or any other state.
     */
    public String getServer_id() {
        return "01100000000000000000000000000000";
    }

    /**
     * Also a constant, independent of baseUrl.
     */
    public String getServer_host() {
        return "m2mrelay.example";
    }
}
