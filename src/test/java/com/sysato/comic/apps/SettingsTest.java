package com.sysato.comic.apps;

import static testsupport.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Toast;

import com.bravovio.web.WebResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import app.account.AccountApi;
import app.account2.LoginResponse;
import app.account2.UserSession;
import app.api.AppRouter;
import com.sysato.comic.mine.R;
import start.StartApp;
import stubserver.StubServer;
import testsupport.Screens;

/** The settings (manga://app/settings, opened from the "Me" tab's toolbar) of a signed-in reader: the reminder switches and logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private ActivityController<SettingsActivity> controller;

    @Before
    public void setUp() {
        ShadowToast.reset();
        Screens.useStubServer();
        StartApp.startProviders(RuntimeEnvironment.getApplication());
        AtomicReference<WebResponse> reply = new AtomicReference<>();
        AccountApi.login("reader1@comic.example", "reading123", reply::set);
        waitFor(() -> reply.get() != null);
        UserSession.getInstance().setAccessToken(RuntimeEnvironment.getApplication(), ((LoginResponse) reply.get().data).accessToken);
    }

    @After
    public void tearDown() {
        controller.destroy();
        AccountApi.clearLocalAccount(RuntimeEnvironment.getApplication());
        StubServer.stop();
    }

    private Activity openSettings() {
        Application app = RuntimeEnvironment.getApplication();
        AppRouter.INSTANCE.openSettings(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup().visible();
        return controller.get();
    }


    /** The text of the latest toast (the app's toasts carry their own view). */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : Screens.texts(toast.getView(), new ArrayList<>()).toString();
    }

    @Test
    public void couponReminderIsKeptOnTheServer() {
        Activity screen = openSettings();
        ((CheckBox) screen.findViewById(R.id.settings_coupon_alert).findViewById(R.id.A1)).setChecked(true);
        waitFor(() -> "[Reminder on]".equals(toast()));

        assertEquals("[Reminder on]", toast());
        assertTrue(StubServer.stored("users").stream().anyMatch(user -> user.has("coupon_alert") && user.get("coupon_alert").getAsInt() == 1));
    }

    @Test
    public void loggingOutSignsTheReaderOutAndCloses() {
        Activity screen = openSettings();
        screen.findViewById(R.id.settings_logout).performClick();
        waitFor(screen::isFinishing);

        assertTrue(screen.isFinishing());
        assertEquals("[Logged out]", toast());
        assertFalse(UserSession.hasAccessToken());
    }
}
