package com.bravovio.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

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

    @Test
    public void clicksBeyondTheHundredASyncSendsGoOutWithTheNextSync() throws Exception {
        String slot = RequestCodes.getRewardSlot();
        Screens.useStubServer();
        Screens.syncAdSlots(slot);
        long sent = clicksOnTheServer(slot);
        for (int i = 0; i < 150; i++) {
            AdCacheManager.addClick(slot, "topon-reward", 3, "reader");
        }

        syncAtNextStart(slot);
        syncAtNextStart(slot);

        assertEquals(sent + 150, clicksOnTheServer(slot));
    }

    private static long clicksOnTheServer(String slot) {
        return StubServer.stored("ad_events").stream()
                .filter(e -> e.get("kind").getAsString().equals("clicks") && e.get("key").getAsString().equals(slot)).count();
    }

    /** As the next process start does: new stores for the slot, and its sync with the ad server. */
    private static void syncAtNextStart(String slot) throws ReflectiveOperationException {
        Field stores = AdCacheManager.class.getDeclaredField("siteHelpers");
        stores.setAccessible(true);
        stores.set(null, null);
        AdCacheManager.initAll(RuntimeEnvironment.getApplication(), slot);
        // the start applies the waterfall it kept until the server answers
        AdManager.setConfig(slot, null);
        assertTrue(Screens.waitFor(() -> AdManager.getConfig(slot) != null));
    }
}
