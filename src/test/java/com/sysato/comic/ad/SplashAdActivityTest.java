package com.sysato.comic.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import ads.api.AdWaterfallConfig;
import com.bravovio.ad.AdManager;
import com.bravovio.web.PriorHostRules;
import stubserver.StubServer;
import testsupport.ReaderInterstitial;

/**
 * The splash ad shown when the app comes back (App starts SplashAdActivity): the waterfall picks
 * the house ad, its splash list comes from the stand-in ad server, the placeholder picture shows,
 * and the screen closes when the list has run out.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdActivityTest {
    private final AdWaterfallConfig served = AdManager.getConfig("ad_key");

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AdManager.setContext(app);
        StubServer.start();
        PriorHostRules.registerRules(new String[]{StubServer.lineName()}, new String[][]{StubServer.lineRule()});
        PriorHostRules.promoteHost(StubServer.lineName());

        AdWaterfallConfig config = ReaderInterstitial.waterfall();
        config.vendors.splash = ReaderInterstitial.only("1kxun", "ad_key");
        AdManager.setConfig("ad_key", config);
    }

    @After
    public void tearDown() {
        // The waterfall is the process's: later tests' launches get the one the server gave, not this splash ad.
        AdManager.setConfig("ad_key", served);
        StubServer.stop();
    }

    @Test
    public void splashAdShowsThenCloses() throws Exception {
        ActivityController<SplashAdActivity> controller = Robolectric.buildActivity(SplashAdActivity.class).setup();
        Activity activity = controller.get();
        View adView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < 500 && adView.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertTrue(StubServer.served().contains("adserver.example/api/splashes"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(activity.isFinishing());
    }
}
