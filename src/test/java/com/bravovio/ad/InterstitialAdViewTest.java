/*
 * Exercises the reading screen's rewarded interstitial through a ReaderInterstitial helper that
 * records listener callbacks as strings in its events list. setUp gives AdManager the application
 * context, builds the ad and drains the main looper, so the load has reported before each test
 * starts. Two tests show the ad and advance the paused Robolectric clock by all or half of the
 * play time. Each then presses the placeholder's Close button and reads the last recorded event.
 * The third builds its own view against a two-vendor waterfall and fails whichever vendor loaded
 * first, so the retry has to pick the other.
 */
package com.bravovio.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;

import com.anythink.rewardvideo.api.ATRewardVideoAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ads.api.AdWaterfallConfig;

import testsupport.ReaderInterstitial;
import testsupport.Screens;

/**
 * The reading screen's rewarded interstitial, set up as ReadBaseActivity.initAdView does: the
 * waterfall picks the TopOn rewarded vendor, the ad loads, shows a placeholder, and the close
 * reports whether it was watched to its end (the reward).
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdViewTest {
    private ReaderInterstitial ad;

    @Before
    public void setUp() {
        AdManager.setContext(RuntimeEnvironment.getApplication());
        ad = new ReaderInterstitial("topon-reward", "unit");
        // Idling runs the posted load callbacks, so events.get(0) already holds the received entry
        // when a test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void closePlaceholder() {
        // Child 1 of the panel is taken as the Close button; the text check fails early if the
        // panel's children change order.
        Button close = (Button) ad.panel().getChildAt(1);
        assertEquals("Close", close.getText().toString());
        close.performClick();
    }

    @Test
    public void watchedToTheEndGrantsTheReward() {
        assertEquals("received topon-reward", ad.events.get(0));
        assertTrue(ad.adView.showIfReady());
        assertTrue(ad.events.contains("shown"));

        // Advancing the looper clock by the full play time is what lets the close count as watched
        // to the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ATRewardVideoAd.PLAY_MILLIS));
        closePlaceholder();

        assertEquals("dismissed true", ad.events.get(ad.events.size() - 1));
    }

    @Test
    public void closedBeforeTheEndGrantsNoReward() {
        assertTrue(ad.adView.showIfReady());
        // Only half the play time passes, so the close that follows comes before the end and the
        // last event must be dismissed false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ATRewardVideoAd.PLAY_MILLIS / 2));
        closePlaceholder();

        assertEquals("dismissed false", ad.events.get(ad.events.size() - 1));
        assertFalse(ad.events.contains("dismissed true"));
    }

    @Test
    public void anInterstitialWhoseVendorFailsLoadsFromTheOtherVendor() {
        AdWaterfallConfig config = ReaderInterstitial.waterfall();
        config.vendors.interstitial = new AdWaterfallConfig.Vendor[]{ReaderInterstitial.only("topon-reward", "unit")[0],
                ReaderInterstitial.only("pollfish", "survey_key")[0]};
        AdManager.setConfig("retried-read-key", config);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        InterstitialAdView adView = new InterstitialAdView(activity).setForceLoad(true);
        adView.setAdKey("retried-read-key");
        adView.setListener(ReaderInterstitial.recorder(events));
        adView.show();
        activity.setContentView(adView);
        // Both vendors are in the waterfall and which one answers first is not fixed, so the test
        // reads it from the first event instead of assuming it.
        assertTrue(Screens.waitFor(() -> !events.isEmpty()));

        // The vendor picked first reports an error: the retry loads the other one.
        String first = events.get(0).substring("received ".length());
        // onAdFailed is called directly with the index AdManager holds for that vendor and error
        // code 0.
        adView.onAdFailed(AdManager.indexOfVendor(first), 0);
        // With exactly two vendors, the other one is whichever key the first event did not name.
        String other = first.equals("pollfish") ? "topon-reward" : "pollfish";
        assertTrue(Screens.waitFor(() -> events.contains("received " + other)));
    }
}
