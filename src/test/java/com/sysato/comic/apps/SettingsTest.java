/*
 * Drives the settings screen of a signed-in reader against a stub server. Each test opens the
 * screen through the app's router, clicks one control, then checks the server's stored user, the
 * session, a toast or the intent the page starts. setUp runs AccountScreens.start, the app's
 * providers and the login in that order, and tearDown calls AccountScreens.stop.
 */
package com.sysato.comic.apps;

import static testsupport.Screens.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.account2.UserSession;
import app.api.AppRouter;
import com.sysato.comic.mine.R;
import start.StartApp;
import stubserver.StubServer;
import testsupport.Screens;

/** The settings (manga://app/settings, opened from the "Me" tab's toolbar) of a signed-in reader: the reminder switches and logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        AccountScreens.start();
        StartApp.startProviders(RuntimeEnvironment.getApplication());
        AccountScreens.logIn();
    }

    @After
    public void tearDown() {
        AccountScreens.stop();
    }

    /**
     * Routes to settings as the app does, then picks up the activity the router started and makes
     * it visible, so its views get on-screen bounds for the visibility check below.
     */
    private static Activity openSettings() {
        AppRouter.INSTANCE.openSettings(RuntimeEnvironment.getApplication());
        return AccountScreens.start(RuntimeEnvironment.getApplication(), SettingsActivity.class).visible().get();
    }

    /** Each switch sends all three reminders: the one turned on before stays on when the next one is turned on. */
    @Test
    public void remindersTurnedOnOneAfterAnotherAreAllKeptOnTheServer() {
        Activity screen = openSettings();
        // The switch is the A1 check box inside the coupon row's layout, not the row itself.
        CheckBox coupon = screen.findViewById(R.id.settings_coupon_alert).findViewById(R.id.A1);
        assertTrue(coupon.getGlobalVisibleRect(new Rect()));
        coupon.performClick();
        // Waiting for the toast lets the first request finish before the second switch is clicked,
        // so the second request is sent with the coupon reminder already on.
        AccountScreens.waitForToast("Reminder on");
        screen.findViewById(R.id.settings_signin_alert).findViewById(R.id.A1).performClick();
        // The server's copy is polled without asserting the wait's result; if it times out, the
        // assertions below report the actual values.
        Screens.waitFor(() -> alert("sign_in_alert") == 1);

        // Both reminders must be stored as on; a second request that reset the first would leave
        // coupon_alert at 0.
        assertEquals(1, alert("sign_in_alert"));
        assertEquals(1, alert("coupon_alert"));
    }

    /** The signed-in reader's reminder as the server keeps it (0 when never set). */
    private static int alert(String name) {
        // Finds the reader in the stub server's stored users by account; get() throws if that
        // account isn't stored.
        JsonObject reader = StubServer.stored("users").stream()
                .filter(user -> user.get("account").getAsString().equals("reader1@comic.example")).findFirst().get();
        // A field the server never received counts as 0, so a reminder that was never switched on
        // reads as off.
        return reader.has(name) ? reader.get(name).getAsInt() : 0;
    }

    @Test
    public void loggingOutSignsTheReaderOutAndCloses() {
        Activity screen = openSettings();
        screen.findViewById(R.id.settings_logout).performClick();
        // Logout finishes the screen asynchronously, so isFinishing is polled before the toast and
        // the cleared access token are checked.
        Screens.waitFor(screen::isFinishing);

        assertTrue(screen.isFinishing());
        assertEquals("Logged out", lastToast());
        assertFalse(UserSession.hasAccessToken());
    }

    @Test
    public void contactUsOpensTheAboutPageWhoseMailLineWritesToTheTeam() {
        Activity screen = openSettings();
        screen.findViewById(R.id.settings_feedback).performClick();
        // The feedback row opens the about page; AccountScreens.start picks up the
        // InformationActivity that the settings screen started.
        Activity about = AccountScreens.start(screen, InformationActivity.class).get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.b2)).getText().toString());

        TextView mail = about.findViewById(R.id.w);
        ((Spanned) mail.getText()).getSpans(0, mail.length(), ClickableSpan.class)[0].onClick(mail);
        // The span starts a chooser, so the mail intent is the one wrapped in its EXTRA_INTENT,
        // and its mailto address is checked.
        Intent chooser = Shadows.shadowOf(about).getNextStartedActivity();
        Intent write = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", write.getData().getScheme());
        assertEquals("feedback@mail.example", write.getData().getSchemeSpecificPart());
    }
}
