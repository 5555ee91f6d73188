/*
 * Drives the custom tab of a light's screen under Robolectric and checks, through WifiLight.state,
 * what the light records. Tests call openCustomTab first: it stores the light, writes a 10 x 10
 * light map for it, opens treeMainActivity and sets tree and schemas. paint then picks a colour
 * and drags across two lights of that map in a schema editor. edited and saved read back the
 * light's static frame being edited and its saved schemas. Colours are compared with the alpha
 * byte masked off.
 */
package com.galderio.wifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.galderio.App;
import com.galderio.AppHost;
import com.galderio.R;
import com.galderio.wifi.data.LightMap;
import com.galderio.wifi.utils.GloveBox;
import com.galderio.wifi.widget.SchemaView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.Map;

/** The custom tab of a type 1 light: its schemas, painted on the light map and streamed to the light. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SchemaTest {
    /**
     * Every WifiLight call and state read in this class targets this one light.
     */
    private static final String ID = WifiLight.TREE301;
    /**
     * Set by openCustomTab and null until a test calls it, as is schemas below.
     */
    private treeMainActivity tree;
    private GridView schemas;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
    }

    @After
    public void tearDown() {
        AppHost.reset();
    }

    /** The light's map (a 10 x 10 grid of lights 0 to 99 on a 300 x 300 map), then its custom tab. */
    private void openCustomTab() {
        // Done before WifiLight.open so the screen already has the stored light and the
        // ENABLE_WIFI_CUSTOM setting when it starts.
        AppHost.storeWifiLights(ID);
        App.getApp().getSPUtils().put("ENABLE_WIFI_CUSTOM", true);
        LightMap map = new LightMap(300, 300);
        // Light i sits in column i % 10 and row i / 10, 30 units apart starting at 15: light 11 is
        // at (45, 45) and light 99 at (285, 285). paint aims at the same points.
        for (int i = 0; i < 100; i++)
            map.putLight((short) i, 15 + (i % 10) * 30, 15 + (i / 10) * 30, false);
        // Written under the path GloveBox gives for this ID before the screen opens, so the map
        // file is already there when the screen starts.
        map.saveToFile(GloveBox.getMapFileName(RuntimeEnvironment.getApplication(), ID));
        tree = WifiLight.open(ID, treeMainActivity.class);
        // Waits up to 10 s for the screen to settle before switching tabs.
        AppHost.waitFor("the status", 10000, () -> AppHost.settled(tree));
        tree.findViewById(R.id.custom_tab).performClick();
        AppHost.idle(500);
        schemas = tree.findViewById(R.id.gv_scmlist);
        assertTrue(schemas.isShown());
    }

    @Test
    public void addsEditsAndDeletesAStaticSchema() throws Exception {
        // The 3 after code 17 is the mode that the last check of this test expects the light to
        // return to once the schema is deleted.
        WifiLight.send(ID, 17, 3, 2, 4, 5);
        WifiLight.send(ID, 16, 1);
        openCustomTab();
        // Before any schema is saved the grid holds a single entry, and clicking position 0 opens
        // the static editor.
        assertEquals(1, schemas.getAdapter().getCount());
        schemas.performItemClick(null, 0, 0);
        SchemaStaticActivity add = AppHost.follow(tree, SchemaStaticActivity.class);
        int green = paint(add, 0, 0.33f);
        // edited gives -1 while the light has no editing frame. No masked colour (0 to 0xFFFFFF)
        // equals -1, so polling goes on.
        AppHost.waitFor("light 0 green on the light", 5000, () -> edited(0) == (green & 0xFFFFFF));
        // The drag in paint moves one column right, from light 0 onto light 1.
        AppHost.waitFor("light 1, dragged over, green on the light", 5000, () -> edited(1) == (green & 0xFFFFFF));
        add.findViewById(R.id.iv_save).performClick();
        // saved(0) stays null until the light stores schema 0.
        AppHost.waitFor("the schema saved on the light", 5000, () -> saved(0) != null);
        assertEquals(green & 0xFFFFFF, saved(0)[0]);
        // The delete at the end must also remove this file.
        File file = new File(GloveBox.getSchemaFilePath(tree, ID), "static1.scm");
        assertTrue(file.exists());
        // AppHost.back hands control back to tree before the grid is checked for two entries.
        add.onBackPressed();
        AppHost.back(add, tree);
        AppHost.waitFor("the schema listed", 5000, () -> schemas.getAdapter().getCount() == 2);

        // Position 0 again opens a SchemaStaticActivity. The checks below treat it as the saved
        // schema, since light 0 must still be green after this second save.
        schemas.performItemClick(null, 0, 0);
        SchemaStaticActivity edit = AppHost.follow(tree, SchemaStaticActivity.class);
        edit.findViewById(R.id.iv_save).performClick();
        // Light 11 is column 1, row 1; the drag also reaches light 12, which is not checked.
        int blue = paint(edit, 11, 0.66f);
        AppHost.waitFor("light 11 blue on the light", 5000, () -> edited(11) == (blue & 0xFFFFFF));
        edit.findViewById(R.id.iv_save).performClick();
        AppHost.waitFor("the edit saved on the light", 5000, () -> saved(0)[11] == (blue & 0xFFFFFF));
        assertEquals(green & 0xFFFFFF, saved(0)[0]);
        edit.onBackPressed();
        AppHost.back(edit, tree);

        // Waits on laid-out children rather than the adapter count, because the long-click and
        // delete below use getChildAt(0).
        AppHost.waitFor("the schema listed", 5000, () -> schemas.getChildCount() == 2);
        // The long-click goes straight to the listener. After a pause, the first row's iv_delete
        // is clicked and the confirm dialog's positive button pressed.
        schemas.getOnItemLongClickListener().onItemLongClick(schemas, schemas.getChildAt(0), 0, 0);
        AppHost.idle(300);
        schemas.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete must clear the schema on the light, its file and its grid entry, and the
        // light must return to mode 3 from the first send.
        AppHost.waitFor("the schema deleted on the light", 5000, () -> saved(0) == null);
        assertFalse(file.exists());
        assertEquals(1, schemas.getAdapter().getCount());
        AppHost.waitFor("the mode before the custom tab", 5000, () -> WifiLight.<Integer>state(ID, "mode") == 3);
    }

    @Test
    public void addsADynamicSchema() throws Exception {
        // With this setting on, clicking position 0 shows a choice dialog, and its first item
        // opens the dynamic editor.
        App.getApp().getSPUtils().put("ENABLE_ADD_DYNAMIC_SCHEMA", true);
        openCustomTab();
        schemas.performItemClick(null, 0, 0);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 0, 0);
        SchemaDynamicActivity add = AppHost.follow(tree, SchemaDynamicActivity.class);
        int color = paint(add, 5, 0.5f);
        // Only the newest frame streamed while editing must carry light 5's colour.
        AppHost.waitFor("frames with light 5 on the light", 5000, () -> {
            List<int[]> frames = WifiLight.state(ID, "dynamicEdit");
            return frames != null && frames.get(frames.size() - 1)[5] == (color & 0xFFFFFF);
        });
        add.findViewById(R.id.iv_save).performClick();
        // Once saved, any frame of the stored dynamic schema may hold the colour.
        AppHost.waitFor("the schema saved on the light", 5000, () -> {
            List<int[]> frames = WifiLight.state(ID, "dynamicSchema");
            return frames != null && frames.stream().anyMatch(frame -> frame[5] == (color & 0xFFFFFF));
        });
        assertTrue(new File(GloveBox.getSchemaFilePath(tree, ID), "dynamic.scm").exists());
        // The frame count is taken after the save and again 500 ms later; equal counts show that
        // no frames are streamed once the schema is saved.
        int frames = WifiLight.<List<int[]>>state(ID, "dynamicEdit").size();
        AppHost.idle(500);
        assertEquals("no frames after the save", frames, WifiLight.<List<int[]>>state(ID, "dynamicEdit").size());
        add.onBackPressed();
        AppHost.back(add, tree);
        // Leaving the editor must keep the last edit on the light.
        assertNotNull("the saved edit is not dropped on leaving", WifiLight.state(ID, "dynamicEdit"));
        AppHost.waitFor("the schema listed", 5000, () -> schemas.getAdapter().getCount() == 2);
    }

    /** Picks a colour on the bar at the given share of its width and paints one light and, dragging, the next with it. */
    private static int paint(Activity screen, int light, float hue) {
        // Taps the bar at mid-height and at width * hue; on a bar 300 px wide, a hue of 0.33 gives
        // x = 99.
        View bar = screen.findViewById(R.id.cv_colorselector);
        WifiLight.tap(bar, bar.getWidth() * hue, bar.getHeight() / 2f);
        SchemaView view = screen.findViewById(R.id.sv_schemaview);
        // The picked colour is read from the view's mLightColor field; the check fails if it is
        // pure red.
        int color = ReflectionHelpers.getField(view, "mLightColor");
        assertNotEquals(Color.RED, color);
        view.surfaceChanged(view.getHolder(), 0, 300, 300); // the host sizes the surface: 1 px a map unit
        // Window position of the view plus the light's map point at 1 px a unit: light 5 is column
        // 5, row 0, so x = at[0] + 165 and y = at[1] + 15.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + 15 + (light % 10) * 30;
        float y = at[1] + 15 + (light / 10) * 30;
        // Touches go to the decor view in window coordinates, hence the offset above. Each pause
        // lets one step be handled before the next is sent.
        View window = screen.getWindow().getDecorView();
        WifiLight.touch(window, MotionEvent.ACTION_DOWN, x, y);
        AppHost.idle(400);
        // Moves 30 px right, onto the next light in the row, and lifts there.
        WifiLight.touch(window, MotionEvent.ACTION_MOVE, x + 30, y);
        AppHost.idle(400);
        WifiLight.touch(window, MotionEvent.ACTION_UP, x + 30, y);
        return color;
    }

    /** A light's colour in the static schema the light is editing. */
    private static int edited(int light) {
        // Returns -1 when the light has no editing frame yet, so callers keep polling.
        int[] frame = WifiLight.state(ID, "staticEdit");
        return frame == null ? -1 : frame[light];
    }

    /**
     * The light's saved static schema for a group, or null when its map has no entry for it; the
     * tests use group 0.
     */
    private static int[] saved(int group) {
        return WifiLight.<Map<Integer, int[]>>state(ID, "staticSchemas").get(group);
    }
}
