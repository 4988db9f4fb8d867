package com.sysato.comic.fragment;

import static testsupport.Screens.texts;
import static testsupport.Screens.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.bravovio.web.WebResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.account.AccountApi;
import app.account2.LoginResponse;
import app.account2.UserSession;
import app.dormenix.WebDialogs;
import com.sysato.comic.mine.R;
import start.StartApp;
import stubserver.StubServer;
import testsupport.Screens;

/** The "Me" dock tab of the main screen: the reader's profile header, the local entries and the server's recommendations. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MineFragmentTest {

    @Before
    public void setUp() {
        Screens.useStubServer();
        WebDialogs.setShowGenderHint(RuntimeEnvironment.getApplication(), false);
    }

    @After
    public void tearDown() {
        AccountApi.clearLocalAccount(RuntimeEnvironment.getApplication());
        StubServer.stop();
    }

    private static View openMineTab() {
        Activity main = StartApp.launch(null, 8);
        main.findViewById(R.id.dock_bar_person).performClick();
        return main.getWindow().getDecorView();
    }

    @Test
    public void signedInReaderSeesTheirNameAndTheRanksFirstWorks() {
        AtomicReference<WebResponse> reply = new AtomicReference<>();
        AccountApi.login("reader1@comic.example", "reading123", reply::set);
        waitFor(() -> reply.get() != null);
        UserSession.getInstance().setAccessToken(RuntimeEnvironment.getApplication(), ((LoginResponse) reply.get().data).accessToken);

        View root = openMineTab();
        waitFor(() -> texts(root, new ArrayList<>()).contains("Top rated"));

        List<String> shown = texts(root, new ArrayList<>());
        assertTrue(shown.toString(), shown.stream().anyMatch(text -> text.startsWith("Reader One")));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Messages", "My tickets", "Missions", "Most read", "Harbor Lights")));
    }

    @Test
    public void signedOutReaderIsAskedToLogInAndGetsNoRecommendations() {
        View root = openMineTab();
        waitFor(() -> texts(root, new ArrayList<>()).contains("Messages"));

        List<String> shown = texts(root, new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Log in", "Messages", "Invite friends")));
        assertFalse(shown.toString(), shown.contains("Most read"));
        assertTrue(StubServer.served().stream().noneMatch(call -> call.contains("users/myCenter")));
    }
}
