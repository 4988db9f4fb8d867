package com.bravovio.ad;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ads.api.AdWaterfallConfig;
import api.RequestCodes;
import stubserver.StubServer;
import testsupport.Screens;

/**
 * The ad configuration App's start fetches for its slots: AdCacheManager uploads the slot's counts
 * to the ad server and applies the waterfall it answers, which the ad views then pick from.
 */
@RunWith(RobolectricTestRunner.class)
public class AdCacheManagerTest {

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void theSlotsWaterfallComesFromTheAdServer() {
        String slot = RequestCodes.getRewardSlot();
        Screens.useStubServer();

        Screens.syncAdSlots(slot);

        AdWaterfallConfig config = AdManager.getConfig(slot);
        assertEquals("topon-reward", config.vendors.interstitial[0].vendor);
        assertEquals("reward_unit", config.vendors.interstitial[0].key);
    }
}
