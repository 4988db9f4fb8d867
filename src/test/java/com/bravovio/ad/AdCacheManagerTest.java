package com.bravovio.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bravovio.web.PriorHostRules;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ads.api.AdWaterfallConfig;
import api.RequestCodes;
import app.context.AppContext;
import stubserver.StubServer;

/**
 * The ad configuration App.initAll fetches for its slots: AdCacheManager uploads the slot's
 * counts to the ad server and applies the waterfall it answers, which the ad views then pick from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdCacheManagerTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.attachApplication(app);
        AdManager.setContext(app);
        StubServer.start();
        PriorHostRules.registerRules(new String[]{StubServer.lineName()}, new String[][]{StubServer.lineRule()});
        PriorHostRules.promoteHost(StubServer.lineName());
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void theSlotsWaterfallComesFromTheAdServer() throws Exception {
        String slot = RequestCodes.getRewardSlot();
        AdCacheManager.initAll(RuntimeEnvironment.getApplication(), slot);
        for (int i = 0; i < 500 && AdManager.getConfig(slot) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        AdWaterfallConfig config = AdManager.getConfig(slot);
        assertNotNull("served: " + StubServer.served(), config);
        assertEquals("topon-reward", config.vendors.interstitial[0].vendor);
        assertEquals("reward_unit", config.vendors.interstitial[0].key);
    }
}
