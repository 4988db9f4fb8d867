/*
 * A single test sends the store's INSTALL_REFERRER broadcast with a referrer string, idles the
 * main looper so the receiver runs, then checks the value in AppConfig, in Preferences under
 * referrer, and the handled flag in SpUtils.
 */
package com.sysato.comic.receiver;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.auth.AppConfig;
import app.storage.Preferences;
import app.util2.SpUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The store's install referrer, broadcast to the manifest's receiver, is kept for the app's requests
 * and handed to ReferrerHandler, which marks it handled.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferrerReceiverTest {
    @Test
    public void theInstallReferrerIsKept() {
        Application application = RuntimeEnvironment.getApplication();
        application.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=partner&uid=42"));
        // The broadcast is delivered through the main looper, so it is idled before anything is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("utm_source=partner&uid=42", AppConfig.referrer);
        assertEquals("utm_source=partner&uid=42", Preferences.getString("referrer", null));
        assertTrue(SpUtils.getInstance().getBoolean("check_install_referrer_key"));
    }
}
