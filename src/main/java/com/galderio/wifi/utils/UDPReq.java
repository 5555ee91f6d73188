/*
 * Keeps one shared instance that holds the current device list and a UDPClient, and turns device
 * commands into byte payloads. startUDP must run first: it clears the device list, starts the
 * UDPClient on a new thread pool and initialises m2mInterface; until then getNet returns 0 and
 * sendCmd only logs an error. Each command stamps the current net id and an index whose low byte
 * is the command code and whose next byte often carries a device or screen number. Based on the
 * device's WiFiStatus, a payload is either wrapped in transferSession JSON and sent by sendCmd, or
 * Base64-encoded and passed to okHttpImpl.commonControl.
 */
package com.galderio.wifi.utils;

import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.galderio.App;
import com.galderio.m2mInterface;
import com.galderio.utils.Constant;
import com.galderio.wifi.data.WiFiStatus;
import com.galderio.wifi.data.createNet;
import com.galderio.wifi.data.createSession;
import com.galderio.wifi.data.destorySession;
import com.galderio.wifi.data.deviceInfo;
import com.galderio.wifi.data.radioStart;
import com.galderio.wifi.data.radioStop;
import com.galderio.wifi.data.transferSession;
import com.galderio.wifi.okhttp.okHttpImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 *  Objects of this class manager UDP session with device
 */
public class UDPReq {
    private final static String TAG = UDPReq.class.getSimpleName();

    /**
     * Created lazily by getInstance; the command methods send through this field rather than
     * through this, so they rely on getInstance having created it.
     */
    private static UDPReq udpReq = null;
    /**
     * Stays null until startUDP; getNet, setNet, setHandler and sendCmd each check for null before
     * using it.
     */
    private UDPClient client = null;
    /**
     * Element 0 is the current device for getSession, getDevice_id, getDeviceType,
     * getLightsNumber, getDevice_name and setSession.
     */
    private List<deviceInfo> devices;
    private final m2mInterface iM2mInterface = new m2mInterface();
    /**
     * Remote path used for ONLINE_EXT devices; it gets the same Handler as the UDP client.
     */
    private final okHttpImpl udp = okHttpImpl.getInstance();

    public okHttpImpl getUdp() {
        return udp;
    }

    private UDPReq() {
    }

    /**
     * After the first call, every call returns the same object.
     */
    public static UDPReq getInstance() {
        if (udpReq == null)
            udpReq = new UDPReq();
        return udpReq;
    }

    /**
     * Called only from startUDP, so starting a new client drops any device list set before.
     */
    private void init() {
        devices = null;
    }

    /**
     * Returns 0 while no client exists, so commands built before startUDP carry net 0.
     */
    public long getNet() {
        if (client != null)
            return client.getNet();
        else
            return 0;
    }

    /**
     * Returns 0 when the list is null or empty.
     */
    public long getSession() {
        if (devices != null && devices.size() > 0) {
            return devices.get(0).getSession();
        }
        return 0;
    }

    /**
     * Keeps the caller's list object itself, so later changes the caller makes to that list are
     * seen here.
     */
    public void setDeviceInfo(List<deviceInfo> devices) {
        Log.d(TAG, "setDeviceInfo");
        this.devices = devices;
    }

    public List<deviceInfo> getDeviceInfo() {
        return devices;
    }

    /**
     * Replaces any earlier list with a new list holding only this device.
     */
    public void setDeviceInfo(deviceInfo deviceInfo) {
        Log.d(TAG, "setDeviceInfo");
        devices = new ArrayList<>();
        devices.add(deviceInfo);
    }

    public com.galderio.wifi.data.deviceInfo getmDeviceInfo() {
        if (devices != null && devices.size() > 0)
            return devices.get(0);
        return null;
    }

    /**
     * A negative or out-of-range index gives null instead of throwing.
     */
    public com.galderio.wifi.data.deviceInfo getmDeviceInfo(int index) {
        if (devices == null)
            return null;
        if (index >= 0 && index < devices.size())
            return devices.get(index);
        return null;
    }

    public String getDevice_id() {
        if (devices != null && devices.size() > 0)
            return devices.get(0).getDeviceSTId();
        return null;
    }

    public int getDeviceType() {
        if (devices != null && devices.size() > 0)
            return devices.get(0).getDeviceType();
        return 0;
    }

