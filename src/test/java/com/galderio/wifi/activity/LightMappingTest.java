/*
 * Tests camera mapping of a WiFi light's LEDs. The collect screen drives the LED colours while the
 * test turns the current colours into camera frames, and the decoded map must put each LED where
 * it was drawn. openCustomTab and openCamera follow the app's own screens to the camera, then hand
 * the camera view a surface by hand, since no window creates one. x and y fix where each LED
 * appears on screen, show paints those spots into an NV21 preview frame, and seenMap builds the
 * same positions as a LightMap for tests that start after decoding. Other tests save the map, send
 * its layouts to the light, and try layout modes with their layers and angle.
 */
package com.galderio.wifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.ImageReader;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galderio.App;
import com.galderio.AppHost;
import com.galderio.R;
import com.galderio.wifi.data.Coordinate;
import com.galderio.wifi.data.LightMap;
import com.galderio.wifi.utils.GloveBox;
import com.galderio.wifi.utils.SchemaManager;
import com.galderio.wifi.utils.UDPReq;
import com.galderio.wifi.widget.CameraView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Mapping the H1 stand-in light's LEDs with the phone's camera, from treeMainActivity's custom tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LightMappingTest {
    private static final String H1 = "010200000002000000015ccf7f000001";
    /**
     * Number of LEDs the map must hold; the layout arrays sent to the light carry one extra entry,
     * 302.
     */
    private static final int LIGHTS = 301;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
    }

    @After
    public void tearDown() {
        AppHost.reset();
    }

    @Test
    public void collectFindsEachLightWhereTheCameraSawIt() throws Exception {
        LightCollectActivity screen = openCamera(openCustomTab());
        // The CameraView's camera, read by reflection so the test can check its parameters and
        // feed it frames.
        Camera camera = ReflectionHelpers.getField(screen.findViewById(R.id.cameraView), "mCamera");

        screen.findViewById(R.id.btn_exposure).performClick();
        assertTrue(screen.findViewById(R.id.sliders_container).isShown());
        ((SeekBar) screen.findViewById(R.id.exposure_seekbar)).setProgress(8);
        // The test expects slider progress 8 to give exposure compensation 2.
        assertEquals(2, camera.getParameters().getExposureCompensation());
        screen.findViewById(R.id.iv_exposure_lock).performClick();
        // Relies on openCamera having marked the lock as supported.
        assertTrue(camera.getParameters().getAutoExposureLock());
        AppHost.shot(screen, "mapping-collect");

        screen.findViewById(R.id.btn_cb_start).performClick();
        // Each poll feeds a fresh frame painted from the LEDs' current colours, so the frames
        // follow whatever the app sets while collecting; polling ends once the result screen is
        // requested.
        AppHost.waitFor("the map result", 30000, () -> {
            show(camera, true);
            return shadowOf(screen).peekNextStartedActivity() != null;
        });
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(SureCollectResultActivity.class.getName(), result.getComponent().getClassName());
        // The decoded map travels in the start intent under the "lightMap" extra.
        LightMap map = (LightMap) result.getSerializableExtra("lightMap");
        assertEquals(LIGHTS, map.amount());
        Coordinate first = map.getLight((short) 0);
        // Compares offsets from light 0 rather than absolute coordinates, so a shift of the whole
        // map passes but any scale or order error fails; for light 17 the expected offset is x 28,
        // y 32.
        for (short i = 0; i < LIGHTS; i++) {
            Coordinate c = map.getLight(i);
            assertEquals("x of light " + i, x(i) - x(0), c.x - first.x);
            assertEquals("y of light " + i, y(i) - y(0), c.y - first.y);
        }
        // After collecting, the app is expected to set all LEDs back to 0xFAFAFA.
        AppHost.waitFor("the lights white again", 5000, () -> Arrays.stream(colours()).allMatch(c -> c == 0xFAFAFA));
    }

    @Test
    public void aDecodeThatFindsNoLightShowsItsErrorAndTheRetryButtons() throws Exception {
        LightCollectActivity screen = openCamera(openCustomTab());
        Camera camera = ReflectionHelpers.getField(screen.findViewById(R.id.cameraView), "mCamera");

        screen.findViewById(R.id.btn_cb_start).performClick();
        AppHost.waitFor("the retry buttons", 30000, () -> {
            // All-black frames light nothing, so the decode finds no light.
            show(camera, false);
            return screen.findViewById(R.id.ll_errbuttons).isShown();
        });
        assertEquals(screen.getString(R.string.custom_hint_error, "No Light is found!"),
                ((TextView) screen.findViewById(R.id.tv_prohint)).getText().toString());
        AppHost.shot(screen, "mapping-collect-error");

        ((ViewGroup) screen.findViewById(R.id.ll_errbuttons)).getChildAt(1).performClick();
        assertTrue(screen.findViewById(R.id.cameraView).isShown());
        assertTrue(screen.findViewById(R.id.btn_cb_start).isEnabled());
    }

    @Test
    public void resultSavesTheMapSendsTheLayoutsAndTheCustomTabShowsTheSchemaGrid() throws Exception {
        treeMainActivity tree = openCustomTab();
        LightCollectActivity collect = openCamera(tree);
        // What the decode hands on: the lights where the camera saw them.
        collect.startActivityForResult(new Intent(collect, SureCollectResultActivity.class)
                .putExtra("lightMap", seenMap()), 3345);
        SureCollectResultActivity sure = AppHost.follow(collect, SureCollectResultActivity.class);
        AppHost.shot(sure, "mapping-result");
        SchemaManager shown = ReflectionHelpers.getField(sure.findViewById(R.id.sv_schemaview), "mSchemaManager");
        // The schema view shows every light of the map.
        assertEquals(LIGHTS, shown.getLights().size());

        sure.findViewById(R.id.btn_save).performClick();
        // Save ends by finishing the screen.
        AppHost.waitFor("the result saved", 10000, sure::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(sure).getResultCode());
        byte[][] layouts = WifiLight.state(H1, "layouts");
        // Two layout arrays reach the light, each 1 + LIGHTS = 302 long.
        assertEquals(1 + LIGHTS, layouts[0].length);
        assertEquals(1 + LIGHTS, layouts[1].length);
        // The map file is named per light id through GloveBox.
        LightMap saved = LightMap.loadFromFile(GloveBox.getMapFileName(sure, H1));
        assertEquals(LIGHTS, saved.amount());

        // Going back from the result also finishes the collect screen, and the custom tab then
        // shows the schema grid and its camera button.
        AppHost.back(sure, collect);
        assertTrue(collect.isFinishing());
        AppHost.back(collect, tree);
        AppHost.shot(tree, "mapping-custom-grid");
        assertTrue(tree.findViewById(R.id.gv_scmlist).isShown());
        assertTrue(tree.findViewById(R.id.toolbar).findViewById(R.id.btn_camera).isShown());
    }

    @Test
    public void layoutsAreTestedOnTheLightAndTheirLayersAndAngleSaved() throws Exception {
        // A saved map lets the custom tab show its schema grid straight away.
        seenMap().saveToFile(GloveBox.getMapFileName(RuntimeEnvironment.getApplication(), H1));
        App.getApp().getSPUtils().put("ENABLE_TEST_RELAYOUTS", true);
        treeMainActivity tree = openCustomTab();
        GridView grid = tree.findViewById(R.id.gv_scmlist);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        SchemaStaticActivity schema = AppHost.follow(tree, SchemaStaticActivity.class);
        schema.findViewById(R.id.btn_layouts).performClick();
        ConfigsPreActivity pre = AppHost.follow(schema, ConfigsPreActivity.class);
        AppHost.shot(pre, "mapping-configs-pre");
        pre.findViewById(R.id.bt_config2).performClick();
        ConfigsActivity configs = AppHost.follow(pre, ConfigsActivity.class);
        TextView layers = configs.findViewById(R.id.tv_result1);
        // 30 layers before any slider moves.
        assertEquals("30", layers.getText().toString());

        ((SeekBar) configs.findViewById(R.id.sb_layouts)).setProgress(5);
        ((SeekBar) configs.findViewById(R.id.sb_angle)).setProgress(60);
        // Layer slider progress 5 shows 25 layers.
        assertEquals("25", layers.getText().toString());
        AppHost.shot(configs, "mapping-configs");
        configs.findViewById(R.id.bt_test).performClick();
        // Test sends the layout and switches the light to mode 12 for the second layout.
        AppHost.waitFor("the light in its layer mode", 5000, () -> WifiLight.<Integer>state(H1, "mode") == 12);
        byte[][] layouts = WifiLight.state(H1, "layouts");
        assertEquals(1 + LIGHTS, layouts[1].length);

        configs.findViewById(R.id.btn_save).performClick();
        assertTrue(configs.isFinishing());
        // Save keeps the layers and angle in preferences under the config2 keys.
        assertEquals(25, App.getApp().getSPUtils().getInt("config2"));
        assertEquals(60, App.getApp().getSPUtils().getInt("config2_angle"));

        // Bottom to top (direction 0) and arc (3): the light echoes each and takes modes 11 and 13.
        int[][] layoutModes = {{R.id.bt_config1, 11}, {R.id.bt_config3, 13}};
        // Each round goes back to the chooser, opens the other layout, tests it and waits for its
        // mode.
        for (int[] layoutMode : layoutModes) {
            AppHost.back(configs, pre);
            pre.findViewById(layoutMode[0]).performClick();
            configs = AppHost.follow(pre, ConfigsActivity.class);
            configs.findViewById(R.id.bt_test).performClick();
            AppHost.waitFor("mode " + layoutMode[1], 5000, () -> WifiLight.<Integer>state(H1, "mode") == layoutMode[1]);
        }
    }

    // ---- the program's own way to the camera screen

    private treeMainActivity openCustomTab() throws Exception {
        AppHost.storeWifiLights(H1);
        // Set before the light's screen opens, ahead of the custom tab click.
        App.getApp().getSPUtils().put("ENABLE_WIFI_CUSTOM", true);
        treeMainActivity tree = WifiLight.tap(AppHost.enterHome(), treeMainActivity.class);
        // Waits until the light's firmware version is known before opening the custom tab.
        AppHost.waitFor("the firmware version", 10000, () -> UDPReq.getInstance().getmDeviceInfo().getVersion() != null);
        tree.findViewById(R.id.custom_tab).performClick();
        AppHost.idle(300);
        return tree;
    }

    /** The custom tab's camera button, the mapping hint's OK, and the camera's preview surface. */
    private LightCollectActivity openCamera(treeMainActivity tree) {
        tree.findViewById(R.id.content_frame).findViewById(R.id.btn_camera).performClick();
        AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirms the mapping hint; the collect screen opens only after that.
        hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        LightCollectActivity collect = AppHost.follow(tree, LightCollectActivity.class);

        // Marks auto-exposure lock as supported on camera 0's parameters, which the lock check in
        // the first test relies on.
        Camera.open(0).getParameters().set("auto-exposure-lock-supported", "true");
        CameraView view = collect.findViewById(R.id.cameraView);
        SurfaceHolder holder = new Preview();
        // No window creates the surface here, so the test injects its own holder and calls
        // surfaceCreated itself.
        ReflectionHelpers.setField(view, "mHolder", holder);
        view.surfaceCreated(holder);
        // One frame with the LEDs lit before returning.
        show(ReflectionHelpers.getField(view, "mCamera"), true);
        return collect;
    }

    // ---- the camera: what it sees of the stand-in light

    private static int x(int light) {
        // LEDs sit 16 to a row, 28 pixels apart from x 16; light 300 is at x 16 + 28 * 12 = 352.
        return 16 + 28 * (light % 16);
    }

    private static int y(int light) {
        // Rows are 32 pixels apart from y 16; light 300 is in row 18, at y 16 + 32 * 18 = 592, so
        // the 6x6 patches of all 301 lights never touch.
        return 16 + 32 * (light / 16);
    }

    /** The map of the lights as the camera sees them, fitted as LightCollectActivity fits it. */
    private static LightMap seenMap() {
        // Each light is placed at the centre of its 6x6 patch, 3 pixels in from its corner.
        LightMap map = new LightMap(480, 640);
        for (short i = 0; i < LIGHTS; i++) {
            map.putLight(i, x(i) + 3, y(i) + 3, false);
        }
        // scaleMap fits the map as the collect screen does, so later screens get what a real
        // decode would hand on.
        map.scaleMap();
        return map;
    }

    /** Hands the camera one NV21 frame: each LED a 6x6 patch of its colour on black, when shown. */
    private static void show(Camera camera, boolean lights) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        // NV21 holds w*h luma bytes followed by w*h/2 bytes of interleaved V and U, one pair for
        // each 2x2 block.
        byte[] frame = new byte[w * h * 3 / 2];
        // Luma 0 with chroma 128 is black, the background.
        Arrays.fill(frame, w * h, frame.length, (byte) 128);
        // With lights false the array is empty, so the loop draws nothing.
        int[] colours = lights ? colours() : new int[0];
        for (int i = 0; i < colours.length; i++) {
            int r = colours[i] >> 16 & 0xFF, g = colours[i] >> 8 & 0xFF, b = colours[i] & 0xFF;
            // Full-range YUV from RGB; pure red 0xFF0000 gives Y 76, U 84 and V 255.5, which the
            // cast makes 255.
            int yy = (int) (0.299 * r + 0.587 * g + 0.114 * b);
            int u = (int) (-0.1687 * r - 0.3313 * g + 0.5 * b + 128);
            int v = (int) (0.5 * r - 0.4187 * g - 0.0813 * b + 128);
            // The preview shows the frame turned 90 degrees clockwise: (px, py) on screen is
            // (py, h - 1 - px) in the frame.
            for (int py = y(i); py < y(i) + 6; py++) {
                for (int px = x(i); px < x(i) + 6; px++) {
                    // With a preview 480 high, screen point (16, 20) is written at frame column
                    // 20, row 463.
                    int fx = py, fy = h - 1 - px;
                    frame[fy * w + fx] = (byte) yy;
                    // One V,U pair serves each 2x2 block, so pixels sharing a block write the same
                    // pair.
                    int uv = w * h + (fy / 2) * w + (fx / 2) * 2;
                    // NV21 stores V before U.
                    frame[uv] = (byte) Math.min(255, v);
                    frame[uv + 1] = (byte) Math.min(255, u);
                }
            }
        }
        // Robolectric's shadow camera hands the frame to the preview callback that the camera view
        // set.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** The colours the app's commands have set on the stand-in light's LEDs. */
    private static int[] colours() {
        // A copy, so the caller's checks do not see later changes.
        return WifiLight.<int[]>state(H1, "pixels").clone();
    }

    /** The preview surface that the phone's window gives the camera view. */
    private static final class Preview implements SurfaceHolder {
        /**
         * A real Surface from an ImageReader, 720 by 1280 like getSurfaceFrame, gives the camera
         * something to preview into.
         */
        private final Surface surface = ImageReader.newInstance(720, 1280, PixelFormat.RGBA_8888, 2).getSurface();

        @Override public void addCallback(Callback callback) { }
        @Override public void removeCallback(Callback callback) { }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        /**
         * Null, since the test draws nothing on the holder.
         */
        @Override public Canvas lockCanvas() { return null; }
        @Override public Canvas lockCanvas(Rect dirty) { return null; }
        @Override public void unlockCanvasAndPost(Canvas canvas) { }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, 720, 1280); }
        @Override public Surface getSurface() { return surface; }
    }
}
