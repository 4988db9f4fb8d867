/*
 * Drives the messaging service directly with hand-built data messages and checks what each kind
 * leaves behind: a posted notification and the intent it wraps, a token record on the stub server,
 * or a banner view that the push message manager adds to a layout for a named page. Each test gets
 * its own service from setUp. Only the token test starts the stub server, and it stops the server
 * in a finally block so a failed wait does not leave it running.
 */
package com.sysato.comic.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.sysato.comic.push.layout.PushMessageFrameLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.push.PushMessageManager;
import notice.NoticeBar;
import stubserver.StubServer;
import testsupport.Screens;

/**
 * Push messages arriving through the FCM service: a "common" message becomes a system
 * notification that opens its link, a top-bar message becomes the banner of the pages it names;
 * a new token is registered with the push server.
 */
@RunWith(RobolectricTestRunner.class)
public class AppFireBaseMessageServiceTest {
    /**
     * Replaced before every test, so no test reuses another test's service instance.
     */
    private AppFireBaseMessageService service;

    @Before
    public void setUp() {
        // Runs Robolectric's service lifecycle through onCreate, so the service is set up before
        // any message reaches it.
        service = Robolectric.buildService(AppFireBaseMessageService.class).create().get();
    }

    /**
     * Builds a data-only message from alternating keys and values: message("type", "common") gives
     * the map {type=common}. The arguments must come in pairs.
     */
    private static RemoteMessage message(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        return new RemoteMessage(data);
    }

    @Test
    public void commonMessageShowsANotificationThatOpensItsLink() {
        service.onMessageReceived(message("type", "common", "message_id", "m7", "title", "New episode",
                "description", "Chapter 12 is out", "click_url", "manga://detail/12"));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads every notification the shadow manager holds, so the size check proves that one
        // message posts exactly one notification.
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("New episode", shadowOf(posted.get(0)).getContentTitle().toString());
        // The pending intent's shadow gives back the Intent it wraps, and that intent's data
        // string is compared with the message's click_url.
        Intent opened = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals("manga://detail/12", opened.getDataString());
    }

    @Test
    public void aNewTokenIsRegisteredWithThePushServer() {
        // Only this test talks to the server, so only this test starts the stub server.
        Screens.useStubServer();
        try {
            service.onNewToken("fcm-token-7");

            // Registration is asynchronous, so the test polls the server's stored fcm_tokens
            // records until one of them carries this token.
            assertTrue(Screens.waitFor(() -> StubServer.stored("fcm_tokens").stream()
                    .anyMatch(sent -> sent.get("token").getAsString().equals("fcm-token-7"))));
        } finally {
            StubServer.stop();
        }
    }

    @Test
    public void topBarMessageShowsItsBannerOnItsPage() throws JSONException {
        // in_page and content are put in as serialized array strings rather than nested arrays, so
        // the data value holds them as text within text.
        JSONObject banner = new JSONObject()
                .put("id", 41)
                .put("in_page", new JSONArray().put("home").toString())
                .put("bg_color", "#FFEEDD")
                .put("text_color", "#333333")
                .put("content", new JSONArray().put(new JSONObject().put("text", "Free coins today")).toString())
                .put("created_at", 1);
        service.onMessageReceived(message("type", "new_topbar_message", "data", banner.toString()));

        // A bare activity hosts the layout. Loading for page "home" should pick up the stored
        // banner, because its in_page list names home.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        PushMessageFrameLayout layout = new PushMessageFrameLayout(page, null);
        page.setContentView(layout);
        PushMessageManager.loadPushMessages(page, "home", layout);

        assertEquals(1, layout.getChildCount());
        NoticeBar bar = (NoticeBar) layout.getChildAt(0);
        // The bar's view id is the banner's id from the message, 41 here.
        assertEquals(41, bar.getId());
        assertTrue(((TextView) bar.getChildAt(0)).getText().toString().contains("Free coins today"));
    }
}
