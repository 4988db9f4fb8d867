package com.sysato.comic;

import android.app.Activity;
import android.app.Application;

import androidx.fragment.app.FragmentManager;

import com.sysato.comic.activity.GuideActivity;
import com.sysato.comic.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import com.bravovio.web.HttpConnectUtils;
import com.bravovio.web.WebResponse;

import app.account.AccountApi;
import app.account2.LoginResponse;
import app.account2.UserSession;
import app.account2.ProfileResponse;
import app.auth.AppConfig;
import app.dormenix.WebDialogs;
import app.storage.Preferences;
import start.StartApp;
import stubserver.StubServer;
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
        assertNull(fragments.findFragmentByTag("force_update_apk_dialog_tag"));
        List<String> texts = StartApp.visibleTexts(screen);
        for (int item : new int[]{R.string.item_home, R.string.item_channel, R.string.item_book_case, R.string.item_mine}) {
            assertTrue(texts.toString(), texts.contains(screen.getString(item)));
        }
    }

    @Test
    public void theStartHandsAStoredTokenToTheAppsRequests() {
        LoginResponse login = (LoginResponse) answer(reply -> AccountApi.login("reader1@comic.example", "reading123", reply::set)).data;
        // A signed-in run left its token in storage; this process has not sent it yet.
        Preferences.putString("user_token", login.accessToken);
        HttpConnectUtils.addDefaultQuery("access_token", null);
        AppConfig.setAccessToken(null);

        RuntimeEnvironment.getApplication().onCreate();

        // The profile request the main screen makes for a signed-in user answers that user.
        ProfileResponse profile = (ProfileResponse) answer(reply -> AccountApi.refreshSession(reply::set)).data;
        assertTrue(profile.isSuccess());
        assertEquals("Reader One", profile.data.nickname);
    }

    private static WebResponse answer(java.util.function.Consumer<AtomicReference<WebResponse>> request) {
        AtomicReference<WebResponse> reply = new AtomicReference<>();
        request.accept(reply);
        Screens.waitFor(() -> reply.get() != null);
        return reply.get();
    }
}
