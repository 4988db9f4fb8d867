package com.bravovio.pushmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bravovio.web.PriorHostRules;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prefs.PreferenceStore;
import stubserver.StubServer;
import testsupport.Screens;

/**
 * The push poll: refreshIfDue starts PushService, which asks the push server for the next message
 * after the last one shown and posts it as a notification; the next poll shows no message twice.
 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PreferenceStore.init(app);
        StubServer.start();
        PriorHostRules.registerRules(new String[]{StubServer.lineName()}, new String[][]{StubServer.lineRule()});
        PriorHostRules.promoteHost(StubServer.lineName());
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Runs the service the refresh started, as the system would, and waits for the server's answer:
     * the notification of a new message, or the service stopping itself with no new message kept.
     */
    private Notification poll() {
        PreferenceStore.putLong("last_refresh_time", 0L);
        int lastShown = PreferenceStore.getInt("last_push_message_id", -1);
        PushService.refreshIfDue(app, false);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PushHelper.getRefreshAction(app), started.getAction());
        PushService service = Robolectric.buildService(PushService.class, started).create().startCommand(0, 1).get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Screens.waitFor(() -> shadowOf(manager).getNotification(1499) != null
                || (shadowOf(service).isStoppedBySelf() && PreferenceStore.getInt("last_push_message_id", -1) == lastShown)));
        Notification shown = shadowOf(manager).getNotification(1499);
        manager.cancelAll();
        return shown;
    }

    @Test
    public void aNewMessageIsShownOnceAsANotification() {
        Notification first = poll();
        assertEquals("New chapter", shadowOf(first).getContentTitle().toString());
        assertEquals(1, PreferenceStore.getInt("last_push_message_id", -1));

        assertNull(poll());
    }
}
