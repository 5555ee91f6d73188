// Stand-in BLE lights: the lights listed in a settings file, on the air for the scanner bridge and the mesh stand-in.
package standin.ble;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

/**
 * Reads the file that the system property standin.ble.lights names (default
 * stubs/standin/ble-lights.properties): "network" is the mesh pass phrase the lights are on, and
 * each "light.NAME=length" key is one light with its advertised name and string length.
 */
public final class BleLights {
    public static final String PROPERTY = "standin.ble.lights";
    public static final String DEFAULT_FILE = "stubs/standin/ble-lights.properties";

    private static List<BleLight> lights;
    private static String network;

    private BleLights() {
    }

    /**
     * The lights, read from the settings file on first use.
     */
    public static synchronized List<BleLight> all() {
        if (lights == null) {
            load();
        }
        return lights;
    }

    public static synchronized String network() {
        all();
        return network;
    }

    /**
     * Reads the settings file again, so every light starts afresh.
     */
    public static synchronized void load() {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty(PROPERTY, DEFAULT_FILE))) {
            p.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in BLE lights: " + e.getMessage(), e);
        }
        List<BleLight> list = new ArrayList<>();
        for (String key : p.stringPropertyNames()) {
            if (key.startsWith("light.")) {
                list.add(new BleLight(key.substring(6), Integer.parseInt(p.getProperty(key).trim())));
            }
        }
        list.sort(Comparator.comparingInt(BleLight::getMeshId));
        lights = Collections.unmodifiableList(list);
        network = p.getProperty("network", "");
    }
}
