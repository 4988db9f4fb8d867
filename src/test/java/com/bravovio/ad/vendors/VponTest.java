package com.bravovio.ad.vendors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import testsupport.ReaderInterstitial;

/**
 * The reader's interstitial from the Vpon vendor the waterfall names, set up as
 * ReadBaseActivity does: it loads, shows its placeholder over the screen, and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class VponTest {
    @Test
    public void readerInterstitialComesFromVpon() {
        ReaderInterstitial.loadsShowsAndCloses("vpon", "reader_unit", List.of("Ad: interstitial reader_unit", "Close"));
    }
}
