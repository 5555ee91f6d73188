// Stand-in BLE light: advertises its name and answers the mesh frames of the app's Commands as a light would.
package standin.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.SystemClock;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Named "LA" + type char (1..C) + 4-digit password + 2-hex batch (below 0x30 old, else new) +
 * 4-hex mesh id. A frame reaches it when addressed to its mesh id or 0, with group 0 or its batch,
 * and a type mask holding its type bit (1 &lt;&lt; (type - 1)). Frames that carry a password check
 * (low nibble 3 in byte 0) are ignored unless bytes 8..9 are the CRC-16/XMODEM of its password.
 *
 * Answers (10 bytes, byte 0 = the frame's sequence nibble | the kind answered, pw = the password's
 * 4 digits as 2 bytes, typeChar = the type char in ASCII):
 * select 0x0e: [hdr, batch, 0, typeChar, pw, pw, batch, 0, pw, pw];
 * status 0x02: [hdr, batch, mode, brightness (speed for a laser), timer, typeChar, group&lt;&lt;4|order, colour, pw, pw];
 * length 0x06 (answer to setStripes op 6): [hdr, batch, mask, mask, 0, length, length, 0, pw, pw];
 * custom 0x0c (answer to customSet 4,0,g for a group it is in): [hdr, batch, mask, mask, g, mode, colour, 0, pw, pw].
 */
public class BleLight {
    private final String name;
    private final char type;
    private final int typeMask;
    private final int batch;
    private final int meshId;
    private final int length;
    private final byte[] pw = new byte[2];
    private final byte[] crc;

    private boolean on = true;
    private int mode = 1;
    private int colour;
    private int level;
    private int speed;
    private int timer;
    private int order;
    private int group;
    private boolean reverse;
    private int chainTotal;
    private int chainOffset;
    private int chaseCount;
    private int chaseGroups;
    private boolean chaseSaved;
    private int locates;
    private final Map<Integer, int[]> customGroups = new TreeMap<>();
    private int customApplied = -1;
    private int customSaved = -1;

    public BleLight(String name, int length) {
        this.name = name.toUpperCase(Locale.ROOT);
        this.length = length;
        type = this.name.charAt(2);
        typeMask = 1 << (Character.digit(type, 16) - 1);
        String password = this.name.substring(3, 7);
        int p = Integer.parseInt(password, 16);
        pw[0] = (byte) (p >> 8);
        pw[1] = (byte) p;
        batch = Integer.parseInt(this.name.substring(7, 9), 16);
        meshId = Integer.parseInt(this.name.substring(9, 13), 16);
        int c = crc16(new byte[]{0, 0, pw[0], pw[1]});
        crc = new byte[]{(byte) (c >> 8), (byte) c};
    }

    public String getName() {
        return name;
    }

    public int getMeshId() {
        return meshId;
    }

    /**
     * Flags and the complete local name, as advertising data.
     */
    public byte[] getScanRecord() {
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        byte[] record = new byte[5 + n.length];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (n.length + 1);
        record[4] = 0x09;
        System.arraycopy(n, 0, record, 5, n.length);
        return record;
    }

