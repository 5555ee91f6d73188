package com.galderio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.appcompat.widget.Toolbar;

import com.blankj.utilcode.util.SPUtils;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.galderio.AppHost;
import com.galderio.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The help pages, from the account tab: each row opens its image, and the guides' counters go up. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpTest {
    private static final int[] ROWS = {R.id.rl_help1, R.id.rl_help2, R.id.rl_help3, R.id.rl_help4, R.id.rl_help5, R.id.rl_help6};
    private static final int[] TITLES = {R.string.tab_help1, R.string.tab_help2, R.string.tab_help3,
            R.string.tab_help4, R.string.tab_help5, R.string.tab_help6};
    /** What the BLE screens (and the custom tab) read to hide their guides; the privacy page counts nothing. */
    private static final String[] COUNTERS = {"NewC9Help", "NewRopeHelp", "OldC9Help", "OldRopeHelp", "CustomHelp"};

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
    }

    @After
    public void tearDown() {
        AppHost.reset();
    }

    @Test
    public void eachHelpRowShowsItsZoomableImageAndCounts() throws Exception {
        // A phone's density: the view zooms up to the screen's dots per inch over 160.
        RuntimeEnvironment.setQualifiers("xhdpi");
        CenterActivity center = AppHost.enterHome();
        center.findViewById(R.id.account_tab).performClick();
        AppHost.idle(300);
        center.findViewById(R.id.rl_help).performClick();
        HelpPreActivity pre = AppHost.follow(center, HelpPreActivity.class);
        AppHost.shot(pre, "help-pre");
        for (int round = 1; round <= 2; round++) {
            for (int i = 0; i < ROWS.length; i++) {
                pre.findViewById(ROWS[i]).performClick();
                HelpActivity help = AppHost.follow(pre, HelpActivity.class);
                SubsamplingScaleImageView image = help.findViewById(R.id.imageView);
                // The view loads its image as it is drawn.
                AppHost.waitFor("help image " + (i + 1), 5000, () -> {
                    image.draw(new Canvas(Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888)));
                    return image.isImageLoaded();
                });
                assertEquals(help.getString(TITLES[i]), ((Toolbar) help.findViewById(R.id.toolbar)).getTitle());
                assertTrue(image.isZoomEnabled());
                assertTrue(image.getMaxScale() > image.getMinScale());
                help.finish();
            }
            for (String counter : COUNTERS) {
                assertEquals(counter, round, SPUtils.getInstance().getInt(counter, 0));
            }
        }
    }
}
