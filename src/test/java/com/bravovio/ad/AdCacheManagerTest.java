package com.bravovio.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysato.comic.apps.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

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
    public void theSlotsWaterfallComesFromTheAdServer() throws Exception {
        // App's start task opens every slot's store once per process (its sync ran before the
        // server was up); this JVM keeps them from earlier tests, so the test starts as a new
        // process does: no store open, nothing applied.
        Field stores = AdCacheManager.class.getDeclaredField("siteHelpers");
        stores.setAccessible(true);
        assertTrue(Screens.waitFor(() -> opened(stores, RequestCodes.getFeedSlot())));
        stores.set(null, null);
        String slot = RequestCodes.getRewardSlot();
        AdManager.setConfig(slot, null);
        Screens.useStubServer();

        AdCacheManager.initAll((App) RuntimeEnvironment.getApplication(), slot);

        assertTrue("served: " + StubServer.served(), Screens.waitFor(() -> AdManager.getConfig(slot) != null));
        AdWaterfallConfig config = AdManager.getConfig(slot);
        assertEquals("topon-reward", config.vendors.interstitial[0].vendor);
        assertEquals("reward_unit", config.vendors.interstitial[0].key);
    }

    private static boolean opened(Field stores, String slot) {
        try {
            Map<?, ?> open = (Map<?, ?>) stores.get(null);
            return open != null && open.containsKey(slot);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
