package com.test.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galderio.App;
import com.galderio.AppHost;
import com.galderio.R;
import com.test.data.Dot;
import com.test.widget.AbstractView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The effect previews: last and next step through the 20 effect views, each named from App's table. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LightsShowTest {
    private static final String[] VIEWS = {"Steady", "Sparkle", "Rainbow", "Fade", "Snow", "Snake", "Twinkle",
            "Fireworks", "Vertigo", "Horizontal", "Waves", "UpDwn", "Diagonal", "Sunset", "Vintage", "Glow",
            "ColorRand", "Carnival", "Alternate", "Instead"};

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        // Frames come only as the test advances the clock: the effects animate for ever.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        AppHost.reset();
    }

    @Test
    public void lastAndNextStepThroughTheNamedEffects() throws Exception {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), LightsShowActivity.class.getName());
        LightsShowActivity show = AppHost.open(LightsShowActivity.class, intent);
        AppHost.shot(show, "effects");
        View last = show.findViewById(R.id.bt_last);
        View next = show.findViewById(R.id.bt_next);
        for (int i = 0; i < 4; i++) {
            last.performClick();
        }
        assertEquals(View.INVISIBLE, last.getVisibility());
        for (int i = 0; i < VIEWS.length; i++) {
            if (i > 0) {
                next.performClick();
            }
            AbstractView effect = (AbstractView) ((ViewGroup) show.findViewById(R.id.rl_layout)).getChildAt(0);
            assertEquals(VIEWS[i] + "View", effect.getClass().getSimpleName());
            String name = i < 19 ? App.defaultTreeInfo301[i].getThemeName() : "Instead";
            assertEquals(name, ((TextView) show.findViewById(R.id.tv_name)).getText().toString());
            animate(effect, i > 0);
        }
        assertEquals(View.INVISIBLE, next.getVisibility());
        assertEquals(View.VISIBLE, last.getVisibility());
    }

    /**
     * Robolectric gives a TextureView no surface (lockCanvas stays null), so the test hands the
     * view the surface callbacks the host would and follows what the view's own code computes:
     * its dots fitted to the view, an animation that runs while the surface lasts and stops with it.
     */
    private static void animate(AbstractView effect, boolean animates) {
        SurfaceTexture surface = new SurfaceTexture(false);
        effect.onSurfaceTextureAvailable(surface, effect.getWidth(), effect.getHeight());
        List<Dot> dots = ReflectionHelpers.getField(effect, "realDots");
        assertEquals(78, dots.size());
        for (Dot dot : dots) {
            assertTrue(dot.centerX >= 0 && dot.centerX <= effect.getWidth() && dot.centerY >= 0 && dot.centerY <= effect.getHeight());
        }
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
        }
        List<ValueAnimator> running = animators(effect);
        assertEquals(effect.getClass().getSimpleName() + " " + running, animates, !running.isEmpty() && running.get(0).getCurrentPlayTime() > 0);
        effect.onSurfaceTextureDestroyed(surface);
        for (ValueAnimator animator : animators(effect)) {
            assertFalse(animator.isRunning());
        }
    }

    /** The view's animators: one, or one a colour (Fade, Fireworks), of which one runs at a time. */
    private static List<ValueAnimator> animators(AbstractView effect) {
        List<ValueAnimator> list = new ArrayList<>();
        ValueAnimator one = ReflectionHelpers.getField(effect, "valueAnimator");
        if (one != null) {
            list.add(one);
        }
        for (Field field : effect.getClass().getDeclaredFields()) {
            if (field.getType() == ValueAnimator[].class) {
                for (ValueAnimator animator : (ValueAnimator[]) ReflectionHelpers.getField(effect, field.getName())) {
                    if (animator.isRunning()) {
                        list.add(animator);
                    }
                }
            }
        }
        return list;
    }
}
