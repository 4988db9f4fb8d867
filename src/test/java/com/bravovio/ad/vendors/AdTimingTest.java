package com.bravovio.ad.vendors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import adstub.AdPanel;
import testsupport.ReaderInterstitial;

/**
 * The two vendors on the mediation SDK, which they set up once per process: its rewarded video as
 * the reader's interstitial (the reward only when watched to its end), then its splash ad over the
 * splash screen on return to the app.
 */
@RunWith(RobolectricTestRunner.class)
public class AdTimingTest {
    @Test
    public void rewardedVideoThenSplash() {
        ReaderInterstitial.playsAndCloses("adtiming-reward", "key1,app1,place3", List.of("Ad: rewarded video place3", "Close"), AdPanel.PLAY_MILLIS, true);
        SplashAdVendorsTest.showsOverTheSplashThenCloses("adtiming", "key1,place4,adc", "Ad: splash place4");
    }
}
