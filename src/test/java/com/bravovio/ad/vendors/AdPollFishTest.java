package com.bravovio.ad.vendors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import testsupport.ReaderInterstitial;
import testsupport.Screens;

/**
 * The reader's interstitial from the Pollfish survey vendor the waterfall names, set up as
 * ReadBaseActivity does: the survey arrives, shows over the screen, and a finished survey is
 * reported once as watched to its end (the reward), not also as closed early.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPollFishTest {
    @Test
    public void finishedSurveyGrantsTheReward() {
        ReaderInterstitial ad = new ReaderInterstitial("pollfish", "survey_key");
        assertTrue(Screens.waitFor(() -> ad.events.contains("received pollfish")));

        assertTrue(ad.adView.showIfReady());
        assertEquals(List.of("Survey survey_key", "Close", "Finish survey"), Screens.texts(ad.panel(), new ArrayList<>()));
        ((Button) ad.panel().getChildAt(2)).performClick();

        assertEquals(List.of("received pollfish", "dismissed true"), ad.events);
    }
}
