/*
 * Pins the two bytes that getBytesCRC returns for three password strings.
 */
package com.galderio.bluetooth.utils;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The password check bytes that end every mesh frame. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CrcCcittXModemTest {

    @Test
    public void passwordCheckIsXModemCrcOfThePaddedHexPassword() {
        // The "1234" pair is the same one CommandsTest expects at the end of its mode and stripes
        // frames.
        assertArrayEquals(new byte[]{0x13, (byte) 0xC6}, CrcCcittXModem.getBytesCRC("1234"));
        assertArrayEquals(new byte[]{0, 0}, CrcCcittXModem.getBytesCRC(""));
        assertArrayEquals(new byte[]{0x00, 0x42}, CrcCcittXModem.getBytesCRC("2206"));
    }
}
