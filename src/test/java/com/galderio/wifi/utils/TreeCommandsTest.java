/*
 * Checks the byte layout of the frames TreeCommands.wifiTreeCmd builds, including lengths,
 * sequence bytes and the XOR check. Also checks that an empty timerInfo array survives a round
 * trip through TimerInfoArrayConverter, and how EspUtils.compareVersions1 compares versions of
 * different lengths.
 */
package com.galderio.wifi.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galderio.wifi.data.timerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** The bytes the WiFi light commands rest on, the version rule, and the timer periods as the database keeps them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class TreeCommandsTest {

    @Test
    public void aTreeCommandIsFramedWithLittleEndianLengthsSequencesAndAnXorCheck() {
        // 300 data bytes need a two-byte length: 300 = 0x012C, stored low byte first as 0x2C,
        // 0x01.
        byte[] data = new byte[300];
        Arrays.fill(data, (byte) 0x5A);
        byte[] frame = TreeCommands.wifiTreeCmd(1, 36, data);
        assertEquals(6 + 8 + 300, frame.length);
        assertArrayEquals(new byte[]{2, 0x61}, Arrays.copyOfRange(frame, 0, 2));
        // Bytes 4 and 5 hold the inner length little-endian: 0x0134 = 308 = 8 header bytes + 300
        // data bytes.
        assertArrayEquals(new byte[]{0, 0x34, 0x01}, Arrays.copyOfRange(frame, 3, 6));
        assertArrayEquals(new byte[]{1, 1, 0}, Arrays.copyOfRange(frame, 6, 9));
        // Byte 11 is the command, here 36, followed by the data length.
        assertArrayEquals(new byte[]{36, 0x2C, 0x01}, Arrays.copyOfRange(frame, 11, 14));
        assertArrayEquals(data, Arrays.copyOfRange(frame, 14, frame.length));
        // Byte 10 is the XOR of every inner byte from 6 on, skipping byte 10 itself.
        assertEquals(xor(frame), frame[10]);

        // Null data yields an empty body: inner length 8, data length 0, frame length 14.
        byte[] next = TreeCommands.wifiTreeCmd(1, 1, null);
        assertEquals(14, next.length);
        assertEquals(8, next[4]);
        assertEquals(0, next[12]);
        // Bytes 2 and 9 go up by one with each call, so these checks hold only because the two
        // calls run back to back in this test. The byte casts allow for wrap-around past 255.
        assertEquals((byte) (frame[2] + 1), next[2]);
        assertEquals((byte) (frame[9] + 1), next[9]);
        assertEquals(xor(next), next[10]);
    }

    @Test
    public void noTimerPeriodsReadBackAsNone() {
        TimerInfoArrayConverter converter = new TimerInfoArrayConverter();
        // The empty array must come back as a zero-length array, not as null.
        assertEquals(0, converter.convertToEntityProperty(converter.convertToDatabaseValue(new timerInfo[0])).length);
    }

    @Test
    public void aLongerVersionIsNewerOnlyByANonzeroExtraPart() {
        // The shorter version counts as having a zero third part: 1 > 0 makes "1.2.1" newer, while
        // "1.2.0" ties and is not newer.
        assertTrue(EspUtils.compareVersions1("1.2.1", "1.2"));
        assertFalse(EspUtils.compareVersions1("1.2.0", "1.2"));
    }

    /** XOR of the inner packet (from byte 6) without its check byte. */
    private static byte xor(byte[] frame) {
        // Mirrors the check byte's rule, so the test does not depend on the byte's value.
        byte x = 0;
        for (int i = 6; i < frame.length; i++)
            if (i != 10)
                x ^= frame[i];
        return x;
    }
}
