package com.bravovio.ad.vendors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.AdsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testsupport.ReaderInterstitial;
import testsupport.Screens;

/**
 * The reader's interstitial from the IMA pre-roll vendor the waterfall names, set up as
 * ReadBaseActivity does: the ad tag loads, the video ad plays in the ad view at once, and only
 * once it has played to its end is it reported done.
 */
@RunWith(RobolectricTestRunner.class)
public class AdImaPreTest {
    @Test
    public void prerollPlaysToItsEnd() {
        ReaderInterstitial ad = new ReaderInterstitial("ima-pre", "https://ads.example/vast.xml");
        assertTrue(Screens.waitFor(() -> ad.events.contains("shown")));
        assertEquals(List.of("Ad: video https://ads.example/vast.xml"), Screens.texts(ad.adView, new ArrayList<>()));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdsManager.PLAY_MILLIS / 2));
        assertEquals(List.of("shown"), ad.events);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdsManager.PLAY_MILLIS));

        assertEquals(List.of("shown", "dismissed true"), ad.events);
        assertEquals(List.of(), Screens.texts(ad.adView, new ArrayList<>()));
    }
}
