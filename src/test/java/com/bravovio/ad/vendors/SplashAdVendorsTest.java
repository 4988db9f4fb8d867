package com.bravovio.ad.vendors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.bravovio.ad.AdManager;
import com.sysato.comic.ad.SplashAdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ads.api.AdWaterfallConfig;
import api.RequestCodes;
import testsupport.ReaderInterstitial;
import testsupport.Screens;

/**
 * The splash ad on return to the app (SplashAdActivity) from each network vendor of the splash
 * waterfall: the vendor's ad shows over the screen, and its close ends the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdVendorsTest {
    static void showsOverTheSplashThenCloses(String vendorName, String vendorKey, String placeholder) {
        AdManager.setContext(RuntimeEnvironment.getApplication());
        AdWaterfallConfig config = ReaderInterstitial.waterfall();
        config.vendors.splash = ReaderInterstitial.only(vendorName, vendorKey);
        // The waterfall is the process's: later tests' launches get the one the server gave, not this vendor's ad.
        AdWaterfallConfig served = AdManager.getConfig(RequestCodes.getAdKey());
        AdManager.setConfig(RequestCodes.getAdKey(), config);
        try {
            Activity activity = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            assertTrue(Screens.waitFor(() -> content.getChildCount() == 2));
            ViewGroup panel = (ViewGroup) content.getChildAt(1);
            assertEquals(List.of(placeholder, "Close"), Screens.texts(panel, new ArrayList<>()));
            ((Button) panel.getChildAt(1)).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
        } finally {
            AdManager.setConfig(RequestCodes.getAdKey(), served);
        }
    }

    @Test
    public void mobPowerInterstitial() {
        showsOverTheSplashThenCloses("mobpower", "app1,key1,unit1", "Ad: interstitial unit1");
    }
}
