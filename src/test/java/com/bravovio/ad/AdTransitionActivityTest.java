package com.bravovio.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;

import ads.api.AdWaterfallConfig;
import me.AdListenerRegistry;
import stubserver.StubServer;
import testsupport.ReaderInterstitial;
import testsupport.Screens;

/**
 * The transition ad screen, started with the id its caller's listener is kept under: the default
 * waterfall's transition slot picks the house ad, whose splash list comes from the stand-in ad
 * server; the splash shows, the listener hears it, and the screen closes when the list has run out.
 */
@RunWith(RobolectricTestRunner.class)
public class AdTransitionActivityTest {
    private AdWaterfallConfig defaultConfig;

    @Before
    public void setUp() {
        AdManager.setContext(RuntimeEnvironment.getApplication());
        // a splash of its own slot key: the device remembers the splashes it showed today (SplashAdActivityTest's)
        Screens.useStubServer(data -> {
            JsonObject splash = new JsonObject();
            splash.addProperty("id", 80);
            splash.addProperty("key", "transition_key");
            splash.addProperty("duration", 3000);
            splash.addProperty("click_url", "");
            splash.addProperty("end", "2037-01-01 00:00:00");
            data.getAsJsonArray("splashes").add(splash);
        });
        defaultConfig = AdManager.getConfig(null);
        AdWaterfallConfig config = ReaderInterstitial.waterfall();
        config.vendors.transition = ReaderInterstitial.only("1kxun", "transition_key");
        AdManager.setConfig(null, config);
    }

    @After
    public void tearDown() {
        AdManager.setConfig(null, defaultConfig);
        StubServer.stop();
    }

    @Test
    public void transitionAdShowsTheHouseSplashThenCloses() throws Exception {
        List<String> events = new ArrayList<>();
        AdListenerRegistry.listeners.put(5, ReaderInterstitial.recorder(events));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdTransitionActivity.class).putExtra("extra_listener_id", 5);
        ActivityController<AdTransitionActivity> controller = Robolectric.buildActivity(AdTransitionActivity.class, intent).setup();
        AdTransitionActivity activity = controller.get();
        // only what is due now runs while the splash list is fetched: the screen's 1 s close waits
        for (int i = 0; i < 500 && !events.contains("shown"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, activity.transitionView.getChildAt(0).getVisibility());
        assertEquals(List.of("received 1kxun", "shown"), events);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(List.of("received 1kxun", "shown", "dismissed true"), events);
        assertTrue(activity.isFinishing());
        controller.destroy();
        assertNull(AdListenerRegistry.listeners.get(5));
    }
}
