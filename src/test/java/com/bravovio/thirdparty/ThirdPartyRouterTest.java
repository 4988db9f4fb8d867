/*
 * Drives the router's login for one key on a plain Robolectric activity, then feeds the request
 * code of the screen it started back to the router's result handler as a cancel. The callback
 * writes each outcome into a list. The test can then check that exactly one error arrived, that no
 * success arrived, and that the router's shared preferences file stayed empty.
 */
package com.bravovio.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import callback.ResultCallback;

/**
 * Google sign-in through the router key the login screens use: the sign-in screen is started, the
 * user cancels, the caller hears the cancel and no account is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyRouterTest {
    /**
     * Holds one entry for each callback call, so the size check catches a doubled or missing
     * report as well as the wrong kind of report.
     */
    private final List<String> results = new ArrayList<>();

    @Test
    public void cancelledGoogleSignInLeavesTheUserSignedOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ThirdPartyRouter.login("SERVICE_ROUTER_GP", activity, new ResultCallback() {
            @Override
            public <T> void onSuccess(T result, Bundle args) {
                results.add("signed in");
            }

            @Override
            public void onError(int error, String message, Bundle errorData) {
                results.add("error " + error);
            }
        });

        // The router must have started a screen for result; the request code it used is what ties
        // the cancel back to this login.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        // Replies with a cancel and no data intent; the router is expected to turn this into
        // exactly one onError call.
        ThirdPartyRouter.onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);

        assertEquals(1, results.size());
        // The expected error code is matched through the "error " prefix that the callback adds.
        assertEquals("error 12501", results.get(0));
        assertTrue(RuntimeEnvironment.getApplication()
                .getSharedPreferences("third_party_preferences", Context.MODE_PRIVATE).getAll().isEmpty());
        assertFalse(results.contains("signed in"));
    }
}
