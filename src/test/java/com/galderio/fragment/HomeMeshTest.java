/*
 * Checks that the home tab marks stored Bluetooth mesh lights online or offline by whether they
 * answer, and that polling goes on after lights are added by scan a second time. setUp opens the
 * database and stores three lights before any test enters home. air rewrites the lights'
 * properties file and reloads BleLights, and tearDown clears the system property and reloads, so
 * each test starts from the default file. position and status read rows by the light's place in
 * the app's device list.
 */
package com.galderio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galderio.App;
import com.galderio.AppHost;
import com.galderio.R;
import com.galderio.activity.CenterActivity;
import com.galderio.bluetooth.BleUi;
import com.galderio.bluetooth.data.DeviceModel;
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
import java.util.List;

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
        // Row 1 going online shows that the answers have arrived; only then are rows 0 and 2
        // checked.
        AppHost.waitFor("the lights' answers", 10000, () -> "Online".equals(status(rows, 1)));
        AppHost.shot(home, "ble-10-online");
        assertEquals("Online", status(rows, 0));
        assertEquals("Offline", status(rows, 2));
        // Expected to read 2, matching the two lights that answer.
        assertEquals("2", ((TextView) home.findViewById(R.id.tv_control)).getText().toString());
    }

    @Test
    public void lightsKeepBeingPolledAfterASecondAddByScan() throws Exception {
        // The C9 light (0006) is plugged in only after the first add.
        air("LA80000320006");
        CenterActivity home = AppHost.addBleLights(AppHost.enterHome());
        // With no names given, every light in the default file is back on the air.
        air();
        // The second add must return to the same home activity instance.
        assertSame(home, AppHost.addBleLights(home));
        RecyclerView rows = home.findViewById(R.id.rv_trees);
        AppHost.idle(3000);

        // The rope light (0004) and the new one are unplugged.
        air("LA70000310004", "LA80000320006");
        // Rows are looked up by id on each poll, since the list order can change as lights are
        // added; 40 seconds leaves room for several rounds of polling.
        AppHost.waitFor("two silent selects", 40000, () -> "Offline".equals(status(rows, position("LA70000310004")))
                && "Offline".equals(status(rows, position("LA80000320006"))));
        assertEquals("Online", status(rows, position("LA30000300003")));
    }

    /** Only these of the stand-in lights stay on the air. */
    private static void air(String... gone) throws Exception {
        // Starts from the default file on each call, so earlier calls do not pile up.
        String lights = new String(Files.readAllBytes(new File(BleLights.DEFAULT_FILE).toPath()));
        for (String name : gone) {
            // Replaces the "light.<id>" key with "#", so a line that began with that key becomes a
            // properties comment and the light is no longer loaded.
            lights = lights.replace("light." + name, "#");
        }
        File file = File.createTempFile("ble-lights", ".properties");
        file.deleteOnExit();
        Files.writeString(file.toPath(), lights);
        // BleLights reads the path from this property on load; tearDown clears it.
        System.setProperty(BleLights.PROPERTY, file.getPath());
        BleLights.load();
    }

    private static int position(String id) {
        List<DeviceModel> models = App.getApp().getDevicesList();
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).getDeviceSTId().equals(id)) {
                return i;
            }
        }
        // Fails the test outright rather than returning a position when the light is not in the
        // device list.
        throw new AssertionError(id + " not listed");
    }

    private static void store(int meshId, String id, String batch) {
        // Builds the device through the app and inserts it straight into the DAO, so it reads as
        // saved earlier.
        DaoManager.getInstance().getDaoSession().getDeviceModelDao().insert(App.getApp().addNewDevice(meshId, id, "0000", batch));
    }

    private static String status(RecyclerView rows, int position) {
        return ((TextView) BleUi.row(rows, position).findViewById(R.id.tv_status)).getText().toString();
    }
}
