// Stand-in for the cloud server that okHttpImpl talks to: accounts, tokens and devices in memory, control handed to the stand-in lights.
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;
import standin.wifi.Lights;

public class CloudServer extends NanoHTTPD {
    /** How long an access token lasts (-Dcloud.token.seconds, an hour if unset). */
    private static final long TOKEN_MS = Long.getLong("cloud.token.seconds", 3600) * 1000;
    private static CloudServer running;

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> signUpCodes = new HashMap<>();
    private final Map<String, String> resetCodes = new HashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, Account> refreshTokens = new HashMap<>();
    private final Random random = new Random();

    private static class Account {
        int id;
        String login;
        String password;
        String username;
        String lastLogin = "";
        final Map<String, JsonObject> devices = new LinkedHashMap<>();
    }

    private static class Token {
        final Account account;
        final long until;

        Token(Account account, long until) {
            this.account = account;
            this.until = until;
        }
    }

    private CloudServer(int port) {
        super("127.0.0.1", port);
    }

    /** Runs on 127.0.0.1, port from the argument, else -Dcloud.port, else 8000. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("cloud.port", 8000);
        new CloudServer(port).start(SOCKET_READ_TIMEOUT, false);
        System.out.println("cloud: listening on http://127.0.0.1:" + port + "/");
    }

    /** Starts one server in this process (daemon threads); later calls return the same one. */
    public static synchronized CloudServer launch(int port) throws IOException {
        if (running == null) {
            running = new CloudServer(port);
            running.start(SOCKET_READ_TIMEOUT, true);
        }
        return running;
    }

    /** The code last printed for the address and not yet used (sign-up or reset), else null. */
    public synchronized String sentCode(String login) {
        return resetCodes.getOrDefault(login, signUpCodes.get(login));
    }

    /** Time passes: every access token expires, and with refresh the refresh tokens too. */
    public synchronized void expireTokens(boolean refresh) {
        accessTokens.clear();
        if (refresh)
            refreshTokens.clear();
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        String uri = session.getUri();
        JsonObject body = new JsonObject();
        if (session.getMethod() == Method.POST) {
            try {
                Map<String, String> files = new HashMap<>();
                session.parseBody(files);
                String text = files.get("postData");
                if (text != null && !text.isEmpty())
                    body = JsonParser.parseString(text).getAsJsonObject();
            } catch (Exception e) {
                return answer(Response.Status.BAD_REQUEST, "not a JSON body");
            }
        }
        switch (uri) {
            case "/api/2/login":
                return login(body);
            case "/api/2/token_refresh":
                return refresh(body);
            case "/api/2/register_active_code":
                return code(body, false);
            case "/api/2/update_active_code":
                return code(body, true);
            case "/api/2/update_user":
                return updateUser(body);
            case "/firmwares/version":
                return firmware(session);
        }
        if (uri.startsWith("/firmwares/"))
            return image(uri.substring("/firmwares/".length()));
        Account account = account(session);
        if (account == null)
            return answer(Response.Status.UNAUTHORIZED, "bad token");
        switch (uri) {
            case "/api/2/user_info":
                return userInfo(account);
            case "/api/2/add_device":
                return devices(account, body, true);
            case "/api/2/remove_device":
                return devices(account, body, false);
            case "/api/control":
                return control(account, session.getHeaders());
            case "/api/voice_control":
                return voice(account, session.getHeaders());
            default:
                return answer(Response.Status.NOT_FOUND, "no such path");
        }
    }

    private Response login(JsonObject body) {
        Account account = accounts.get(text(body, "login"));
        if (account == null || !account.password.equals(text(body, "password")))
            return answer(Response.Status.UNAUTHORIZED, "wrong login or password");
        account.lastLogin = Instant.now().toString();
        String refreshToken = UUID.randomUUID().toString();
        refreshTokens.put(refreshToken, account);
        JsonObject result = new JsonObject();
        result.addProperty("accessToken", accessToken(account));
        result.addProperty("refreshToken", refreshToken);
        return answer(Response.Status.OK, result);
    }

