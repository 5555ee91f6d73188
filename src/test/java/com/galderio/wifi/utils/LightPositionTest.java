/*
 * Builds NV21 frames in memory and feeds them to LightPosition between beginDecode and endDecode,
 * then reads the LightMap it produced. Each light is a square patch whose colour in each frame
 * gives one base-3 digit of its index. The first test checks which patches become lights and where
 * their centres fall. The second checks the errors for a resized frame, too few frames and a null
 * frame.
 */
package com.galderio.wifi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.galderio.AppHost;
import com.galderio.wifi.data.Coordinate;
import com.galderio.wifi.data.LightMap;
import com.galderio.wifi.data.NV21Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** LightPosition's decode: each light a patch whose colour per step spells its index in base 3. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LightPositionTest {
    /**
     * All frames are 40 by 40 pixels; patch and the expected centres depend on this width.
     */
    private static final int W = 40, H = 40;
    /**
     * Index i is digit i: red 0, green 1, blue 2.
     */
    private static final int[] CODE = {0xFF0000, 0x00FF00, 0x0000FF};

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
    }

    @After
    public void tearDown() {
        AppHost.reset();
    }

    @Test
    public void patchesThatNameNoLightAndSmallerEchoesOfALightAreLeftOut() throws Exception {
        // Five lights take two steps: light 4 shows green, green; light 2 blue, red.
        byte[] step1 = frame(), step2 = frame();
        // The first step frame holds the low digit. Light 4 is green, green: 1 + 1*3 = 4. Light 2
        // is blue, red: 2 + 0*3 = 2. Read the other way, light 2 would give 6, which is not below
        // 5.
        patch(step1, 4, 4, 4, CODE[1]);
        patch(step2, 4, 4, 4, CODE[1]);
        patch(step1, 20, 20, 8, CODE[2]);
        patch(step2, 20, 20, 8, CODE[0]);
        // A smaller reflection of light 2, a patch that reads 8, and a white lamp.
        patch(step1, 4, 30, 2, CODE[2]);
        patch(step2, 4, 30, 2, CODE[0]);
        // Blue, blue reads 2 + 2*3 = 8, outside the five lights, so it must be dropped.
        patch(step1, 30, 4, 4, CODE[2]);
        patch(step2, 30, 4, 4, CODE[2]);
        patch(step1, 14, 4, 4, 0xFFFFFF);
        patch(step2, 14, 4, 4, 0xFFFFFF);

        LightPosition position = new LightPosition();
        // Two base-3 steps cover indices 0 to 8, enough for five lights; one step covers only 0 to
        // 2.
        assertEquals(2, position.calCodeTimes(5));
        position.beginDecode(5);
        // The all-black frame comes ahead of the two code frames. The second test shows that a
        // black frame plus one code frame is too few.
        position.decodeImage(new NV21Image(frame(), W, H));
        position.decodeImage(new NV21Image(step1, W, H));
        position.decodeImage(new NV21Image(step2, W, H));
        position.endDecode();

        LightMap map = position.getLightMap();
        assertEquals(2, map.amount());
        Coordinate four = map.getLight((short) 4), two = map.getLight((short) 2);
        // Centre is corner plus half the size: 4 + 4/2 = 6 for light 4, and 20 + 8/2 = 24 for
        // light 2.
        assertEquals(Arrays.asList(6, 6), Arrays.asList((int) four.x, (int) four.y));
        assertEquals(Arrays.asList(24, 24), Arrays.asList((int) two.x, (int) two.y));
        // No patch reads red, red, so light 0 is absent. The echo of light 2, the patch reading 8
        // and the white square are not counted either, which leaves two lights.
        assertNull(map.getLight((short) 0));
    }

    @Test
    public void framesThatChangeSizeOrGoMissingFailTheDecode() throws Exception {
        LightPosition position = new LightPosition();
        position.beginDecode(5);
        position.decodeImage(new NV21Image(frame(), W, H));
        try {
            // W*H*3 bytes is exactly the NV21 size of an 80 by 40 frame, so only the size differs
            // from the first frame.
            position.decodeImage(new NV21Image(new byte[W * H * 3], W * 2, H));
            fail("a frame of another size was taken");
        } catch (CustomException expected) {
            assertEquals("Camera image size changed", expected.getMessage());
        }
        // The rejected frame leaves the decode running, and this second frame is its last.
        position.decodeImage(new NV21Image(frame(), W, H));
        try {
            position.endDecode();
            fail("one frame of two was enough");
        } catch (CustomException expected) {
            assertEquals("Missing camera images", expected.getMessage());
        }
        try {
            position.decodeImage(null);
            fail("no frame was taken");
        } catch (CustomException expected) {
            assertEquals("No camera image", expected.getMessage());
        }
    }

    /** A black NV21 frame. */
    private static byte[] frame() {
        // NV21 is W*H luma bytes followed by W*H/2 interleaved V and U bytes. Luma 0 with chroma
        // 128 is black.
        byte[] f = new byte[W * H * 3 / 2];
        Arrays.fill(f, W * H, f.length, (byte) 128);
        return f;
    }

    /** A square of one colour at even (x, y), even size. */
    private static void patch(byte[] f, int x, int y, int size, int rgb) {
        // The RGB to YUV weights are the full-range BT.601 ones. Math.min clamps the 255.5 that
        // pure blue gives for U, and pure red for V.
        int r = rgb >> 16 & 0xFF, g = rgb >> 8 & 0xFF, b = rgb & 0xFF;
        int u = (int) Math.min(255, -0.1687 * r - 0.3313 * g + 0.5 * b + 128);
        int v = (int) Math.min(255, 0.5 * r - 0.4187 * g - 0.0813 * b + 128);
        for (int py = y; py < y + size; py++) {
            for (int px = x; px < x + size; px++) {
                f[py * W + px] = (byte) (0.299 * r + 0.587 * g + 0.114 * b);
                // Each 2x2 pixel block shares one V byte and the U byte after it. An even corner
                // and an even size keep every block inside a single patch.
                f[W * H + py / 2 * W + px / 2 * 2] = (byte) v;
                f[W * H + py / 2 * W + px / 2 * 2 + 1] = (byte) u;
            }
        }
    }
}
