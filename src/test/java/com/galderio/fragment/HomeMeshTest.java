package com.galderio.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galderio.App;
import com.galderio.AppHost;
import com.galderio.R;
import com.galderio.activity.CenterActivity;
import com.galderio.bluetooth.BleUi;
import com.galderio.greendao.DaoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import standin.ble.BleLights;

/** The home tab's Bluetooth lights follow the mesh: those that answer are online, the others offline. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeMeshTest {

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        BleLights.load();
        // Stored on an earlier day: two lights on the air, and one (0009) that isn't.
        DaoManager.getInstance().init(RuntimeEnvironment.getApplication());
        store(3, "LA30000300003", "30");
        store(4, "LA70000310004", "31");
        store(9, "LA30000300009", "30");
    }

    @After
    public void tearDown() {
        AppHost.reset();
        System.clearProperty(BleLights.PROPERTY);
        BleLights.load();
    }

    @Test
    public void lightsThatAnswerTheMeshTurnOnlineOthersStayOffline() throws Exception {
        CenterActivity home = AppHost.enterHome();
        RecyclerView rows = home.findViewById(R.id.rv_trees);
        AppHost.waitFor("the lights' answers", 10000, () -> "Online".equals(status(rows, 1)));
        AppHost.shot(home, "ble-10-online");
        assertEquals("Online", status(rows, 0));
        assertEquals("Offline", status(rows, 2));
        assertEquals("2", ((TextView) home.findViewById(R.id.tv_control)).getText().toString());
    }

    @Test
    public void lightThatStopsAnsweringGoesOffline() throws Exception {
        CenterActivity home = AppHost.enterHome();
        RecyclerView rows = home.findViewById(R.id.rv_trees);
        AppHost.waitFor("the lights' answers", 10000, () -> "Online".equals(status(rows, 1)));

        // The rope light (0004) is unplugged.
        File file = File.createTempFile("ble-lights", ".properties");
        file.deleteOnExit();
        Files.writeString(file.toPath(), new String(Files.readAllBytes(new File(BleLights.DEFAULT_FILE).toPath()))
                .replace("light.LA70000310004", "#"));
        System.setProperty(BleLights.PROPERTY, file.getPath());
        BleLights.load();
        AppHost.waitFor("two silent selects", 40000, () -> "Offline".equals(status(rows, 1)));
        assertEquals("Online", status(rows, 0));
    }

    private static void store(int meshId, String id, String batch) {
        DaoManager.getInstance().getDaoSession().getDeviceModelDao().insert(App.getApp().addNewDevice(meshId, id, "0000", batch));
    }

    private static String status(RecyclerView rows, int position) {
        return ((TextView) BleUi.row(rows, position).findViewById(R.id.tv_status)).getText().toString();
    }
}