    private Response refresh(JsonObject body) {
        Account account = refreshTokens.get(text(body, "refreshToken"));
        if (account == null)
            return answer(Response.Status.UNAUTHORIZED, "bad refresh token");
        JsonObject result = new JsonObject();
        result.addProperty("accessToken", accessToken(account));
        return answer(Response.Status.OK, result);
    }

    private String accessToken(Account account) {
        String token = UUID.randomUUID().toString();
        accessTokens.put(token, new Token(account, System.currentTimeMillis() + TOKEN_MS));
        return token;
    }

    private Account account(IHTTPSession session) {
        String authorization = session.getHeaders().get("authorization");
        Token token = authorization == null || !authorization.startsWith("Bearer ") ? null
                : accessTokens.get(authorization.substring(7));
        return token == null || token.until < System.currentTimeMillis() ? null : token.account;
    }

    /** No mail goes out: the code is printed here. */
    private Response code(JsonObject body, boolean reset) {
        String login = text(body, "login");
        if (reset != accounts.containsKey(login))
            return answer(Response.Status.NOT_ACCEPTABLE, reset ? "no such account" : "the account exists");
        String code = String.format("%04d", random.nextInt(10000));
        (reset ? resetCodes : signUpCodes).put(login, code);
        System.out.println("cloud: " + (reset ? "password reset" : "sign-up") + " code for " + login + ": " + code);
        return answer(Response.Status.OK, "success");
    }

    private Response updateUser(JsonObject body) {
        String login = text(body, "login");
        String code = text(body, "active_code");
        if (code.equals(signUpCodes.get(login)) && !accounts.containsKey(login)) {
            Account account = new Account();
            account.id = accounts.size() + 1;
            account.login = login;
            account.username = text(body, "username");
            accounts.put(login, account);
        } else if (!code.equals(resetCodes.get(login)) || !accounts.containsKey(login)) {
            return answer(Response.Status.UNAUTHORIZED, "wrong active code");
        }
        accounts.get(login).password = text(body, "password");
        signUpCodes.remove(login);
        resetCodes.remove(login);
        return answer(Response.Status.OK, "success");
    }

    private Response userInfo(Account account) {
        JsonObject devices = new JsonObject();
        for (Map.Entry<String, JsonObject> device : account.devices.entrySet()) {
            JsonObject shown = device.getValue().deepCopy();
            shown.addProperty("online", Lights.exists(device.getKey()));
            devices.add(device.getKey(), shown);
        }
        JsonObject data = new JsonObject();
        data.addProperty("username", account.username);
        data.add("show_device", devices);
        JsonObject result = new JsonObject();
        result.addProperty("introReviewed", false);
        result.addProperty("allDeviceTypesAvailable", true);
        result.addProperty("id", account.id);
        result.addProperty("role", 0);
        result.addProperty("status", 1);
        result.addProperty("login", account.login);
        result.addProperty("lastLogin", account.lastLogin);
        result.add("data", data);
        return answer(Response.Status.OK, result);
    }

    /** add_device and remove_device: {"show_device":{id:{fname,uname,token,net_key}}}; the result lists the ids done. */
    private Response devices(Account account, JsonObject body, boolean add) {
        JsonElement list = body.get("show_device");
        if (list == null || !list.isJsonObject())
            return answer(Response.Status.BAD_REQUEST, "no show_device");
        JsonArray done = new JsonArray();
        for (Map.Entry<String, JsonElement> device : list.getAsJsonObject().entrySet()) {
            if (add && device.getValue().isJsonObject())
                account.devices.put(device.getKey(), device.getValue().getAsJsonObject());
            if (add || account.devices.remove(device.getKey()) != null)
                done.add(device.getKey());
        }
        return answer(Response.Status.OK, done);
    }

