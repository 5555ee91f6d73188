// Stand-in for one WiFi light: keeps its state as the app's commands set it and answers them in the light's reply layouts.
package standin.wifi;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Light {
    final String id;
    final InetSocketAddress address;
    private final String version;
    private final int modeCount;
    private final int[][] modes;       // per mode: speed, brightness, other
    private final int[][] colors;      // per mode: its colours as RGB
    private final int[] pixels;        // colours set light by light (commands 40, 43, 44)
    private boolean on = true;
    private int mode;
    private boolean countdown;
    private int countdownHours = 1;
    private final int[][] timers = new int[5][5];  // on, start hour, start minute, end hour, end minute
    private boolean music;
    private final byte[][] layouts = new byte[4][]; // by direction: layers, then each light's layer
    private final Map<Integer, int[]> staticSchemas = new TreeMap<>();
    private int[] staticEdit;
    private List<int[]> dynamicSchema;
    private List<int[]> dynamicEdit;
    private String routerSsid;
    private String routerPassword;
    private volatile byte[] firmware;                 // the last firmware image it fetched

    Light(String id, InetSocketAddress address, String version) {
        this.id = id;
        this.address = address;
        this.version = version;
        int type = type(id);
        modeCount = type == 2 ? 15 : (type == 1 || (type >= 4 && type <= 10)) ? 19 : 0;
        pixels = new int[type == 1 ? 301 : type == 2 ? 196 : 0];
        modes = new int[Math.max(1, modeCount)][];
        colors = new int[modes.length][];
        for (int i = 0; i < modes.length; i++) {
            modes[i] = new int[]{2, 4, 5};
            colors[i] = new int[]{0xFF0000};
        }
    }

    /** The type at [12,20) of an id with "0002" at [8,12), else 0. */
    static int type(String id) {
        if (id == null || id.length() < 20 || !id.startsWith("0002", 8))
            return 0;
        try {
            return Integer.parseInt(id.substring(12, 20), 16);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Answers one frame as the app sends it: header 02 sub 00 00 lenLE, then the body. */
    synchronized byte[] answer(byte[] frame) {
        if (frame.length < 6 || frame[0] != 2)
            return null;
        int sub = frame[1] & 0xFF;
        byte[] body = Arrays.copyOfRange(frame, 6, frame.length);
        if (u16(frame, 4) != body.length)
            return simple(sub, 1);
        switch (sub) {
            case 1:
                return version.getBytes(StandardCharsets.US_ASCII);
            case 3: {
                int ssidLength = u16(body, 0);
                int passwordLength = u16(body, 2);
                if (body.length != 4 + ssidLength + passwordLength)
                    return simple(sub, 1);
                routerSsid = new String(body, 4, ssidLength, StandardCharsets.UTF_8);
                routerPassword = new String(body, 4 + ssidLength, passwordLength, StandardCharsets.UTF_8);
                System.out.println("light " + id + ": joins router " + routerSsid);
                return simple(sub, 0);
            }
            case 5: {
                String url = new String(body, StandardCharsets.UTF_8);
                Thread fetch = new Thread(() -> fetch(url), "light firmware " + id);
                fetch.setDaemon(true);
                fetch.start();
                return simple(sub, 0);
            }
            case 0x61:
                return tree(body);
            default:
                return simple(sub, 1);
        }
    }

    /** Like a real light, it first answers, then restarts into its updater (a second) and fetches the image. */
    private void fetch(String url) {
        try {
            Thread.sleep(1000);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                byte[] image = in.readAllBytes();
                firmware = image;
                System.out.println("light " + id + ": fetched " + image.length + " bytes of firmware from " + url);
            }
        } catch (Exception e) {
            System.out.println("light " + id + ": firmware fetch from " + url + " failed: " + e);
        }
    }

    private static byte[] simple(int sub, int status) {
        return new byte[]{2, (byte) (sub | 0x80), 0, 0, 1, 0, (byte) status};
    }

    /** A tree command: product, 01, 00, seq, XOR, cmd, lenLE, data; the reply has the same layout with cmd | 0x80. */
    private byte[] tree(byte[] packet) {
        if (packet.length < 8)
            return null;
        int cmd = packet[5] & 0xFF;
        byte[] data = Arrays.copyOfRange(packet, 8, packet.length);
        byte[] answer;
        if (xor(packet) != packet[4] || u16(packet, 6) != data.length) {
            answer = new byte[]{1};
        } else {
            try {
                answer = run(cmd, data);
            } catch (ArrayIndexOutOfBoundsException e) {
                answer = new byte[]{1};
            }
        }
        byte[] reply = new byte[8 + answer.length];
        // A taken layout (35) is answered with its direction in the product's place.
        reply[0] = cmd == 35 && answer[0] == 0 ? data[0] : packet[0];
        reply[1] = 1;
        reply[3] = packet[3];
        reply[5] = (byte) (cmd | 0x80);
        reply[6] = (byte) answer.length;
        reply[7] = (byte) (answer.length >> 8);
        System.arraycopy(answer, 0, reply, 8, answer.length);
        reply[4] = xor(reply);
        return reply;
    }

    private byte[] run(int cmd, byte[] d) {
        switch (cmd) {
            case 1:
                return status();
            case 2:
                return d[0] < 0 || (d[0] & 0xFF) >= modes.length ? new byte[]{1} : modeStatus(d[0] & 0xFF);
            case 16:
                on = d[0] != 0;
                break;
            case 17:
            case 19: {
                int m = d[0] & 0xFF;
                if (m >= modes.length)
                    return new byte[]{1};
                modes[m] = new int[]{d[1] & 0xFF, d[2] & 0xFF, d[3] & 0xFF};
                if (cmd == 19)
                    colors[m] = rgb(d, 5, d[4] & 0xFF);
                mode = m;
                break;
            }
            case 18: {
                int m = d[0] & 0xFF;
                if (m >= modes.length)
                    return new byte[]{1};
                colors[m] = rgb(d, 2, d[1] & 0xFF);
                break;
            }
            case 35: {
                int direction = d[0] & 0xFF;
                if (direction >= layouts.length)
                    return new byte[]{1};
                layouts[direction] = Arrays.copyOfRange(d, 1, d.length);
                break;
            }
            case 36:
            case 37:
                if (!custom(d, cmd == 36))
                    return new byte[]{1};
                break;
            case 40:
                for (int i = 0; i + 7 <= d.length; i += 7) {
                    int color = ((d[i + 4] & 0xFF) << 16) | ((d[i + 5] & 0xFF) << 8) | (d[i + 6] & 0xFF);
                    for (int p = u16be(d, i); p <= u16be(d, i + 2) && p < pixels.length; p++)
                        pixels[p] = color;
                }
                break;
            case 43:
            case 44: {
                int[] set = rgb(d, 0, d.length / 3);
                int first = cmd == 43 ? 0 : 200;
                for (int i = 0; i < set.length && first + i < pixels.length; i++)
                    pixels[first + i] = set[i];
                break;
            }
            case 52:
                countdown = d[0] != 0;
                countdownHours = d[1] & 0xFF;
                break;
            case 54: {
                int group = d[1] & 0xFF;
                if (group >= timers.length)
                    return new byte[]{1};
                timers[group] = new int[]{d[0] != 0 ? 1 : 0, d[2] & 0xFF, d[3] & 0xFF, d[4] & 0xFF, d[5] & 0xFF};
                break;
            }
            case 64:
                music = d[0] != 0;
                break;
            default:
                return new byte[]{1};
        }
        return new byte[]{0};
    }

    /** Schemas: action 0 enter, 1 a frame (the first one opens an edit), 2 cancel, 3 save, 4 delete; static ones by group. */
    private boolean custom(byte[] d, boolean isStatic) {
        int action = d[0];
        int group = d[1] & 0xFF;
        switch (action) {
            case 0:
                if (isStatic)
                    staticEdit = staticSchemas.get(group);
                else
                    dynamicEdit = new ArrayList<>();
                break;
            case 1:
                if (isStatic)
                    staticEdit = rgb(d, 3, (d.length - 3) / 3);
                else {
                    if (dynamicEdit == null)
                        dynamicEdit = new ArrayList<>();
                    dynamicEdit.add(rgb(d, 3, (d.length - 3) / 3));
                }
                break;
            case 2:
                staticEdit = null;
                dynamicEdit = null;
                break;
            case 3:
                if (isStatic && staticEdit != null)
                    staticSchemas.put(group, staticEdit);
                if (!isStatic && dynamicEdit != null)
                    dynamicSchema = dynamicEdit;
                break;
            case 4:
                if (isStatic)
                    staticSchemas.remove(group);
                else
                    dynamicSchema = null;
                break;
            default:
                return false;
        }
        return true;
    }

    /** Data of reply 0x81; [n] here is byte n + 8 of the reply. */
    private byte[] status() {
        byte[] s = new byte[44 + modeCount];
        s[0] = (byte) (on ? mode : 0xF0);
        s[1] = (byte) mode;
        s[4] = (byte) countdownHours;
        s[5] = (byte) (countdown ? 0x80 : 0);
        for (int i = 0; i < timers.length; i++) {
            s[5] |= (byte) (timers[i][0] << i);
            for (int j = 0; j < 4; j++)
                s[8 + i * 4 + j] = (byte) timers[i][j + 1];
        }
        s[28] = (byte) (music ? 1 : 0);
        int[] directions = {0, 1, 3};
        for (int i = 0; i < directions.length; i++) {
            byte[] layout = layouts[directions[i]];
            if (layout != null && layout.length > 0) {
                s[36 + i * 2] = 1;
                s[37 + i * 2] = layout[0];
            }
        }
        for (int i = 0; i < modeCount; i++)
            s[44 + i] = modeStatus(i)[5];
        return s;
    }

    /** Data of reply 0x82: mode, speed, brightness, other, colours, XOR, 0, colours, RGB each. */
    private byte[] modeStatus(int m) {
        int[] c = colors[m];
        byte[] s = new byte[8 + c.length * 3];
        s[0] = (byte) m;
        s[1] = (byte) modes[m][0];
        s[2] = (byte) modes[m][1];
        s[3] = (byte) modes[m][2];
        s[4] = (byte) c.length;
        s[7] = (byte) c.length;
        for (int i = 0; i < c.length; i++) {
            s[8 + i * 3] = (byte) (c[i] >> 16);
            s[9 + i * 3] = (byte) (c[i] >> 8);
            s[10 + i * 3] = (byte) c[i];
        }
        byte checksum = 0;
        for (int i = 0; i < s.length; i++)
            if (i < 4 || i > 6)
                checksum ^= s[i];
        s[5] = checksum;
        return s;
    }

    private static int[] rgb(byte[] d, int from, int count) {
        int[] out = new int[count];
        for (int i = 0; i < count; i++)
            out[i] = ((d[from + i * 3] & 0xFF) << 16) | ((d[from + i * 3 + 1] & 0xFF) << 8) | (d[from + i * 3 + 2] & 0xFF);
        return out;
    }

    private static byte xor(byte[] packet) {
        byte x = 0;
        for (int i = 0; i < packet.length; i++)
            if (i != 4)
                x ^= packet[i];
        return x;
    }

    private static int u16(byte[] b, int at) {
        return (b[at] & 0xFF) | ((b[at + 1] & 0xFF) << 8);
    }

    private static int u16be(byte[] b, int at) {
        return ((b[at] & 0xFF) << 8) | (b[at + 1] & 0xFF);
    }
}
