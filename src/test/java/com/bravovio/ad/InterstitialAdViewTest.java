package com.bravovio.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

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

/**
 * The reading screen's rewarded interstitial, set up as ReadBaseActivity.initAdView does: the
 * waterfall picks the TopOn rewarded vendor, the ad loads, shows a placeholder, and the close
 * reports whether it was watched to its end (the reward).
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdViewTest {
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private InterstitialAdView adView;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AdManager.setContext(app);

        AdWaterfallConfig.Vendor vendor = new AdWaterfallConfig.Vendor();
        vendor.vendor = "topon-reward";
        vendor.key = "unit";
        vendor.weight = 1;
        AdWaterfallConfig config = new AdWaterfallConfig();
        config.intervals = new AdWaterfallConfig.Intervals();
        config.vendors = new AdWaterfallConfig.Vendors();
        config.vendors.interstitial = new AdWaterfallConfig.Vendor[]{vendor};
        AdManager.setConfig("read-key", config);

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        adView = new InterstitialAdView(activity).setForceLoad(true);
        adView.setAdKey("read-key");
        adView.setListener(new AdListener() {
            @Override public void onAdReceived(int vendor) { events.add("received " + AdManager.getVendorKey(vendor)); }
            @Override public void onAdFailed(int vendor, int error) { events.add("failed"); }
            @Override public void onAdShown(int vendor) { events.add("shown"); }
            @Override public void onAdClicked(String url) { events.add("clicked"); }
            @Override public void onAdClosed(int vendor) { events.add("closed"); }
            @Override public void onAdStateChanged(int vendor, boolean rewarded) { events.add("dismissed reward=" + rewarded); }
        });
        adView.show();
        container.addView(adView);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void closePlaceholder() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup panel = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        Button close = (Button) panel.getChildAt(1);
        assertEquals("Close", close.getText().toString());
        close.performClick();
    }

    @Test
    public void watchedToTheEndGrantsTheReward() {
        assertEquals("received topon-reward", events.get(0));
        assertTrue(adView.showIfReady());
        assertTrue(events.contains("shown"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ATRewardVideoAd.PLAY_MILLIS));
        closePlaceholder();

        assertEquals("dismissed reward=true", events.get(events.size() - 1));
    }

    @Test
    public void closedBeforeTheEndGrantsNoReward() {
        assertTrue(adView.showIfReady());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ATRewardVideoAd.PLAY_MILLIS / 2));
        closePlaceholder();

        assertEquals("dismissed reward=false", events.get(events.size() - 1));
        assertFalse(events.contains("dismissed reward=true"));
    }
}