    public int getLightsNumber() {
        if (devices != null && devices.size() > 0)
            return devices.get(0).getLightsNumber();
        return 0;
    }

    public String getDevice_name() {
        if (devices != null && devices.size() > 0)
            return devices.get(0).getFname();
        return null;
    }

    public UDPClient getClient() {
        return client;
    }

    /**
     * Does nothing while a live client exists, so a new Handler passed here is then ignored; use
     * setHandler in that case. The thread pool is local and runs the client as its task; the
     * jsm2m_init result is only logged.
     */
    public void startUDP(Handler mHandler) {
        if (client == null || !client.isUdpLife()) {
            init();
            ExecutorService mThreadPool = Executors.newCachedThreadPool();
            client = new UDPClient(mHandler);
            if (udp != null)
                udp.setHandler(mHandler);
            mThreadPool.execute(client);

            int ret = iM2mInterface.jsm2m_init(9599, 1, 0, 0, 0, "");

            Log.d(TAG, "startUDP jsm2m_init return = " + ret);
        }
    }

    public void setHandler(Handler mHandler) {
        if (client != null)
            client.setHandler(mHandler);
        if (udp != null)
            udp.setHandler(mHandler);
    }

    /**
     * Each call starts its own thread so the send stays off the caller's thread; two quick calls
     * are not guaranteed to send in call order. The client is read inside the thread, so if it is
     * null by then the command is only logged.
     */
    private void sendCmd(String bnets_udp) {
        new Thread(() -> {
            if (client != null)
                client.send(bnets_udp);
            else
                Log.e("sendCmd", "client  = null");
        }).start();
    }

    /**
     * No-op until startUDP has created a client.
     */
    public void setNet(long net) {
        if (client != null)
            client.setNet(net);
    }

    /**
     * No-op when no device is set.
     */
    public void setSession(long session) {
        if (devices != null && devices.size() > 0)
            devices.get(0).setSession(session);
    }

    // 0x27
    public void createNet(createNet createNet) {
        createNet.setNet(getNet());
        createNet.setIndex(0x27);
        udpReq.sendCmd(createNet.toJson());
    }

    // 0x29
    public void radioStart(radioStart radioStart) {
        radioStart.setNet(getNet());
        radioStart.setIndex(0x29);
        udpReq.sendCmd(radioStart.toJson());
    }

    // 0x2A
    public void radioStop(radioStop radioStop) {
        radioStop.setNet(getNet());
        radioStop.setIndex(0x2A);
        udpReq.sendCmd(radioStop.toJson());
    }

    public void createSession(createSession createSession, int index) {
        createSession.setNet(getNet());
        // Only the low 8 bits of index are used: index 3 gives 0x2B + 0x300 = 0x32B, and index 259
        // gives the same value.
        createSession.setIndex(0x2B + ((index & 0xFF) << 8));
        udpReq.sendCmd(createSession.toJson());
    }

    public void destorySession(destorySession destorySession, int index, com.galderio.wifi.data.deviceInfo deviceInfo) {
        destorySession.setNet(getNet());
        // The session id comes from the given device, not from the first entry of the list.
        destorySession.setSession(deviceInfo.getSession());
        destorySession.setIndex(0x2C + ((index & 0xFF) << 8));
        udpReq.sendCmd(destorySession.toJson());
    }

