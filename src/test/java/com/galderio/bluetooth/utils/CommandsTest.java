/*
 * Checks the frames that Commands hands to DataModelApi. A listener installed in setUp records
 * each destination id and byte array in send order. Tests read those lists after idling. One test
 * checks that the sequence nibble advances and wraps. The other checks three frames' bodies,
 * including the two password check bytes that CrcCcittXModemTest pins for "1234". tearDown removes
 * the listener before AppHost.reset.
 */
package com.galderio.bluetooth.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.csr.csrmesh2.DataModelApi;
import com.galderio.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The ten-byte mesh frames: sequence nibbles, target and type mask, password check. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommandsTest {

    /**
     * Filled in step by onDataSent: index i of targets is the destination of frame i.
     */
    private final List<byte[]> frames = new ArrayList<>();
    private final List<Integer> targets = new ArrayList<>();
    private final Commands commands = Commands.getInstance();

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        DataModelApi.setDataListener(new DataModelApi.DataListener() {
            @Override
            public void onDataSent(int destId, byte[] data) {
                targets.add(destId);
                frames.add(data);
            }

            @Override
            public void onDataReceived(int sourceId, byte[] data) {
            }
        });
    }

    @After
    public void tearDown() {
        DataModelApi.setDataListener(null);
        AppHost.reset();
    }

    @Test
    public void sequenceRunsOneToFifteenInBothHeaderNibbles() {
        commands.initPassWord(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 16; i++) {
            // Sixteen calls make the sequence pass 15 at least once, so the wrap is always seen.
            commands.queryStatus(0, 0, 0xFFFF);
        }
        AppHost.idle(50);
        for (int i = 1; i < frames.size(); i++) {
            // Compares each frame with the one before rather than with a fixed start, so the
            // counter's value before this test does not matter; after 15 the next is 1, for
            // example 14, 15, 1.
            int previous = (frames.get(i - 1)[0] & 0xf0) >> 4;
            int seq = (frames.get(i)[0] & 0xf0) >> 4;
            assertEquals(previous == 15 ? 1 : previous + 1, seq);
            // Byte 4 is expected to carry the same sequence in its high nibble as byte 0.
            assertEquals(frames.get(i)[0] & 0xf0, frames.get(i)[4] & 0xf0);
        }
    }

    @Test
    public void framesCarryTargetGroupTypeMaskAndThePasswordCheck() {
        // The password is stored before initPassWord, so the frames below end with its check bytes
        // 0x13, 0xC6.
        RuntimeEnvironment.getApplication().getSharedPreferences("preference", Context.MODE_PRIVATE).edit()
                .putString("CURRENT_PASSWPRD_KEY", "1234").commit();
        commands.initPassWord(RuntimeEnvironment.getApplication());
        commands.setStripes(6, 0x32, 900, (byte) 7, (byte) 21, (byte) 9);
        commands.commondMode(0, 0, 0xFFFE, 2, 5, 3);
        commands.sendSelect(0, 0, 0x0085);
        AppHost.idle(50);

        // The stripes frame goes to id 6; the mode and select frames go to 0.
        assertEquals(List.of(6, 0, 0), targets);
        assertArrayEquals(new byte[]{0x32, 0x03, (byte) 0x84, 0x06, 7, 21, 9, 0x13, (byte) 0xC6}, tail(frames.get(0)));
        assertArrayEquals(new byte[]{0, (byte) 0xFF, (byte) 0xFE, 0x03, 2, 5, 1, 0x13, (byte) 0xC6}, tail(frames.get(1)));
        // The select frame is expected to end in zeros where the other two carry the password
        // check.
        assertArrayEquals(new byte[]{0, 0, (byte) 0x85, 0, 0, 0, 0, 0, 0}, tail(frames.get(2)));
        // The select frame's byte 0 is expected to carry 0x0e in its low nibble.
        assertEquals(0x0e, frames.get(2)[0] & 0x0f);
    }

    /** Bytes 1..9 with the sequence nibble of byte 4 dropped. */
    private static byte[] tail(byte[] frame) {
        // Copies frame bytes 1 to 9; t[3] is frame byte 4, whose high nibble holds the sequence
        // that would otherwise make the expected arrays depend on call order.
        byte[] t = new byte[9];
        System.arraycopy(frame, 1, t, 0, 9);
        t[3] &= 0x0f;
        return t;
    }
}
