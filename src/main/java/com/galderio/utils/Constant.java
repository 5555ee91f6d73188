/*
 * Shared constants for the app: distinct integer message codes, broadcast action strings, command,
 * layout and request codes, firmware version thresholds, server keys, input patterns, ports and
 * text sizes. Alongside them are static helpers that turn a device model string into a product
 * name, a host-name prefix or a product category. Other helpers test Wi-Fi SSIDs and firmware
 * family strings, deep-copy lists through serialization, and build a RecyclerView divider.
 * getProductID relies on getStandardDeviceName. The WIFI_ prefix constants feed both
 * getStandardDeviceHostNameStart and isDeviuceInAPMode. Every field is final, so the class holds
 * no mutable state.
 */
package com.galderio.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.galderio.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Constant {

    /**
     * 请求版本信息
     */
    public static final int MSG_REQUEST_VERSION = 89;

    /**
     * 请求版本信息成功
     */
    public static final int MSG_REQUEST_VERSION_SUCCESS = 90;

    /**
     * 请求版本信息失败
     */
    public static final int MSG_REQUEST_VERSION_FAILED = 91;

    /**
     * 新版 - 一层分组
     */
    public static final int MSG_FOLDER_ALL = 92;

    /**
     * 新版 - 展开组内所有设备
     */
    public static final int MSG_EXPAND_GROUP = 93;

    /**
     * 新版 - 置顶分组内所有设备
     */
    public static final int MSG_TOP_GROUP = 94;

    /**
     * 新版 - 局域网掉线
     */
    public static final int MSG_NET_LOST = 95;

    /**
     * 新版 - 局域网上线
     */
    public static final int MSG_NET_GET = 96;

    /**
     * 下载文件
     */
    public static final int MSG_DOWNLOAD_FILE = 97;

    /**
     * 下载固件
     */
    public static final int MSG_DOWNLOAD_FIRMWARE = 98;

    /**
     * 下载结束
     */
    public static final int MSG_UPDATE_FINISH = 99;

    /**
     * 更新下载进度
     */
    public static final int MSG_UPDATE_PERCENT = 100;

    /**
     * 下载失败
     */
    public static final int MSG_UPDATE_FAILED = 101;

    /**
     * 整组设置静态层模式
     */
    public static final int MSG_CUSTOM_MODE_STATIC = 60;


    /**
     * 整组设置动态层模式
     */
    public static final int MSG_CUSTOM_MODE_DYNAMIC = 61;

    /**
     * 整组多段段控
     */
    public static final int MSG_CONTROL_SECTION = 62;

    /**
     * Every MSG_ code in this class is a distinct int from 16 to 101, with none taking 41 or 42.
     * Any of them can therefore share one switch without two constants colliding.
     */
    public static final int MSG_SET_TIMER_DURATION = 63;

    public static final int MSG_SET_TIMER_PERIOD = 64;

    /**
     * 音乐开关
     */
    public static final int MSG_SET_MUSIC_SWITCH = 65;

    /**
     * 开始扫描
     */
    public static final int MSG_START_SCAN = 66;

    /**
     * 停止扫描
     */
    public static final int MSG_STOP_SCAN = 67;

    /**
     * 刷新配置
     */
    public static final int MSG_FRESH_CONFIG = 68;

    /**
     * 语音成功
     */
    public static final int MSG_VOICE_SUCCESS = 69;

    /**
     * 语音失败
     */
    public static final int MSG_VOICE_FAILED = 70;

    /**
     * 语音控制
     */
    public static final int MSG_VOICE_CONTROL = 71;

    /**
     * 消息 - 配置路由器
     */
    public static final int MSG_CONFIG_ROUTER = 72;

    /**
     * 消息 - 刷新设备
     */
    public static final int MSG_FRESH_DEVICE = 73;

    /**
     * 消息 - 修改自定义模式
     */
    public static final int MSG_CUSTOM_CHANGED = 74;

    /**
     * 消息 - 增加自定义模式
     */
    public static final int MSG_CUSTOM_ADDED = 75;

    /**
     * 消息 - 增加热点
     */
    public static final int MSG_WIFI_ADDED = 76;

    /**
     * 消息 - 删除热点
     */
    public static final int MSG_WIFI_REMOVED = 77;


    /**
     * 消息 - 蓝牙断开
     */
    public static final int MSG_CLOSED_BLE = 78;


    /**
     * 消息 - 通道准备好
     */
    public static final int MSG_CHANNEL_READY = 79;

    /**
     * 消息 - 通道未准备好
     */
    public static final int MSG_CHANNEL_NOT_READY = 80;

    /**
     * 消息 - 绑定Mesh
     */
    public static final int MSG_BIND_MESH = 81;

    /**
     * 消息 - 请求定位
     */
    public static final int MSG_REQUEST_LOCATION = 82;

    /**
     * 消息 - 回收轮询中
     */
    public static final int MSG_RECYCLE_DETECT = 83;

    /**
     * 消息 - 发送长度
     */
    public static final int MSG_SEND_LENGTH = 84;

    /**
     * 消息 - 测试房型
     */
    public static final int MSG_TEST_HOUSE = 85;

    /**
     * 消息 - 保存房型
     */
    public static final int MSG_SAVE_HOUSE = 86;

    /**
     * 隐藏进度
     */
    public static final int MSG_HIDE_PROGRESS = 87;

    /**
     * 重新登录
     */
    public static final int MSG_RE_LOGIN = 88;

    /**
     * 发送布局信息
     */
    public static final int MSG_SEND_LAYOUT = 59;

    /**
     * 设置模式颜色
     */
    public static final int MSG_SET_MODE_COLOR = 58;

    /**
     * 设置颜色
     */
    public static final int MSG_SET_COLOR = 57;

    /**
     * 设置模式
     */
    public static final int MSG_SET_MODE = 56;

    /**
     * 上电/断电, MSG号
     */
    public static final int MSG_SET_SWITCH = 55;

    /**
     * 当前模式状态, MSG号
     */
    public static final int MSG_GET_MODE_STATUS = 54;

    /**
     * 当前状态,MSG号
     */
    public static final int MSG_GET_STATUS = 53;

    /**
     * 获取用户信息失败
     */
    public static final int MSG_GET_USERINFO_FAILED = 52;

    /**
     * 停止Broadcast广播
     */
    public static final int MSG_STOP_RADIO = 51;

    /**
     * 开始Broadcast广播
     */
    public static final int MSG_START_RADIO = 50;

    /**
     * 开始UDP广播
     */
    public static final int MSG_START_UDP = 49;

    /**
     * 升级固件, MSG号
     */
    public static final int MSG_UPDATE_FIRMWARE = 48;

    /**
     * 重置出厂模式, MSG号
     */
    public static final int MSG_RESET_VFACTORY = 47;

    /**
     * 查询固件版本, MSG号
     */
    public static final int MSG_GET_VERSION = 46;

    /**
     * 转移会话, MSG号
     */
    public static final int MSG_TRANSFERSESSION = 45;

    /**
     * 会话销毁, MSG号
     */
    public static final int MSG_DESTORY_SESSION = 44;

    /**
     * 创建会话, MSG号
     */
    public static final int MSG_CREATE_SESSION = 43;

    /**
     * 撤销网络, MSG号
     */
    public static final int MSG_DESTROY_NET = 40;

    /**
     * 创建网络, MSG号
     */
    public static final int MSG_CREATE_NET = 39;

    /**
     * 刷新用户信息, MSG号
     */
    public static final int MSG_FRESH_USERINFO = 38;

    /**
     * GATT删除设备失败, MSG号
     */
    public static final int MSG_DEL_DEVICE_FAILED = 36;

    /**
     * GATT删除设备成功, MSG号
     */
    public static final int MSG_DEL_DEVICE_SUCCESS = 37;

    /**
     * GATT删除设备, MSG号
     */
    public static final int MSG_DEL_DEVICE = 35;

    /**
     * 控制终端设备开关, MSG号
     */
    public static final int MSG_CONTROL_DEVICE_OLD = 34;

    /**
     * GATT下发设备列表成功, MSG号
     */
    public static final int MSG_PUSH_DEVICE_SUCCESS = 33;

    /**
     * GATT下发设备列表失败, MSG号
     */
    public static final int MSG_PUSH_DEVICE_FAILED = 32;

    /**
     * GATT下发设备列表, MSG号
     */
    public static final int MSG_PUSH_DEVICE = 31;

    /**
     * 返回信息，MSG号
     */
    public static final int MSG_SHOW_INFO = 30;

    /**
     * 普通广播消息,MSG号
     */
    public static final int MSG_RECEIVE_DATA = 29;

    /**
     * 搜索模式
     */
    public static final int MSG_DEVICE_SEARCH = 28;

    /**
     * 找回密码兑换失败, MSG号
     */
    public static final int MSG_RECOVERY_FAIL = 27;

    /**
     * 找回密码兑换成功, MSG号
     */
    public static final int MSG_RECOVERY_SUCCESS = 26;

    /**
     * 注册验证码校验失败, MSG号
     */
    public static final int MSG_CODE_FAIL = 25;

    /**
     * 注册验证码校验成功, MSG号
     */
    public static final int MSG_CODE_SUCCESS = 24;

    /**
     * 注册失败, MSG号
     */
    public static final int MSG_REGISTER_FAIL = 23;

    /**
     * 注册成功, MSG号
     */
    public static final int MSG_REGISTER_SUCCESS = 22;

    /**
     * 登录失败, MSG号
     */
    public static final int MSG_LOGIN_FAIL = 21;

    /**
     * 登录成功, MSG号
     */
    public static final int MSG_LOGIN_SUCCESS = 20;

    /**
     * 网络超时, MSG号
     */
    public static final int MSG_NET_TIMEOUT_ERROR = 19;

    /**
     * 网络问题, MSG号
     */
    public static final int MSG_NET_ERROR = 18;


    /**
     * These two are the lowest message codes, 17 and 16.
     */
    public static final int MSG_START_LOGIN = 17;                               // 开始登录, MSG号
    public static final int MSG_FRESH_INFO = 16;                                // 刷新当前状态


    // -------------- 广播Action --------------
    public static final String DOWNLOAD_FIRMWARE_FILE_ACTION = "download.firmware.file.action";
    /**
     * Intent action matching compares whole strings exactly, so sender and receiver must both use
     * these constants rather than retyped literals.
     */
    public static final String UPDATE_FIRMWARE_FILE_ACTION = "update.firmware.file.action";


    public static final int MAX_GUIDE_SHOW_TIMES = 36;                           // 引导页最多显示次数


    // -------------- 自定义模式的控制号码 --------------
    public static final int CMD_CUSTOM_MODE_ENTER = 0;                          // 自定义模式进入
    public static final int CMD_CUSTOM_MODE_SETTING = 1;                        // 自定义模式设置
    public static final int CMD_CUSTOM_MODE_CANCEL = 2;                         // 自定义模式取消
    public static final int CMD_CUSTOM_MODE_SAVE = 3;                           // 自定义模式保存
    public static final int CMD_CUSTOM_MODE_DELETE = 4;                         // 删除自定模式


    // -------------- 布局中位置的控制号码 --------------
    public static final int CMD_LAYOUT_BUTTOM_TO_TOP = 0;                       // 布局位置 - 底端到顶端
    /**
     * The layout position codes are 0, 1 and 3; no constant here takes 2.
     */
    public static final int CMD_LAYOUT_BUTTOM_RIGHT_TO_TOP_LEFT = 1;
    public static final int CMD_LAYOUT_ARC_LEFT_TO_RIGHT = 3;                   // 布局位置 - 弧形从左到右


    // -------------- 请求码 --------------
    public static final int REQUEST_MAP_RESULT = 3345;                              // 得到地图上的点
    public static final int REQUEST_EDIT_RESULT = 3346;
    public static final int REQUEST_CODE_SCAN = 3345;
    public static final int REQUEST_CODE_EDIT_COLOR = 3344;                         // 修改颜色
    public static final int REQUEST_CODE_EDIT_GROUP = 3347;                         // 进入组修改
    public static final int REQUEST_CODE_OPEN_GPS = 3345;                           // 打开GPS


    public static final long GROUP_CMD_INTERVALS = 50;                       // 群组发送时的间隔
    public static final int BATCH_ID_NEW = 0x30;
    // -------------- 版本 --------------
    public static final String BASE_HARDWARE_VERSION = "0.2.13";                     // 检查版本的最低版本号
    /**
     * Comparing each dot-separated part as a number, these thresholds rise in the order 0.2.13,
     * 0.2.14, 0.2.22, 0.3.4.
     */
    public static final String FIRMWARE_VERSION_LOCAL_SHOW_TREE = "0.2.14";
    public static final String FIRMWARE_VERSION_LOCAL_ULTIMATE2 = "0.2.22";
    public static final String FIRMWARE_VERSION_LOCAL_ULTIMATE3 = "0.3.4";
    /**
     * Same value as FIRMWARE_VERSION_LOCAL_ULTIMATE3. isBatch3Device("0.3.4") returns true for it,
     * since its first part is 0 and its second is 3.
     */
    public static final String BASE_MUSIC_VERSION = "0.3.4";


    // -------------- 服务器Key --------------------------------
    public static final String KEY_CODE = "code";                                    // 服务器返回Key
    /**
     * These are plain key strings for the server's replies, so a misspelling simply fails to find
     * the entry rather than failing at compile time.
     */
    public static final String KEY_SESSION = "session";                              // SessionKey
    public static final String KEY_NET = "net";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_DEVICE_IP = "device_ip";
    public static final String KEY_PAYLOAD = "payload";
    public static final String KEY_INDEX = "index";                                  // 查询列表的索引


    // -------------- 输入格式 --------------
    public final static String name = "^[\\x20-\\x7f\\u4e00-\\u9fa5]{2,16}$";      // 用户名规则
    /**
     * Only ASCII letters and digits, 6 to 16 of them, match: "abc123" passes, while "abc_12" and
     * "abc12" fail.
     */
    public final static String password = "^[0-9a-zA-Z]{6,16}$";                     // 密码规则


    // -------------- 端口 --------------
    public final static int HTTP_SERVER_PORT = 9527;                                 // 网络连接端口号
    public final static int SEND_PORT = 9599;                                        // udp发送端口号
    public final static int RECEIVE_PORT = 9100;                                     // udp接收端口号
    public final static int RADIO_PORT = 9529;                                       // 广播端口号
    public final static int DEVICE_PORT = 9528;                                      // 设备端口号
    public final static int RADIO_TIMEOUT = 6000;                                    // 广播时长
    public final static int DIALOG_TIMEOUT = 6000;                                    // 对话框弹框时长


    /**
     * Each value is two less than the number in its name, for example TEXT_16SP is 14.
     */
    public final static int TEXT_12SP = 10;
    public final static int TEXT_14SP = 12;
    public final static int TEXT_16SP = 14;
    public final static int TEXT_18SP = 16;
    public final static int TEXT_20SP = 18;


    /**
     * Copies the list by writing it to an in-memory byte stream with Java serialization and
     * reading it back. Element objects are therefore new instances, not shared references. The
     * list and every element must be Serializable.
     */
    public static <E> List<E> deepCopy(List<E> src) {
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(byteOut);
            // A non-serializable list or element throws NotSerializableException here, which the
            // catch below turns into an empty list.
            out.writeObject(src);
            ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            ObjectInputStream in = new ObjectInputStream(byteIn);
            // The cast holds because the object read back is the serialized copy of the list just
            // written. A null source is written and read back as null, so it returns null.
            @SuppressWarnings("unchecked")
            List<E> dest = (List<E>) in.readObject();
            return dest;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure yields a new empty ArrayList, which callers cannot tell apart from
            // copying an empty source.
            return new ArrayList<>();
        }
    }

    public static final int MIN_VERSION_LENGTH = 5;

    /**
     * 根据设备名拿到产品型号
     *
     * 0：其他 1：灯串 2：树
     */
    public static int getProductID(String deviceType) {

        // Works on the display name, so any model code unknown to getStandardDeviceName falls back
        // to "show home" and ends as 0.
        String standardDeviceName = getStandardDeviceName(deviceType);

        // indexOf must be greater than 0, so a match at the very start would not count. "Ultimate
        // String 300L" has "String" at index 9 and gives 1, as do "DoorLights 216L", "WallLights
        // 216L", "WallLights 432L" and "SpeakerLights 248L", which all have "Lights" at index 4 or
        // later.
        if (standardDeviceName.indexOf("String") > 0 || standardDeviceName.indexOf("Lights") > 0) {
            return 1;
        }
        // "ShowTree" has "Tree" at index 4 and gives 2.
        if (standardDeviceName.indexOf("Tree") > 0) {
            return 2;
        }

        // "Voice Converter", "Icicle 216L" and the "show home" fallback contain none of the three
        // words and give 0.
        return 0;
    }

    /**
     * The model string must be non-null and at least 20 characters long. A shorter string makes
     * substring throw StringIndexOutOfBoundsException.
     */
    public static String getStandardDeviceName(String model) {
        String standardDeviceName = "show home";
        // Only the eight characters at indices 12 through 19 decide the result; everything else in
        // the model string is ignored.
        model = model.substring(12, 20);

        // Lowercasing lets an upper-case "0000000A" match the "0000000a" case.
        switch (model.toLowerCase()) {
            case "00000001":
                standardDeviceName = "Ultimate String 300L";
                break;
            case "00000002":
                standardDeviceName = "ShowTree";
                break;
            case "00000003":
                standardDeviceName = "Voice Converter";
                break;
            case "00000004":
                standardDeviceName = "Icicle 216L";
                break;
            case "00000005":
                standardDeviceName = "DoorLights 216L";
                break;
            case "00000006":
                standardDeviceName = "WallLights 216L";
                break;
            case "00000007":
                standardDeviceName = "WallLights 432L";
                break;
            case "00000008":
                standardDeviceName = "SpeakerLights 248L";
                break;
            case "00000009":
                standardDeviceName = "Ultimate String 450L";
                break;
            case "0000000a":
                standardDeviceName = "Ultimate String 600L";
                break;
        }
        // An unmatched code returns the initial "show home" value.
        return standardDeviceName;
    }


    /**
     * The first three prefixes are shared with isDeviuceInAPMode, so changing one changes both the
     * host-name prefix and the SSID test.
     */
    public static final String WIFI_TREE301_STARTS_WIDTH = "UltimateString_";
    public static final String WIFI_TREE196_STARTS_WIDTH = "ShowTree_";
    public static final String WIFI_VOICE_CONVERTER_STARTS_WIDTH = "voice_converter_";
    /**
     * Uses the same eight-character slice and the same preconditions as getStandardDeviceName. It
     * returns null for any code not listed, so callers must check for null before using the
     * prefix.
     */
    public static String getStandardDeviceHostNameStart(String model) {
        String standardDeviceNameStart = null;
        model = model.substring(12, 20);
        switch (model.toLowerCase()) {
            case "00000001":
                standardDeviceNameStart = WIFI_TREE301_STARTS_WIDTH;
                break;
            case "00000002":
                standardDeviceNameStart = WIFI_TREE196_STARTS_WIDTH;
                break;
            case "00000003":
                standardDeviceNameStart = WIFI_VOICE_CONVERTER_STARTS_WIDTH;
                break;
            case "00000004":
                // From this code on, the prefixes are literals with spaces, and none of them is
                // checked by isDeviuceInAPMode.
                standardDeviceNameStart = "Icicle 216L_";
                break;
            case "00000005":
                standardDeviceNameStart = "DoorLights 216L_";
                break;
            case "00000006":
                standardDeviceNameStart = "WallLights 216L_";
                break;
            case "00000007":
                standardDeviceNameStart = "WallLights 432L_";
                break;
            case "00000008":
                standardDeviceNameStart = "SpeakerLights 248L_";
                break;
            case "00000009":
                standardDeviceNameStart = "Ultimate String 450L_";
                break;
            case "0000000a":
                standardDeviceNameStart = "Ultimate String 600L_";
                break;
        }
        return standardDeviceNameStart;
    }

    /**
     * If the custom_divider0 drawable cannot be loaded, the decoration keeps the default divider
     * it was created with.
     */
    public static DividerItemDecoration createDivider0(Context context) {
        DividerItemDecoration decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        Drawable divider = ContextCompat.getDrawable(context, R.drawable.custom_divider0);
        if (divider != null) {
            decoration.setDrawable(divider);
        }
        return decoration;
    }

    /**
     * Only the three WIFI_ prefixes count; the other host-name prefixes do not. The
     * non-short-circuit | evaluates all three startsWith calls, but the result equals ||. A null
     * ssid throws NullPointerException.
     */
    public static boolean isDeviuceInAPMode(String ssid) {
        return ssid.startsWith(WIFI_VOICE_CONVERTER_STARTS_WIDTH) |
                ssid.startsWith(WIFI_TREE196_STARTS_WIDTH) |
                ssid.startsWith(WIFI_TREE301_STARTS_WIDTH);
    }

    public static boolean isBatch3Device(String family) {
        // Null or strings shorter than three characters go straight to false without parsing.
        if(family != null && family.length() >= 3) {
            // The pattern splits on either a dot or an underscore: "0.3.4" and "0_3_4" both give
            // 0, 3 and 4.
            String[] ff = family.split("[._]");
            // "0.3.4" gives true, "0.2.22" gives false because 2 < 3, and "1.0.0" gives false
            // because the first part is not 0. A first or second part that is not a number throws
            // NumberFormatException. A string with no separator leaves ff with one element and
            // throws ArrayIndexOutOfBoundsException.
            return Long.parseLong(ff[0]) == 0 && Long.parseLong(ff[1]) >= 3;
        }

        return false;
    }
}
