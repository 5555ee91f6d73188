// Stand-in for the WiFi lights on this machine's network: which lights exist comes from a settings file, each answers on its own UDP address.
package standin.wifi;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public final class Lights {
    /** The settings file: light.N.id, light.N.ip, light.N.port (9529 if unset), light.N.version; firmware.TYPE. */
    static final String FILE = System.getProperty("wifi.lights", "stubs/standin/wifi-lights.properties");
    private static final int TIMEOUT_MS = 1500;
    private static Properties settings;
    private static Map<String, Light> lights;

    private Lights() {
    }

    /** Reads the settings file once and puts each light on its address, unless something there already answers. */
    static synchronized Map<String, Light> all() {
        if (lights != null)
            return lights;
        settings = new Properties();
        try (InputStream in = new FileInputStream(FILE)) {
            settings.load(in);
        } catch (IOException e) {
            System.out.println("lights: no settings file " + FILE + ": " + e);
        }
        Map<Integer, Light> ordered = new TreeMap<>();
        for (String key : settings.stringPropertyNames()) {
            if (!key.matches("light\\.\\d+\\.id"))
                continue;
            String n = key.substring(6, key.length() - 3);
            String id = settings.getProperty(key).trim();
            String ip = settings.getProperty("light." + n + ".ip", "").trim();
            int port = Integer.parseInt(settings.getProperty("light." + n + ".port", "9529").trim());
            String version = settings.getProperty("light." + n + ".version", "0.0.0").trim();
            ordered.put(Integer.valueOf(n), new Light(id, new InetSocketAddress(ip, port), version));
        }
        lights = new LinkedHashMap<>();
        for (Light light : ordered.values()) {
            lights.put(light.id, light);
            host(light);
        }
        return lights;
    }

    private static void host(Light light) {
        DatagramSocket socket;
        try {
            socket = new DatagramSocket(light.address);
        } catch (BindException e) {
            System.out.println("lights: " + light.address + " is taken, light " + light.id + " answers from there");
            return;
        } catch (SocketException e) {
            System.out.println("lights: light " + light.id + " can't listen on " + light.address + ": " + e);
            return;
        }
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[65536];
            while (true) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    socket.receive(packet);
                    byte[] reply = light.answer(Arrays.copyOf(packet.getData(), packet.getLength()));
                    if (reply != null)
                        socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, "light " + light.id);
        thread.setDaemon(true);
        thread.start();
    }

    /** The ids of the lights, in the order of the settings file. */
    public static List<String> ids() {
        return new ArrayList<>(all().keySet());
    }

    public static boolean exists(String id) {
        return all().containsKey(id);
    }

    /** Sends one frame to a light and returns its answer, or null when it is unknown or doesn't answer. */
    public static byte[] send(String id, byte[] frame) {
        Light light = all().get(id);
        return light == null ? null : exchange(light.address, frame);
    }

    static byte[] exchange(InetSocketAddress to, byte[] frame) {
        all();
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(TIMEOUT_MS);
            socket.send(new DatagramPacket(frame, frame.length, to));
            DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
            socket.receive(packet);
            return Arrays.copyOf(packet.getData(), packet.getLength());
        } catch (IOException e) {
            return null;
        }
    }

    /** The newest firmware version offered for a light's type (firmware.TYPE), or null. */
    public static String firmware(String id) {
        all();
        return settings.getProperty("firmware." + Light.type(id));
    }

    /** A tree command in the frame a light takes: 02 61 seq 00 lenLE, then product 01 00 seq XOR cmd lenLE data. */
    public static byte[] treeFrame(int cmd, byte[] data) {
        byte[] frame = new byte[14 + data.length];
        frame[0] = 2;
        frame[1] = 0x61;
        frame[4] = (byte) (8 + data.length);
        frame[5] = (byte) ((8 + data.length) >> 8);
        frame[7] = 1;
        frame[11] = (byte) cmd;
        frame[12] = (byte) data.length;
        frame[13] = (byte) (data.length >> 8);
        System.arraycopy(data, 0, frame, 14, data.length);
        for (int i = 6; i < frame.length; i++)
            if (i != 10)
                frame[10] ^= frame[i];
        return frame;
    }

    /** A status query (tree command 1) with this machine's time of day. */
    public static byte[] statusFrame() {
        Calendar now = Calendar.getInstance();
        return treeFrame(1, new byte[]{(byte) now.get(Calendar.HOUR_OF_DAY), (byte) now.get(Calendar.MINUTE), (byte) now.get(Calendar.SECOND)});
    }
}
