package com.sysato.comic.ad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import ads.api.AdWaterfallConfig;
import api.RequestCodes;
import com.bravovio.ad.AdManager;
import com.sysato.comic.apps.App;
import com.sysato.comic.main.MainActivity;
import start.StartApp;
import stubserver.StubServer;
import testsupport.Screens;

/**
 * The splash ad shown when the app comes back after minutes away (App starts SplashAdActivity): the
 * splash slot's waterfall from the ad server picks the house ad, its splash list comes from the
 * stand-in ad server, the placeholder picture shows, and the screen closes when the list has run out.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdActivityTest {
    @Rule
    public final Screens.Session session = new Screens.Session();
    private final AdWaterfallConfig found = AdManager.getConfig(RequestCodes.getSplashSlot());

    @After
    public void tearDown() {
        // The waterfall is the process's: later tests' launches get the one they found, not this splash ad.
        AdManager.setConfig(RequestCodes.getSplashSlot(), found);
    }

    @Test
    public void aReturnAfterMinutesAwayShowsTheSplashAdThenItCloses() throws Exception {
        Screens.syncAdSlots(RequestCodes.getSplashSlot());
        StartApp.startProviders(RuntimeEnvironment.getApplication());
        session.open("manga://app/main", MainActivity.class);
        ActivityController<?> main = session.controller();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.pause().stop();
        // Five minutes away: the host's clock doesn't move for the app's own classes, so the time App
        // noted when the app was left is set five minutes back, as five minutes away leave it.
        Field listener = App.class.getDeclaredField("mAppActivityLifecycleListener");
        listener.setAccessible(true);
        Object lifecycle = listener.get(RuntimeEnvironment.getApplication());
        Field left = lifecycle.getClass().getDeclaredField("lastInvisibleTime");
        left.setAccessible(true);
        left.setLong(lifecycle, left.getLong(lifecycle) - Duration.ofMinutes(5).toMillis());
        main.restart().resume();

        ActivityController<SplashAdActivity> splash = Screens.started(SplashAdActivity.class);
        View adView = ((ViewGroup) splash.get().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(Screens.waitFor(() -> adView.getVisibility() == View.VISIBLE));
        assertTrue(StubServer.served().contains("adserver.example/api/splashes"));
        assertTrue(Screens.waitFor(() -> splash.get().isFinishing()));
        splash.destroy();
    }
}