    // 0x48
    public void configSTARouter(String ssid, String password, com.galderio.wifi.data.deviceInfo deviceInfo) {
        // An empty or null SSID or a null password returns without sending; an empty password is
        // allowed.
        if (ssid == null || ssid.length() == 0)
            return;
        if (password == null)
            return;
        // Layout: a 6-byte header whose bytes 4–5 hold the length after the header in
        // little-endian order, then the SSID and password byte lengths in little-endian, then both
        // strings. For SSID "home" and password "secret12" the array is 22 bytes, bytes 4–5 are
        // 16,0, bytes 6–7 are 4,0 and bytes 8–9 are 8,0.
        byte[] payload = new byte[10 + ssid.getBytes().length + password.getBytes().length];
        payload[0] = 2; //路由器设置
        payload[1] = 3; //指令
        payload[2] = 0;
        payload[3] = 0;
        payload[4] = (byte) ((payload.length - 6) & 0x00FF);
        payload[5] = (byte) (((payload.length - 6) >> 8) & 0x00FF);

        // Lengths are byte counts from getBytes, not character counts, so a non-ASCII SSID counts
        // more bytes than characters.
        payload[6] = (byte) (ssid.getBytes().length & 0x00FF);
        payload[7] = (byte) ((ssid.getBytes().length >> 8) & 0x00FF);
        payload[8] = (byte) (password.getBytes().length & 0x00FF);
        payload[9] = (byte) ((password.getBytes().length >> 8) & 0x00FF);
        System.arraycopy(ssid.getBytes(), 0, payload, 10, ssid.getBytes().length);
        System.arraycopy(password.getBytes(), 0, payload, 10 + ssid.getBytes().length, password.getBytes().length);

        Log.d(TAG, "configSTARouter: device status = " + deviceInfo.getStatus());

        // Only ONLINE_LAN and ONLINE_EXT send anything; any other status returns silently.
        if (WiFiStatus.ONLINE_LAN == deviceInfo.getStatus()) {
            transferSession transferSession = new transferSession();
            transferSession.setPayload(payload);
            transferSession.setNet(getNet());
            transferSession.setSession(deviceInfo.getSession());
            transferSession.setIndex(0x48);
            udpReq.sendCmd(transferSession.toJson());
        }
        if (WiFiStatus.ONLINE_EXT == deviceInfo.getStatus()) {
            // The remote path sends the same raw payload, Base64-encoded without line breaks, with
            // 0x48 as its index.
            udp.commonControl(deviceInfo.getDeviceSTId(), App.getApp().getCurrentKeyCode(), Base64.encodeToString(payload, Base64.NO_WRAP), 0x48);
        }
    }

    /**
     * Sends only the 6-byte header with a zero length field; the index carries the device number
     * in its second byte on both paths.
     */
    public void getFirmwareVersion(int index, com.galderio.wifi.data.deviceInfo deviceInfo) {
        byte[] payload = new byte[6];
        payload[0] = 2; //路由器设置
        payload[1] = 1; //指令
        payload[2] = 0;
        payload[3] = 0;
        payload[4] = 0;
        payload[5] = 0;

        Log.d(TAG, "getFirmwareVersion: device status = " + deviceInfo.getStatus());

        if (WiFiStatus.ONLINE_LAN == deviceInfo.getStatus()) {
            transferSession transferSession = new transferSession();
            transferSession.setPayload(payload);
            transferSession.setNet(getNet());
            transferSession.setSession(deviceInfo.getSession());
            transferSession.setIndex(0x2E + ((index & 0xFF) << 8));
            udpReq.sendCmd(transferSession.toJson());
        }
        if (WiFiStatus.ONLINE_EXT == deviceInfo.getStatus()) {
            udp.commonControl(deviceInfo.getDeviceSTId(), App.getApp().getCurrentKeyCode(), Base64.encodeToString(payload, Base64.NO_WRAP), 0x2E + ((index & 0xFF) << 8));
        }
    }

    /**
     * url must not be null. Bytes 4–5 hold the URL byte length in little-endian: a 20-byte URL
     * gives a 26-byte payload with bytes 4–5 set to 20,0.
     */
    public void updateFirmware(String url, com.galderio.wifi.data.deviceInfo deviceInfo) {
        byte[] add = url.getBytes();
        byte[] payload = new byte[6 + add.length];
        payload[0] = 2; //固件升级
        payload[1] = 5; //指令
        payload[2] = 0;
        payload[3] = 0;
        payload[4] = (byte) (add.length & 0x00FF);
        payload[5] = (byte) ((add.length >> 8) & 0x00FF);
        System.arraycopy(add, 0, payload, 6, add.length);

        Log.d(TAG, "updateFirmware: device status = " + deviceInfo.getStatus());

        if (WiFiStatus.ONLINE_LAN == deviceInfo.getStatus()) {
            transferSession transferSession = new transferSession();
            transferSession.setPayload(payload);
            transferSession.setNet(getNet());
            transferSession.setSession(deviceInfo.getSession());
            transferSession.setIndex(0x30);
            udpReq.sendCmd(transferSession.toJson());
        }
        if (WiFiStatus.ONLINE_EXT == deviceInfo.getStatus()) {
            udp.commonControl(deviceInfo.getDeviceSTId(), App.getApp().getCurrentKeyCode(), Base64.encodeToString(payload, Base64.NO_WRAP), 0x30);
        }
    }

