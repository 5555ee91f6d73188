// Stand-in for the native m2m relay: takes the app's zlib JSON over UDP, keeps nets and sessions, announces and reaches the stand-in lights.
package standin.wifi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public final class Relay implements Runnable {
    private static final long RADIO_PERIOD_MS = 2000;
    private static Relay running;

    private final DatagramSocket socket;
    private final AtomicLong nets = new AtomicLong();
    private final AtomicLong sessionIds = new AtomicLong();
    private final Map<Long, InetSocketAddress> sessions = new ConcurrentHashMap<>();
    private final ExecutorService transmits = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "m2m relay transmit");
        thread.setDaemon(true);
        return thread;
    });
    private Timer radio;

    private Relay(DatagramSocket socket) {
        this.socket = socket;
    }

    /** Listens on 127.0.0.1:port; 0 when it runs, -1 when the port can't be had. */
    public static synchronized int start(int port) {
        if (running != null)
            return running.socket.getLocalPort() == port ? 0 : -1;
        try {
            running = new Relay(new DatagramSocket(new InetSocketAddress("127.0.0.1", port)));
        } catch (IOException e) {
            System.out.println("relay: can't listen on 127.0.0.1:" + port + ": " + e);
            return -1;
        }
        Thread thread = new Thread(running, "m2m relay");
        thread.setDaemon(true);
        thread.start();
        Lights.all();
        return 0;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.radio(null, 0);
            running.socket.close();
            running.transmits.shutdown();
            running = null;
        }
    }

    @Override
    public void run() {
        byte[] buffer = new byte[65536];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                break;
            }
            JsonObject request;
            try {
                byte[] json = inflate(Arrays.copyOf(packet.getData(), packet.getLength()));
                request = JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (Exception e) {
                System.out.println("relay: not a zlib JSON request: " + e);
                continue;
            }
            handle(request, packet.getSocketAddress());
        }
    }

    private void handle(JsonObject request, SocketAddress from) {
        JsonObject answer = new JsonObject();
        answer.addProperty("net", number(request, "net"));
        answer.addProperty("index", number(request, "index"));
        answer.addProperty("code", 200);
        switch (text(request, "command")) {
            case "jcmd_net_creat":
                answer.addProperty("net", nets.incrementAndGet());
                break;
            case "jcmd_net_radio_start":
                radio(from, number(request, "net"));
                return;
            case "jcmd_net_radio_stop":
                radio(null, 0);
                break;
            case "jcmd_net_session_creat": {
                String host = text(request, "remote_host");
                if (host.isEmpty()) {
                    answer.addProperty("code", -1);
                    break;
                }
                long session = sessionIds.incrementAndGet();
                sessions.put(session, new InetSocketAddress(host, (int) number(request, "remote_port")));
                answer.addProperty("session", session);
                break;
            }
            case "jcmd_net_session_destroy":
                sessions.remove(number(request, "session"));
                answer.addProperty("session", number(request, "session"));
                answer.addProperty("payload", Base64.getEncoder().encodeToString(new byte[]{0}));
                break;
            case "jcmd_net_session_transmit":
                transmits.execute(() -> transmit(request, answer, from));
                return;
            default:
                answer.addProperty("code", -1);
                break;
        }
        send(answer, from);
    }

    /** Hands the frame to the session's light; 34 for an unknown session, -7 when the light doesn't answer. */
    private void transmit(JsonObject request, JsonObject answer, SocketAddress from) {
        long session = number(request, "session");
        answer.addProperty("session", session);
        InetSocketAddress light = sessions.get(session);
        if (light == null) {
            answer.addProperty("code", 34);
        } else {
            byte[] reply = Lights.exchange(light, Base64.getDecoder().decode(text(request, "payload")));
            if (reply == null)
                answer.addProperty("code", -7);
            else
                answer.addProperty("payload", Base64.getEncoder().encodeToString(reply));
        }
        send(answer, from);
    }

    /** While the radio is on, each light is announced (index 41) at once and then every RADIO_PERIOD_MS. */
    private synchronized void radio(SocketAddress to, long net) {
        if (radio != null)
            radio.cancel();
        radio = null;
        if (to == null)
            return;
        radio = new Timer("m2m relay radio", true);
        radio.schedule(new TimerTask() {
            @Override
            public void run() {
                for (Light light : Lights.all().values()) {
                    JsonObject device = new JsonObject();
                    device.addProperty("device_id", light.id);
                    device.addProperty("device_ip", light.address.getHostString());
                    JsonObject announce = new JsonObject();
                    announce.addProperty("net", net);
                    announce.addProperty("index", 41);
                    announce.addProperty("code", 200);
                    announce.addProperty("payload", device.toString());
                    send(announce, to);
                }
            }
        }, 0, RADIO_PERIOD_MS);
    }

    private void send(JsonObject answer, SocketAddress to) {
        byte[] out = deflate(answer.toString().getBytes(StandardCharsets.UTF_8));
        try {
            socket.send(new DatagramPacket(out, out.length, to));
        } catch (IOException e) {
            System.out.println("relay: can't answer " + to + ": " + e);
        }
    }

    private static long number(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static byte[] inflate(byte[] in) throws DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (!inflater.finished()) {
            int n = inflater.inflate(buffer);
            if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
                throw new DataFormatException("truncated");
            out.write(buffer, 0, n);
        }
        inflater.end();
        return out.toByteArray();
    }

    private static byte[] deflate(byte[] in) {
        Deflater deflater = new Deflater();
        deflater.setInput(in);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (!deflater.finished())
            out.write(buffer, 0, deflater.deflate(buffer));
        deflater.end();
        return out.toByteArray();
    }
}
