package com.galderio;

import com.galderio.activity.CenterActivity;
import com.galderio.activity.SplashScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start command (README: mvn -B test -Dtest=AppLauncher). Under Robolectric, the app's
 * host here, it starts the stand-ins, opens the manifest's launcher screen and goes on as a user
 * does: Skip into the home tab, then add the stand-in WiFi and Bluetooth lights, which the home tab
 * then lists online. Every screen it reaches is saved under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @After
    public void tearDown() {
        AppHost.saveScreens = false;
        AppHost.reset();
    }

    @Test
    public void start() throws Exception {
        AppHost.prepare();
        AppHost.saveScreens = true;
        SplashScreen splash = AppHost.launcher();
        AppHost.shot(splash, "01-SplashScreen-login");
        splash.findViewById(R.id.bt_skip).performClick();
        AppHost.waitFor("the home tab", 10000, splash::isFinishing);
        CenterActivity home = AppHost.follow(splash, CenterActivity.class);
        home = AppHost.addWifiLights(home, "router-password");
        home = AppHost.addBleLights(home);
        AppHost.waitFor("the lights online", 20000, () -> App.getApp().isAllWifiLANOnline()
                && App.getApp().getAllOnlineDevice().size() == App.getApp().getDevicesList().size());
        AppHost.idle(1000);
        AppHost.shot(home, "99-home");
    }
}