    /**
     * Shared path for the tree commands. The product ID from the device id selects how
     * TreeCommands.wifiTreeCmd frames cmd and bytes. Returns 0 once the send is started (not
     * confirmed), -5 when the LAN payload is too long, and -1 for any status other than ONLINE_LAN
     * or ONLINE_EXT.
     */
    int tree_control(int cmd, byte[] bytes, long index, com.galderio.wifi.data.deviceInfo deviceInfo) {
        int productID = Constant.getProductID(deviceInfo.getDeviceSTId());
        Log.d(TAG, "tree_control:cmd = " + cmd + ", device status = " + deviceInfo.getStatus() + ", product_id = " + productID);
        if (WiFiStatus.ONLINE_LAN == deviceInfo.getStatus()) {
            transferSession transferSession = new transferSession();
            transferSession.setPayload(TreeCommands.wifiTreeCmd(productID, cmd, bytes));
            transferSession.setNet(getNet());
            transferSession.setSession(deviceInfo.getSession());
            transferSession.setIndex(index);
            int length = transferSession.getPayload().length();
            Log.d(TAG, "tree_control:payloadLength length  = " + length);
            // The size limit applies only to the LAN path; a payload of 1000 or more is dropped
            // and nothing is sent.
            if (length < 1000) {
                udpReq.sendCmd(transferSession.toJson());
            } else {
                return -5;
            }
        } else if (WiFiStatus.ONLINE_EXT == deviceInfo.getStatus()) {
            // The remote path has no size check and builds the tree payload again for Base64
            // encoding.
            udp.commonControl(deviceInfo.getDeviceSTId(), App.getApp().getCurrentKeyCode(), Base64.encodeToString(TreeCommands.wifiTreeCmd(productID, cmd, bytes), Base64.NO_WRAP), index);
        } else {
            return -1;
        }
        return 0;
    }

    // 查询所有状态
    public int treeQueryAllStatus(int product_id, int screen, int lamp_mode, deviceInfo deviceInfo) {
        // Each argument is cast to one byte, so values above 255 keep only their low 8 bits.
        return tree_control(TreeCommands.TREE_COMMAND_GET_STATUS, new byte[]{(byte) product_id, (byte) screen, (byte) lamp_mode}, 0x35, deviceInfo);
    }

    // 查询模式状态
    public int treeQueryModeStatus(int screen, deviceInfo deviceInfo) {
        // The screen number also goes into the index, so screen 1 gives 0x136.
        return tree_control(TreeCommands.TREE_COMMAND_GET_MODE_STATUS, new byte[]{(byte) screen}, 0x36 + ((screen & 0xFF) << 8), deviceInfo);
    }

    // 设置开关
    public int treeSetSwitch(int screen, deviceInfo deviceInfo) {
        return tree_control(TreeCommands.TREE_COMMAND_SET_SWITCH, new byte[]{(byte) screen}, 0x37, deviceInfo);
    }

    // 设置模式
    public int treeSetMode(int screen, int mode, int speed, int brightness, int index, boolean isShowDetail) {
        // index must be a valid position in the device list, since the result is used without a
        // null check. The current mode is recorded before sending, even if tree_control later
        // returns an error.
        deviceInfo deviceInfo = udpReq.getmDeviceInfo(index);
        deviceInfo.setCurrentMode(screen);
        long send_index;
        // With detail the device index goes in the second byte, for example index 2 gives 0x238;
        // without detail the second byte is always 0xFF.
        if (isShowDetail)
            send_index = 0x38 + ((index & 0xFF) << 8);
        else
            send_index = 0xFF38;
        return tree_control(TreeCommands.TREE_COMMAND_SET_MODE, new byte[]{(byte) screen, (byte) mode, (byte) speed, (byte) brightness}, send_index, deviceInfo);
    }

