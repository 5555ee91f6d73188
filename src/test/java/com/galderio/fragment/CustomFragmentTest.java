/*
 * Checks the custom tab's group list. The test adds Bluetooth lights, opens the tab, expands a
 * group and adds a light to it from a popup picker. It then sets that light's mode and colour in
 * the group's child row and blinks it. Next it saves and applies the group, and finally releases
 * the light, reading each step back from the loaded BleLight objects.
 */
package com.galderio.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.galderio.AppHost;
import com.galderio.R;
import com.galderio.activity.CenterActivity;
import com.galderio.bluetooth.BleUi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import standin.ble.BleLight;
import standin.ble.BleLights;

/** The custom tab: 17 groups, each holding lights with their own mode and colour. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        BleLights.load();
    }

    @After
    public void tearDown() {
        AppHost.reset();
    }

    @Test
    public void groupTakesALightItsModeAndColourThenSavesAppliesAndLetsItGo() throws Exception {
        CenterActivity home = AppHost.addBleLights(AppHost.enterHome());
        home.findViewById(R.id.custom_tab).performClick();
        AppHost.idle(200);
        RecyclerView groups = home.findViewById(R.id.rv_group);
        // Before any group is expanded, the list holds 17 group rows.
        assertEquals(17, groups.getAdapter().getItemCount());

        // Tapping group row 1 expands it, so row 2 becomes its child row.
        BleUi.row(groups, 1).performClick();
        AppHost.idle(300);
        BleUi.row(groups, 2).findViewById(R.id.child_item_icon).performClick();
        AppHost.idle(50);
        // The child icon opens a popup picker; its row 2 is expected to add the third loaded
        // light, which then holds mode 1 and colour 0 for group 1.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View icicle = BleUi.row(picker.getContentView().findViewById(R.id.rv_config), 2);
        icicle.findViewById(R.id.tv_add).performClick();
        AppHost.idle(400);
        List<BleLight> lights = BleLights.all();
        BleLight light = lights.get(2);
        assertArrayEquals(new int[]{1, 0}, light.getCustom(1));

        View child = BleUi.row(groups, 2);
        AppHost.shot(home, "ble-11-custom");
        // The child row's own dropdowns set mode row 3 and colour row 4, read back as the light's
        // custom pair for group 1.
        BleUi.pick(child.findViewById(R.id.db_mode), 3);
        BleUi.pick(child.findViewById(R.id.db_color), 4);
        assertArrayEquals(new int[]{3, 4}, light.getCustom(1));
        child.findViewById(R.id.textView).performClick();
        AppHost.idle(100);
        assertEquals(1, light.getLocates());

        View group = BleUi.row(groups, 1);
        // Save and apply are expected to reach only the added light; the first loaded light keeps
        // -1 as its saved group.
        group.findViewById(R.id.bt_save).performClick();
        group.findViewById(R.id.bt_apply).performClick();
        AppHost.idle(100);
        assertEquals(1, light.getCustomSaved());
        assertEquals(1, light.getCustomApplied());
        assertEquals(-1, lights.get(0).getCustomSaved());

        // Tapping the child icon again is expected to release the light from group 1, leaving the
        // list one row longer than the 17 groups.
        BleUi.row(groups, 2).findViewById(R.id.child_item_icon).performClick();
        AppHost.idle(100);
        assertNull(light.getCustom(1));
        assertEquals(17 + 1, groups.getAdapter().getItemCount());
    }
}
