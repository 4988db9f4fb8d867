package com.bravovio.ad.vendors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import testsupport.ReaderInterstitial;

/**
 * The reader's interstitial from the Smaato vendor the waterfall names, set up as
 * ReadBaseActivity does: it loads, shows its placeholder over the screen, and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class SmaatoTest {
    @Test
    public void readerInterstitialComesFromSmaato() {
        ReaderInterstitial.loadsShowsAndCloses("Smaato", "1001,2002", List.of("Ad: interstitial", "Close"));
    }
}