    //设置颜色
    public int treeSetColor(int screen, int color_mode, List<Integer> list, deviceInfo deviceInfo) {
        // Returns -3 when color_mode differs from the number of colors, and -2 when color_mode is
        // not positive or the list is null or empty. In those cases nothing is sent.
        if (color_mode > 0 && list != null && list.size() > 0) {
            if (color_mode != list.size()) {
                Log.e("traceSync", "treeSetColor -2");
                return -3;
            }
            int color_index = 2;
            byte[] payload = new byte[2 + list.size() * 3];
            payload[0] = (byte) screen;
            payload[1] = (byte) color_mode;

            // Each color is packed as bits 16–23, 8–15 and 0–7, and its top byte is dropped:
            // 0xFF8800 becomes FF,88,00.
            for (Integer i : list) {
                payload[color_index++] = (byte) ((i >> 16) & 0xFF);
                payload[color_index++] = (byte) ((i >> 8) & 0xFF);
                payload[color_index++] = (byte) ((i) & 0xFF);
            }

            return tree_control(TreeCommands.TREE_COMMAND_SET_COLOR, payload, 0x39, deviceInfo);
        } else {
            Log.e("traceSync", "treeSetColor -1");
        }
        return -2;
    }

    // 设置某个模式的颜色
    public int treeSetModeColor(int screen, int mode, int speed, int brightness, int color_mode, List<Integer> list, deviceInfo deviceInfo) {
        // list must not be null; a count mismatch returns -2 before anything is built.
        if (color_mode != list.size()) {
            Log.e("traceSync", "treeSetModeColor -2");
            return -2;
        }
        Log.d("traceSync", "treeSetModeColor colors.size() = " + list.size());
        int color_index = 5;
        // Five header bytes plus three per color, so two colors give an 11-byte payload.
        byte[] payload = new byte[5 + list.size() * 3];
        payload[0] = (byte) screen;
        payload[1] = (byte) mode;
        payload[2] = (byte) speed;
        payload[3] = (byte) brightness;
        payload[4] = (byte) color_mode;

        for (Integer i : list) {
            payload[color_index++] = (byte) ((i >> 16) & 0xFF);
            payload[color_index++] = (byte) ((i >> 8) & 0xFF);
            payload[color_index++] = (byte) ((i) & 0xFF);
        }

        // The mode is recorded only after the count check passes, but before the send result is
        // known.
        deviceInfo.setCurrentMode(screen);
        return tree_control(TreeCommands.TREE_COMMAND_SET_MODE_COLOR, payload, 0x3A, deviceInfo);
    }

    // 设置自定义模式的Style
    public int treeSendLayoutAfterPhote(int screen, int mode, int[] style, deviceInfo deviceInfo) {
        // Returns -1 when the device IP is not on the same LAN, before the style is checked; a
        // null or empty style then returns -2.
        if (WifiSupport.isInNotSameLAN(deviceInfo.getIp()))
            return -1;

        if (style == null || style.length == 0)
            return -2;
        byte[] tmp = new byte[2 + style.length];
        tmp[0] = (byte) screen;
        tmp[1] = (byte) mode;

        int index = 2;
        for (int i : style) {
            // Each style value is cut to its low byte.
            tmp[index++] = (byte) (i & 0xFF);
        }
        return tree_control(TreeCommands.TREE_COMMAND_SEND_LAYOUT, tmp, 0x3B + ((screen & 0xFF) << 8), deviceInfo);
    }

    // 设置静态自定义模式的颜色
    public int treeSetStaticCustomMode(int screen, int color_mode, int led_number, int[] colors, deviceInfo deviceInfo) {
        byte[] tmp;
        // Empty or null colors send only screen and color mode, and skip the same-LAN check.
        if (colors == null || colors.length == 0) {
            tmp = new byte[2];
            tmp[0] = (byte) screen;
            tmp[1] = (byte) color_mode;
        } else {
            if (WifiSupport.isInNotSameLAN(deviceInfo.getIp()))
                return -1;

            // Header of screen, color mode and a one-byte LED count, then three bytes per color;
            // the LED count is not checked against colors.length.
            tmp = new byte[3 + colors.length * 3];
            tmp[0] = (byte) screen;
            tmp[1] = (byte) color_mode;
            tmp[2] = (byte) led_number;
            int led_index = 3;
            for (int i : colors) {
                tmp[led_index++] = (byte) (((i) >> 16) & 0xFF);
                tmp[led_index++] = (byte) (((i) >> 8) & 0xFF);
                tmp[led_index++] = (byte) (((i)) & 0xFF);
            }
        }
        return tree_control(TreeCommands.TREE_COMMAND_CUSTOM_MODE_STATIC, tmp, 0x3C + ((screen & 0xFF) << 8), deviceInfo);
    }