    /** The Base64 command goes to the light as on the LAN; its answer comes back as {"data": Base64}. */
    private Response control(Account account, Map<String, String> headers) {
        String id = headers.get("device_id");
        if (id == null || !account.devices.containsKey(id) || !Lights.exists(id))
            return answer(Response.Status.NOT_FOUND, "no such device");
        byte[] frame;
        try {
            frame = Base64.getDecoder().decode(headers.getOrDefault("command", ""));
        } catch (IllegalArgumentException e) {
            return answer(Response.Status.BAD_REQUEST, "command is not Base64");
        }
        byte[] reply = Lights.send(id, frame);
        if (reply == null)
            return answer(Response.Status.REQUEST_TIMEOUT, "the device does not answer");
        JsonObject data = new JsonObject();
        data.addProperty("data", Base64.getEncoder().encodeToString(reply));
        return json(Response.Status.OK, data);
    }

    /** A colour word for the account's devices of that name: each shows it in its current mode. */
    private Response voice(Account account, Map<String, String> headers) {
        Map<String, Integer> words = Map.of("red", 0xFF0000, "green", 0x00FF00, "blue", 0x0000FF);
        Integer color = words.get(headers.getOrDefault("command", ""));
        if (color == null)
            return answer(Response.Status.BAD_REQUEST, "unknown command");
        String uname = headers.getOrDefault("uname", "");
        boolean named = false;
        boolean answered = false;
        for (Map.Entry<String, JsonObject> device : account.devices.entrySet()) {
            JsonElement name = device.getValue().get("uname");
            if (name == null || !uname.equals(name.getAsString()))
                continue;
            named = true;
            byte[] status = Lights.send(device.getKey(), Lights.statusFrame());
            if (status == null || status.length < 10)
                continue;
            int mode = (status[8] & 0xFF) == 0xF0 ? status[9] & 0xFF : status[8] & 0xFF;
            byte[] set = {(byte) mode, 1, (byte) (color >> 16), (byte) (color >> 8), (byte) (int) color};
            answered |= Lights.send(device.getKey(), Lights.treeFrame(18, set)) != null;
        }
        if (!named)
            return answer(Response.Status.NOT_FOUND, "no device of that name");
        return answered ? answer(Response.Status.OK, "success") : answer(Response.Status.REQUEST_TIMEOUT, "the device does not answer");
    }

    /** The newest firmware for the product's type (firmware.TYPE in the lights file) and where to fetch it. */
    private Response firmware(IHTTPSession session) {
        List<String> ids = session.getParameters().get("product_id");
        String id = ids == null || ids.isEmpty() ? "" : ids.get(0);
        String version = Lights.firmware(id);
        if (version == null)
            return answer(Response.Status.NOT_FOUND, "no firmware for this product");
        JsonObject result = new JsonObject();
        result.addProperty("version", version);
        result.addProperty("url", "http://" + session.getHeaders().get("host") + "/firmwares/" + id + "_" + version + ".bin");
        return answer(Response.Status.OK, result);
    }

    /** The firmware file ID_VERSION.bin: a placeholder image that names its product and version. */
    private Response image(String name) {
        int split = name.lastIndexOf('_');
        if (split < 0 || !name.endsWith(".bin")
                || !name.substring(split + 1, name.length() - 4).equals(Lights.firmware(name.substring(0, split))))
            return answer(Response.Status.NOT_FOUND, "no such firmware");
        byte[] image = ("firmware " + name).getBytes(StandardCharsets.US_ASCII);
        return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new ByteArrayInputStream(image), image.length);
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static Response answer(Response.Status status, String result) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        return json(status, o);
    }

    private static Response answer(Response.Status status, JsonElement result) {
        JsonObject o = new JsonObject();
        o.add("result", result);
        return json(status, o);
    }

    private static Response json(Response.Status status, JsonObject o) {
        return newFixedLengthResponse(status, "application/json", o.toString());
    }
}
