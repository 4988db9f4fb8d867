/*
 * Loads the home list's native ad through NativeAdLoader with a one-vendor waterfall and checks
 * what lands in a plain FrameLayout. The test replaces the config stored under
 * RequestCodes.getAdSlotId(); the served field captured the old one when the instance was built,
 * and tearDown puts it back. A listener records each callback as a string. The test calls loadAd
 * and polls isAdReady, then calls fillNativeUi and compares the texts and the order of the events.
 */
package com.bravovio.ad.vendors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.NativeAdLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ads.api.AdWaterfallConfig;
import api.RequestCodes;
import testsupport.ReaderInterstitial;
import testsupport.Screens;

/**
 * The home list's native ad as HomeRecommendFragment loads it, from the TopOn vendor the waterfall
 * names: it loads, its placeholder is laid out in the list's frame and reported seen.
 */
@RunWith(RobolectricTestRunner.class)
public class AdToponTest {
    private final List<String> events = new ArrayList<>();
    /**
     * Read when the test instance is built, before the test swaps the config, so it holds the
     * process's own waterfall.
     */
    private final AdWaterfallConfig served = AdManager.getConfig(RequestCodes.getAdSlotId());

    @After
    public void tearDown() {
        // The waterfall is the process's: later tests get the one the server gave.
        AdManager.setConfig(RequestCodes.getAdSlotId(), served);
    }

    @Test
    public void homeListNativeAdComesFromTopOn() {
        AdWaterfallConfig config = ReaderInterstitial.waterfall();
        config.vendors.nativeAd = ReaderInterstitial.only("topon", "app,app_key,home_native");
        AdManager.setConfig(RequestCodes.getAdSlotId(), config);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        NativeAdLoader nativeAd = new NativeAdLoader(RequestCodes.getAdSlotId(), activity, "home", 3);
        nativeAd.setListener(new AdListener() {
            @Override public void onAdReceived(int vendor) { events.add("received " + AdManager.getVendorKey(vendor)); }
            @Override public void onAdFailed(int vendor, int error) { events.add("failed"); }
            @Override public void onAdShown(int vendor) { events.add("shown"); }
            @Override public void onAdClicked(String url) { events.add("clicked"); }
            @Override public void onAdClosed(int vendor) { events.add("closed"); }
            // State changes are ignored; readiness is polled through isAdReady instead.
            @Override public void onAdStateChanged(int vendor, boolean ready) { }
        });
        nativeAd.loadAd();
        // fillNativeUi is called only once isAdReady is true, and the shown event is expected only
        // after the fill.
        assertTrue(Screens.waitFor(nativeAd::isAdReady));

        nativeAd.fillNativeUi(frame);
        assertTrue(Screens.waitFor(() -> events.contains("shown")));
        assertEquals(List.of("Ad", "Native ad home_native", "Open"), Screens.texts(frame, new ArrayList<>()));
        // Exactly two events in this order: any failure, click or close during load or fill breaks
        // the equality.
        assertEquals(List.of("received topon", "shown"), events);
        // The frame's first child is the filled ad view and must be visible, not just present.
        assertEquals(View.VISIBLE, frame.getChildAt(0).getVisibility());
    }
}
