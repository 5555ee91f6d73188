package com.galderio.wifi.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galderio.App;
import com.galderio.AppHost;
import com.galderio.R;
import com.galderio.activity.CenterActivity;
import com.galderio.wifi.data.WiFiStatus;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import standin.wifi.Lights;

/** Test side of the stand-in WiFi lights: opens a light's screen from the home tab and reads a light's state. */
final class WifiLight {
    static final String TREE301 = "010200000002000000015ccf7f000001";   // type 1, firmware 0.3.4
    static final String TREE301_OLD = "010200000002000000015ccf7f000002"; // type 1, firmware 0.2.22
    static final String VOICE = "010200000002000000035ccf7f000004";     // type 3, firmware 0.2.5

    private WifiLight() {
    }

    /** Stores the light, enters the home tab without an account, waits until it is online and taps it. */
    static <T extends Activity> T open(String id, Class<T> screen) {
        AppHost.storeWifiLights(id);
        return tap(AppHost.enterHome(), screen);
    }

    /** Waits until the first light of the home tab is online and taps it. */
    static <T extends Activity> T tap(CenterActivity center, Class<T> screen) {
        AppHost.waitFor("the light online", 10000,
                () -> App.getApp().getData().get(0).getStatus() == WiFiStatus.ONLINE_LAN);
        AppHost.idle(300);
        RecyclerView list = center.findViewById(R.id.rv_trees);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_base).performClick();
        AppHost.waitFor(screen.getSimpleName(), 5000, () -> shadowOf(center).peekNextStartedActivity() != null);
        return AppHost.follow(center, screen);
    }

    /** Sends a tree command to the light as the app frames it. */
    static void send(String id, int cmd, int... data) {
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++)
            bytes[i] = (byte) data[i];
        if (Lights.send(id, Lights.treeFrame(cmd, bytes)) == null)
            throw new AssertionError("the light doesn't answer");
    }

    /** A field of the stand-in light's state. */
    @SuppressWarnings("unchecked")
    static <T> T state(String id, String field) {
        Map<String, Object> all = ReflectionHelpers.callStaticMethod(Lights.class, "all");
        return ReflectionHelpers.getField(all.get(id), field);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        AppHost.idle(100);
    }

    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }
}