    // 设置动态自定义模式的颜色
    public int treeSetDynamicCustomMode(int screen, int mode, int speed, int[] colors, deviceInfo deviceInfo) {
        byte[] tmp;
        // Same layout as the static variant, with speed in byte 2; the same-LAN check runs only
        // when colors are given.
        if (colors == null || colors.length == 0) {
            tmp = new byte[2];
            tmp[0] = (byte) screen;
            tmp[1] = (byte) mode;
        } else {
            if (WifiSupport.isInNotSameLAN(deviceInfo.getIp()))
                return -1;
            Log.e("LightControl", "setLoopColor colors.length = " + colors.length);

            tmp = new byte[3 + colors.length * 3];
            tmp[0] = (byte) screen;
            tmp[1] = (byte) mode;
            tmp[2] = (byte) speed;
            int led_index = 3;
            for (int i : colors) {
                tmp[led_index++] = (byte) (((i) >> 16) & 0xFF);
                tmp[led_index++] = (byte) (((i) >> 8) & 0xFF);
                tmp[led_index++] = (byte) (((i)) & 0xFF);
            }
        }
        return tree_control(TreeCommands.TREE_COMMAND_CUSTOM_MODE_DYNAMIC, tmp, 0x3D + ((screen & 0xFF) << 8), deviceInfo);
    }

    //点光源像素设置
    public int setAllLights(int color, deviceInfo deviceInfo) {
        // Bytes 2–3 hold the last light index, lightsNumber − 1, big-endian, unlike the
        // little-endian lengths above: 300 lights gives 299 = 0x012B, so 0x01,0x2B. A lights
        // number of 0 gives 0xFF,0xFF.
        byte[] payload = new byte[7];

        payload[0] = 0;
        payload[1] = 0;
        payload[2] = (byte) (((deviceInfo.getLightsNumber() - 1) >> 8) & 0xFF);
        payload[3] = (byte) (((deviceInfo.getLightsNumber() - 1)) & 0xFF);
        payload[4] = (byte) (((color) >> 16) & 0xFF);
        payload[5] = (byte) (((color) >> 8) & 0xFF);
        payload[6] = (byte) (((color)) & 0xFF);

        Log.d("LightCollectActivity", "setAllLightsWhite start = 0, number = "
                + deviceInfo.getLightsNumber());
        return tree_control(TreeCommands.TREE_COMMAND_CONTROL_SECTION, payload, 0x3E, deviceInfo);
    }

    // 设置定时开灯的时长
    public int treeSetTimerDuration(int screen, int time, deviceInfo deviceInfo) {
        // screen and time are each sent as one byte.
        return tree_control(TreeCommands.TREE_COMMAND_SET_TIMER_DURATION, new byte[]{(byte) screen, (byte) time}, 0x3F, deviceInfo);
    }

    // 设置定时开关模式的时间段
    public int treeSetTimerPeriod(int type, int screen, int start_hour, int start_minute, int end_hour, int end_minute, deviceInfo deviceInfo) {
        Log.d("Timer", "group = "
                + screen + ",start_hour = " + start_hour + ",start_minute = " + start_minute + ", end_hour = "
                + end_hour + ",end_minute = " + end_minute);
        // The screen number goes in the second byte, so screen 2 gives 0x240.
        long index = 0x40 + ((screen & 0xFF) << 8);
        Log.d("Timer", "index = " + index);
        return tree_control(TreeCommands.TREE_COMMAND_SET_TIMER_PERIOD, new byte[]{(byte) type, (byte) screen, (byte) start_hour, (byte) start_minute, (byte) end_hour, (byte) end_minute}, index, deviceInfo);
    }

    // 设置音乐模式的开关
    public int treeSetMusicSwitch(int screen, deviceInfo deviceInfo) {
        // Sends only the screen byte with fixed index 0x41.
        return tree_control(TreeCommands.TREE_COMMAND_SET_MUSIC_SWITCH, new byte[]{(byte) screen}, 0x41, deviceInfo);
    }
}
