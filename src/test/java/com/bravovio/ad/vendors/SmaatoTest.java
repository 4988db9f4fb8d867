package com.bravovio.ad.vendors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.InterstitialAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ads.api.AdWaterfallConfig;
import testsupport.Screens;

/**
 * The reader's interstitial from the Smaato vendor the waterfall names, set up as
 * ReadBaseActivity does: it loads, shows its placeholder over the screen, and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class SmaatoTest {
    private final List<String> events = new ArrayList<>();

    @Test
    public void readerInterstitialComesFromVpon() {
        AdWaterfallConfig.Vendor vendor = new AdWaterfallConfig.Vendor();
        vendor.vendor = "Smaato";
        vendor.key = "1001,2002";
        vendor.weight = 1;
        AdWaterfallConfig config = new AdWaterfallConfig();
        config.intervals = new AdWaterfallConfig.Intervals();
        config.vendors = new AdWaterfallConfig.Vendors();
        config.vendors.interstitial = new AdWaterfallConfig.Vendor[]{vendor};
        AdManager.setConfig("smaato-read-key", config);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        InterstitialAdView adView = new InterstitialAdView(activity).setForceLoad(true);
        adView.setAdKey("smaato-read-key");
        adView.setListener(new AdListener() {
            @Override public void onAdReceived(int vendor) { events.add("received " + AdManager.getVendorKey(vendor)); }
            @Override public void onAdFailed(int vendor, int error) { events.add("failed"); }
            @Override public void onAdShown(int vendor) { events.add("shown"); }
            @Override public void onAdClicked(String url) { events.add("clicked"); }
            @Override public void onAdClosed(int vendor) { events.add("closed"); }
            @Override public void onAdStateChanged(int vendor, boolean state) { events.add("dismissed " + state); }
        });
        adView.show();
        container.addView(adView);
        assertTrue(Screens.waitFor(() -> events.contains("received Smaato")));

        assertTrue(adView.showIfReady());
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup panel = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertEquals(List.of("Ad: interstitial", "Close"), Screens.texts(panel, new ArrayList<>()));
        ((Button) panel.getChildAt(1)).performClick();

        assertEquals(List.of("received Smaato", "shown", "dismissed true"), events);
        assertEquals(1, content.getChildCount());
    }
}
