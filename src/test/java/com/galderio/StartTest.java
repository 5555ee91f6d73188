/*
 * Starts the app from its launcher screen and taps Skip, then checks that the home screen opens
 * with its home tab selected. Each test begins with AppHost.prepare() and ends with
 * AppHost.reset(), and screenshots of both screens are saved along the way.
 */
package com.galderio;

import static org.junit.Assert.assertTrue;

import com.galderio.activity.CenterActivity;
import com.galderio.activity.SplashScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app starts as a user starts it: the launcher shows the login form, Skip enters the home tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
    }

    @After
    public void tearDown() {
        AppHost.reset();
    }

    @Test
    public void launcherShowsLoginAndSkipEntersHome() throws Exception {
        SplashScreen splash = AppHost.launcher();
        AppHost.shot(splash, "1-login");

        splash.findViewById(R.id.bt_skip).performClick();
        // The test waits up to 10000 ms for the splash screen to be finishing, which shows that
        // Skip has moved on. Only then does it pick up the CenterActivity it started.
        AppHost.waitFor("CenterActivity", 10000, () -> splash.isFinishing());
        CenterActivity center = AppHost.follow(splash, CenterActivity.class);
        AppHost.idle(1000);
        AppHost.shot(center, "2-home");
        assertTrue(center.findViewById(R.id.home_tab).isSelected());
    }
}
