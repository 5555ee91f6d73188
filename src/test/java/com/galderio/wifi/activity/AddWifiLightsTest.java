/*
 * Walks the add-WiFi-lights flows from the home tab. In smart config the phone sends the router's
 * password and then scans for lights that answer. On the AP path the phone joins a light's own
 * network to hand it the router, and the app also refuses to add when WiFi is off or on 5 GHz.
 * AppHost.wifi switches the phone's current network between steps, so each flow's checks depend on
 * the order in which the network changes and the buttons are pressed. openStaConnect supplies the
 * shared route from home to the STA connect screen.
 */
package com.galderio.wifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galderio.App;
import com.galderio.AppHost;
import com.galderio.R;
import com.galderio.activity.AddPreviewActivity;
import com.galderio.activity.CenterActivity;
import com.galderio.wifi.data.WiFiStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import standin.wifi.Lights;

/** Adding WiFi lights: smart config (ESP-Touch) and the AP path, from the home tab back to it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddWifiLightsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
    }

    @After
    public void tearDown() {
        AppHost.reset();
    }

    @Test
    public void smartConfigAddsTheAnsweringLightsToHome() throws Exception {
        StaConnectActivity sta = openStaConnect();
        TextView ssid = sta.findViewById(R.id.ap_ssid_text);
        // The SSID is filled in from the current network after the screen opens, so the test waits
        // before typing the password.
        AppHost.waitFor("the router's SSID", 3000, () -> "HomeRouter".equals(ssid.getText().toString()));
        AppHost.shot(sta, "add-sta-connect");

        ((TextView) sta.findViewById(R.id.tv_psw)).setText("secret99");
        sta.findViewById(R.id.confirm_btn).performClick();
        APScanActivity scan = AppHost.next(sta, APScanActivity.class, 10000);
        TextView count = scan.findViewById(R.id.tv_hint3);
        AppHost.waitFor("the count", 5000, () -> count.isShown());
        AppHost.shot(scan, "add-scan");
        // The hint shows the number of lights found, here 4.
        assertEquals(scan.getString(R.string.hint_note5, 4), count.getText().toString());

        // The scan screen moves on by itself to the list of found lights.
        APAddActivity found = AppHost.next(scan, APAddActivity.class, 8000);
        RecyclerView list = found.findViewById(R.id.rv_new);
        AppHost.waitFor("the found lights", 3000, () -> list.getChildCount() == 4);
        AppHost.shot(found, "add-ap-add");
        // Every found light starts selected, so one tap on add takes all four.
        for (int i = 0; i < 4; i++) {
            assertTrue(((CheckBox) list.getChildAt(i).findViewById(R.id.cb_select)).isChecked());
        }
        found.findViewById(R.id.bt_add).performClick();
        CenterActivity home = AppHost.next(found, CenterActivity.class, 5000);
        RecyclerView rows = home.findViewById(R.id.rv_trees);
        // Four rows are not enough: each light's status must also reach ONLINE_LAN before the row
        // text is checked.
        AppHost.waitFor("the lights online", 10000, () -> rows.getChildCount() == 4
                && App.getApp().getData().stream().allMatch(light -> light.getStatus() == WiFiStatus.ONLINE_LAN));
        AppHost.shot(home, "add-home");
        for (int i = 0; i < 4; i++) {
            assertEquals(home.getString(R.string.str_online),
                    ((TextView) rows.getChildAt(i).findViewById(R.id.tv_status)).getText().toString());
        }
    }

    /** From the home tab through AddPreviewActivity and WifiPreviewActivity to StaConnectActivity. */
    private static StaConnectActivity openStaConnect() {
        CenterActivity center = AppHost.enterHome();
        // The add tab opens a chooser of light types, where tv_wifi_type picks WiFi.
        center.findViewById(R.id.add_tab).performClick();
        AddPreviewActivity add = AppHost.follow(center, AddPreviewActivity.class);
        add.findViewById(R.id.tv_wifi_type).performClick();
        WifiPreviewActivity preview = AppHost.next(add, WifiPreviewActivity.class, 5000);
        preview.findViewById(R.id.bt_next).performClick();
        return AppHost.follow(preview, StaConnectActivity.class);
    }

    @Test
    public void apModeSendsTheRouterToTheLightThenScans() throws Exception {
        StaConnectActivity sta = openStaConnect();
        // Switches to the AP path, which shows the preview again before the AP connect screen.
        sta.findViewById(R.id.tv_apmode).performClick();
        WifiPreviewActivity preview = AppHost.follow(sta, WifiPreviewActivity.class);
        preview.findViewById(R.id.bt_next).performClick();
        APConnectActivity connect = AppHost.follow(preview, APConnectActivity.class);
        TextView ssid = connect.findViewById(R.id.ap_ssid_text);
        AppHost.waitFor("the router's SSID", 3000, () -> "HomeRouter".equals(ssid.getText().toString()));
        ((TextView) connect.findViewById(R.id.tv_psw)).setText("apmode77");
        AppHost.shot(connect, "add-ap-connect");
        connect.findViewById(R.id.confirm_btn).performClick();
        APNextActivity apNext = AppHost.follow(connect, APNextActivity.class);

        apNext.findViewById(R.id.bt_next).performClick();
        // The phone is still on the router, so the first tap only asks the user to join the
        // light's network.
        assertEquals(apNext.getString(R.string.hint_change_to_ap), AppHost.toast());
        // Joins the light's own network on 2412 MHz, a 2.4 GHz channel, so the second tap can send
        // the router's details.
        AppHost.wifi("ShowTree_0003", "5c:cf:7f:00:00:03", 2412);
        apNext.findViewById(R.id.bt_next).performClick();
        // Reads the lights' map by reflection to check what each light received.
        Map<String, ?> lights = ReflectionHelpers.callStaticMethod(Lights.class, "all");
        AppHost.waitFor("the router set on the light", 5000, () -> lights.values().stream()
                .anyMatch(light -> "apmode77".equals(ReflectionHelpers.getField(light, "routerPassword"))));
        // Back on the router, the app goes on to scan for the light on the router's network.
        AppHost.wifi("HomeRouter", "5c:cf:7f:00:00:99", 2437);
        AppHost.next(apNext, APScanActivity.class, 15000);
    }

    @Test
    public void noWifiAndFiveGigahertzAreRefused() throws Exception {
        CenterActivity center = AppHost.enterHome();
        center.findViewById(R.id.add_tab).performClick();
        AddPreviewActivity add = AppHost.follow(center, AddPreviewActivity.class);
        // No current network at all.
        AppHost.wifi(null, null, 0);
        add.findViewById(R.id.tv_wifi_type).performClick();
        assertEquals(add.getString(R.string.hint_no_wifi1), AppHost.toast());
        // The add is refused before any screen starts.
        assertNull(shadowOf(add).peekNextStartedActivity());

        // 5180 MHz lies in the 5 GHz band, which the preview lets through but the STA connect
        // screen flags.
        AppHost.wifi("HomeRouter5G", "5c:cf:7f:00:00:98", 5180);
        add.findViewById(R.id.tv_wifi_type).performClick();
        WifiPreviewActivity preview = AppHost.next(add, WifiPreviewActivity.class, 5000);
        preview.findViewById(R.id.bt_next).performClick();
        StaConnectActivity sta = AppHost.follow(preview, StaConnectActivity.class);
        assertEquals(sta.getString(R.string.hint_no_5g_wifi), AppHost.toast());
        // Clears the toast raised on opening the screen, so the next check sees the one raised by
        // confirm.
        ShadowToast.reset();
        ((TextView) sta.findViewById(R.id.tv_psw)).setText("secret99");
        sta.findViewById(R.id.confirm_btn).performClick();
        assertEquals(sta.getString(R.string.hint_no_5g_wifi), AppHost.toast());
        // Gives any delayed start time to happen before checking that none did.
        AppHost.idle(1500);
        assertNull(shadowOf(sta).peekNextStartedActivity());
    }
}