    public ScanResult getScanResult() {
        String address = String.format("4C:41:%02X:%02X:%02X:%02X", typeMask >> 8 & 0xff, batch, meshId >> 8, meshId & 0xff);
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address),
                ScanRecord.parseFromBytes(getScanRecord()), -50 - meshId % 40, SystemClock.elapsedRealtimeNanos());
    }

    /**
     * Takes one mesh frame sent to destId; returns this light's answer, or null.
     */
    public synchronized byte[] receive(int destId, byte[] f) {
        if (f.length < 10 || (destId != 0 && destId != meshId)) {
            return null;
        }
        int g = f[1] & 0xff;
        int mask = (f[2] & 0xff) << 8 | (f[3] & 0xff);
        if ((g != 0 && g != batch) || (mask & typeMask) == 0) {
            return null;
        }
        int head = f[0] & 0xf0;
        if ((f[0] & 0x0f) == 0x0e) {
            return answer(head | 0x0e, batch, 0, type, pw[0], pw[1], batch, 0);
        }
        if ((f[0] & 0x0f) != 0x03 || f[8] != crc[0] || f[9] != crc[1]) {
            return null;
        }
        int a = f[5] & 0xff;
        int b = f[6] & 0xff;
        int c = f[7] & 0xff;
        switch (f[4] & 0x0f) {
            case 0x02:
                return answer(head | 0x02, batch, on ? mode : 0, typeMask == 1 ? speed : 4 - level, timer, type,
                        (group & 0x0f) << 4 | (order & 0x0f), colour);
            case 0x03:
                on = a != 0;
                if (on) {
                    if (a != 0xff) {
                        mode = a;
                    }
                    colour = b;
                    level = c;
                }
                break;
            case 0x04:
                speed = a;
                break;
            case 0x05:
                timer = b;
                break;
            case 0x06:
                return stripes(head, a, b, c);
            case 0x0a:
                on = true;
                break;
            case 0x0c:
                return custom(head, a, b, c);
            default:
                break;
        }
        return null;
    }

    private byte[] stripes(int head, int op, int v1, int v2) {
        switch (op) {
            case 1:
                chaseCount = v1;
                chaseGroups = v2;
                chaseSaved = false;
                break;
            case 2:
                locates++;
                break;
            case 3:
                order = v1;
                group = v2;
                break;
            case 4:
                chaseCount = v1;
                chaseGroups = v2;
                chaseSaved = true;
                break;
            case 5:
                // New batches toggle; old ones are told the direction.
                reverse = batch >= 0x30 ? !reverse : v1 != 0;
                break;
            case 6:
                return answer(head | 0x06, batch, typeMask >> 8, typeMask, 0, length >> 8, length, 0);
            case 7:
                chainTotal = v1;
                chainOffset = v2;
                break;
            default:
                break;
        }
        return null;
    }

    private byte[] custom(int head, int r, int g, int b) {
        if (r == 0) {
            if (g == 1) {
                customGroups.put(b, new int[]{1, 0});
            } else {
                customGroups.remove(b);
            }
        } else if (r == 1) {
            customApplied = b;
        } else if (r == 2) {
            locates++;
        } else if (r == 3) {
            customSaved = b;
        } else if (r == 4) {
            int[] mc = customGroups.get(b);
            if (mc != null) {
                return answer(head | 0x0c, batch, typeMask >> 8, typeMask, b, mc[0], mc[1], 0);
            }
        } else {
            int[] mc = customGroups.get(r - 5);
            if (mc != null) {
                mc[0] = g;
                mc[1] = b;
            }
        }
        return null;
    }

    private byte[] answer(int... b) {
        byte[] out = new byte[10];
        for (int i = 0; i < b.length; i++) {
            out[i] = (byte) b[i];
        }
        out[8] = pw[0];
        out[9] = pw[1];
        return out;
    }

    /**
     * CRC-16/XMODEM: polynomial 0x1021, initial value 0, most significant bit first.
     */
    static int crc16(byte[] data) {
        int crc = 0;
        for (byte d : data) {
            crc ^= (d & 0xff) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? crc << 1 ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xffff;
    }

    public boolean isOn() {
        return on;
    }

    public int getMode() {
        return mode;
    }

    public int getColour() {
        return colour;
    }

    /** The brightness byte of the last commondMode (4 minus the app's brightness). */
    public int getLevel() {
        return level;
    }

    public int getSpeed() {
        return speed;
    }

    public int getTimer() {
        return timer;
    }

    public int getOrder() {
        return order;
    }

    public int getGroup() {
        return group;
    }

    public boolean isReverse() {
        return reverse;
    }

    public int getChainTotal() {
        return chainTotal;
    }

    public int getChainOffset() {
        return chainOffset;
    }

    public int getChaseCount() {
        return chaseCount;
    }

    public int getChaseGroups() {
        return chaseGroups;
    }

    public boolean isChaseSaved() {
        return chaseSaved;
    }

    public int getLocates() {
        return locates;
    }

    /** {mode, colour} of a custom group this light is in, or null. */
    public int[] getCustom(int customGroup) {
        return customGroups.get(customGroup);
    }

    public int getCustomApplied() {
        return customApplied;
    }

    public int getCustomSaved() {
        return customSaved;
    }
}
