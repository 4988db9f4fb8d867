/*
 * Before each test a WebViewActivity is set up with a feedback page, so a page is in front when
 * the broadcast arrives; after each test it is taken through pause, stop and destroy. Each test
 * stores what the target page should list, sends a broadcast, then asks the session rule for the
 * started activity and waits for it to show that text.
 */
package com.sysato.comic.receiver;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.bravovio.pushmessage.PushHelper;
import com.sysato.comic.activity.HistoryManagerActivity;
import com.sysato.comic.apps.FavoriteActivity;
import com.sysato.comic.models.UserSession;
import com.sysato.comic.apps.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import testsupport.Favorites;
import testsupport.Screens;

/** A tapped push notification (PushService's broadcast) reaches ComicReceiver, which opens its link from the page in front; a favorites-updated one opens the favorites page. */
@RunWith(RobolectricTestRunner.class)
public class ComicReceiverTest {
    @Rule
    public final Screens.Session session = new Screens.Session();
    private ActivityController<WebViewActivity> front;

    @Before
    public void openPageInFront() {
        front = Robolectric.buildActivity(WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("web_view_url", "https://pages.example/web/feedbacks/index")).setup();
    }

    @After
    public void tearDown() {
        front.pause().stop().destroy();
    }

    /**
     * Collects every text under the page's decor view and waits until the given text is among
     * them.
     */
    private static boolean shows(Activity page, String text) {
        return Screens.waitFor(() -> Screens.texts(page.getWindow().getDecorView(), new ArrayList<>()).contains(text));
    }

    @Test
    public void aTappedPushOpensItsLinkFromThePageInFront() {
        Application app = RuntimeEnvironment.getApplication();
        // Work 43 is put in the reading history so the history page has a row to show.
        Screens.readInHistory(43, "Tide Clock");

        // The action is read from PushHelper for this app, and push_message_url carries the deep
        // link the receiver opens.
        app.sendBroadcast(new Intent(PushHelper.getPushMessageAction(app))
                .putExtra("push_message_url", "manga://app/bookcase/manager/history?type=0"));

        assertTrue(shows(session.started(HistoryManagerActivity.class), "Tide Clock"));
    }

    @Test
    public void aFavoritesUpdatedBroadcastOpensTheFavoritesPage() {
        // Signed out, the page lists what is stored here without a cloud sync (a sign-in left by an earlier class would sync).
        UserSession.getInstance().setAccessToken(RuntimeEnvironment.getApplication(), null);
        Favorites.favorite(96, "Lantern Bay");

        // The favorites action with a notify tag of 1 is the broadcast that must open the
        // favorites page.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.sysato.comic.intent_update_favorite_comic_receiver")
                .putExtra("favorite_comic_notify_tag", 1));

        assertTrue(shows(session.started(FavoriteActivity.class), "Lantern Bay"));
    }
}
