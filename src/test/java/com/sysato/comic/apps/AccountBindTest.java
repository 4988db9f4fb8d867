/*
 * Links a Google account on the settings bind screen. `@Before` and `@After` start and stop the
 * shared account helpers. The test logs in, gives GoogleSignIn a test account, and taps the row,
 * which starts sign-in for a result. It answers that request with RESULT_OK and waits until
 * UserSession holds the Google id. Finally it checks the server's bind call and the linked tag
 * shown after a pause and resume.
 */
package com.sysato.comic.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.account2.UserSession;
import com.sysato.comic.layouts.settings.OtherAccountLoginView;
import com.sysato.comic.mine.R;
import stubserver.StubServer;
import testsupport.Screens;

/** Linking a Google account on manga://app/settings/account/bind: the server links it, the session keeps it and the row shows it linked. */
@RunWith(RobolectricTestRunner.class)
public class AccountBindTest {

    @Before
    public void startServer() {
        AccountScreens.start();
    }

    @After
    public void stopServer() {
        // The test account is cleared before the server stops, so no later test signs in with this
        // account.
        GoogleSignIn.setTestAccount(null);
        AccountScreens.stop();
    }

    @Test
    public void linkedGoogleAccountShowsAsLinked() {
        AccountScreens.logIn();
        // The test's own call gives the sign-in stand-in an account to answer with.
        GoogleSignIn.setTestAccount(new GoogleSignInAccount("g-4711", "id-token", "Reader One", "reader1@comic.example", null));

        ActivityController<SettingOtherAccountLoginActivity> controller =
                AccountScreens.open("manga://app/settings/account/bind", SettingOtherAccountLoginActivity.class);
        Activity screen = controller.get();
        OtherAccountLoginView rows = screen.findViewById(R.id.account_bind_view);
        // Tapping the bottom panel starts the sign-in screen for a result, which is read back on
        // the next line.
        rows.bottomPanel.performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull(signIn);
        // The result carries an empty Intent; the account that answers is the one set on
        // GoogleSignIn above.
        shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        // The outcome of the wait is not asserted here; the assertEquals below reports the id if
        // it never came.
        Screens.waitFor(() -> UserSession.getInstance().googleId != null);

        assertEquals("g-4711", UserSession.getInstance().googleId);
        assertTrue(StubServer.served().stream().anyMatch(call -> call.contains("users/bindGoogle")));
        // The rows re-read the session when the screen comes to the front again.
        controller.pause().resume();
        // The item tag becoming visible is what marks the row as linked.
        assertEquals(View.VISIBLE, rows.bottomPanel.findViewById(R.id.item_tag).getVisibility());
    }
}
