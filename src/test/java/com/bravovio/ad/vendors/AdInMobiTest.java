/*
 * Checks that a BannerAdView turns its ad key into a banner from the waterfall registered for that
 * key. Each test stores a config with AdManager under its own key and attaches the banner to a
 * fresh activity. It then polls with Screens.waitFor until the banner is visible. The second test
 * lists two vendors, tells which one filled from the placeholder text, fails that one and waits
 * for the other's placeholder.
 */
package com.bravovio.ad.vendors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.bravovio.ad.AdManager;
import com.bravovio.ad.BannerAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ads.api.AdWaterfallConfig;
import testsupport.ReaderInterstitial;
import testsupport.Screens;

/**
 * A page's banner from the InMobi vendor the waterfall names: once attached it loads, and the
 * banner shows the placeholder ad.
 */
@RunWith(RobolectricTestRunner.class)
public class AdInMobiTest {
    @Test
    public void bannerComesFromInMobi() {
        AdWaterfallConfig config = ReaderInterstitial.waterfall();
        // Only one vendor is in the banner list, so the placeholder text must carry its banner_app
        // key.
        config.vendors.banner = ReaderInterstitial.only("adinmobi", "banner_app");
        AdManager.setConfig("inmobi-banner-key", config);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerAdView banner = new BannerAdView(activity);
        banner.setAdKey("inmobi-banner-key");
        // No load call is made: the banner is only attached here, and the wait below relies on
        // that to start its load.
        activity.setContentView(banner);

        assertTrue(Screens.waitFor(() -> banner.getVisibility() == View.VISIBLE));
        assertEquals(List.of("Ad: banner banner_app"), Screens.texts(banner, new ArrayList<>()));
    }

    @Test
    public void aBannerWhoseVendorFailsLoadsFromTheOtherVendor() {
        AdWaterfallConfig config = ReaderInterstitial.waterfall();
        config.vendors.banner = new AdWaterfallConfig.Vendor[]{ReaderInterstitial.only("adinmobi", "banner_app")[0],
                ReaderInterstitial.only("topon", "app,app_key,banner_topon")[0]};
        AdManager.setConfig("retried-banner-key", config);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerAdView banner = new BannerAdView(activity);
        banner.setAdKey("retried-banner-key");
        activity.setContentView(banner);
        assertTrue(Screens.waitFor(() -> banner.getVisibility() == View.VISIBLE));

        // The vendor picked first reports an error: the banner retries with the other one.
        boolean inMobi = Screens.texts(banner, new ArrayList<>()).contains("Ad: banner banner_app");
        banner.onAdFailed(AdManager.indexOfVendor(inMobi ? "adinmobi" : "topon"), 0);
        String other = inMobi ? "Ad: banner banner_topon" : "Ad: banner banner_app";
        // The test waits for the other vendor's text rather than for visibility, because the
        // banner is already visible from the first fill.
        assertTrue(Screens.waitFor(() -> Screens.texts(banner, new ArrayList<>()).contains(other)));
    }
}
