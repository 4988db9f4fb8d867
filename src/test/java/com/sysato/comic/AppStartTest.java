package com.sysato.comic;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import android.app.Activity;
import android.app.Application;

import androidx.fragment.app.FragmentManager;

import com.sysato.comic.activity.GuideActivity;
import com.sysato.comic.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;


import app.account2.UserSession;
import app.dormenix.FavoriteSyncTask;
import app.dormenix.WebDialogs;
import start.StartApp;
import stubserver.StubServer;
import testsupport.Favorites;
import testsupport.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The app starts from its launcher through the splash: a first run ends on the gender guide, a
 * run after the guide on the main screen with its dock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {
    @Before
    public void startServer() {
        Screens.useStubServer();
    }

    @After
    public void stopServer() {
        // Signs out, so no later test's requests carry this one's token.
        UserSession.getInstance().setAccessToken(RuntimeEnvironment.getApplication(), null);
        StubServer.stop();
    }

    @Test
    public void aFirstRunEndsOnTheGuide() {
        assertEquals(GuideActivity.class, StartApp.launch(null, 8).getClass());
    }

    @Test
    public void afterTheGuideTheLauncherLeadsToTheMainScreenWithItsDock() {
        Application application = RuntimeEnvironment.getApplication();
        WebDialogs.setShowGenderHint(application, false);

        Activity screen = StartApp.launch(null, 8);

        assertEquals(MainActivity.class, screen.getClass());
        assertTrue(screen.findViewById(R.id.dock_bar).isShown());
        // The home tab is shown; this version is the server's current one, so no update is forced.
        FragmentManager fragments = ((MainActivity) screen).getSupportFragmentManager();
        assertTrue(fragments.findFragmentByTag("manga://app/home").isVisible());
        assertTrue(Screens.waitFor(() -> Screens.answered("manga_android_forced_update.json")));
        assertNull(fragments.findFragmentByTag("force_update_apk_dialog_tag"));
        List<String> texts = StartApp.visibleTexts(screen);
        for (int item : new int[]{R.string.item_home, R.string.item_channel, R.string.item_book_case, R.string.item_mine}) {
            assertTrue(texts.toString(), texts.contains(screen.getString(item)));
        }
    }

    @Test
    public void aSignedInReadersHomeSyncsTheFavoritesOnceThenChecksTheirUpdates() {
        WebDialogs.setShowGenderHint(RuntimeEnvironment.getApplication(), false);
        Screens.signIn("reader1@comic.example", "reading123");
        // A comic favorited since the last sync (this JVM's earlier tests may have synced).
        Favorites.favorite(1, "Harbor Lights");
        FavoriteSyncTask.INSTANCE.markPendingSync();

        StartApp.launch(null, 8);

        assertTrue(StubServer.served().toString(), Screens.waitFor(() -> merges() > 0 && Screens.answered("/api/other/updates")));
        // No more merges while Home stays open.
        long merged = merges();
        long until = System.nanoTime() + 3_000_000_000L;
        Screens.waitFor(() -> merges() > merged || System.nanoTime() > until);
        assertEquals(merged, merges());
    }

    private static long merges() {
        return StubServer.served().stream().filter(call -> call.endsWith("/api/collect/merge2")).count();
    }
}
