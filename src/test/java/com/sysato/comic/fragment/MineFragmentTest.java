/*
 * Tests the Me tab of the main screen under Robolectric. openMineTab launches the app with no link
 * and taps the dock's person entry. Each test then polls the collected texts of the window, or the
 * stub server's request log, until the profile, the local entries and the recommendations settle.
 * Sign-in goes through AccountApi.login against the stub server, and its access token is put into
 * UserSession before the tab opens. tearDown clears the local account and stops the server, so a
 * signed-in state never carries over into the next test.
 */
package com.sysato.comic.fragment;

import static testsupport.Screens.texts;
import static testsupport.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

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
import app.page.BadgeAware;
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
        // The stub server is set up before the login call or launch, since both send requests to
        // it.
        Screens.useStubServer();
        WebDialogs.setShowGenderHint(RuntimeEnvironment.getApplication(), false);
    }

    @After
    public void tearDown() {
        // Cleared before the server stops, so the signed-in test's account does not reach the
        // signed-out test.
        AccountApi.clearLocalAccount(RuntimeEnvironment.getApplication());
        StubServer.stop();
    }

    private static FragmentActivity openMineTab() {
        // A null link opens the main screen at its default tab; the Me tab is then chosen by
        // tapping the dock.
        FragmentActivity main = (FragmentActivity) StartApp.launch(null, 8);
        main.findViewById(R.id.dock_bar_person).performClick();
        return main;
    }

    @Test
    public void signedInReaderSeesTheirNameAndTheRanksFirstWorks() {
        // The login reply arrives through the callback, so it is held in an AtomicReference and
        // polled for.
        AtomicReference<WebResponse> reply = new AtomicReference<>();
        AccountApi.login("reader1@comic.example", "reading123", reply::set);
        waitFor(() -> reply.get() != null);
        // The session needs the token before the tab opens, because the tab reads the sign-in
        // state when it loads.
        UserSession.getInstance().setAccessToken(RuntimeEnvironment.getApplication(), ((LoginResponse) reply.get().data).accessToken);

        // Texts are taken from the window's decor view, so both the header and the recommendation
        // list are searched.
        View root = openMineTab().getWindow().getDecorView();
        // The profile and the recommendations come from two requests that may answer in either order.
        waitFor(() -> {
            List<String> texts = texts(root, new ArrayList<>());
            // Both conditions must hold together: the name prefix shows that the profile request
            // answered, and Top rated that the recommendations did.
            return texts.contains("Top rated") && texts.stream().anyMatch(text -> text.startsWith("Reader One"));
        });

        List<String> shown = texts(root, new ArrayList<>());
        // The name is matched by prefix, so any text that begins with the reader's name passes.
        assertTrue(shown.toString(), shown.stream().anyMatch(text -> text.startsWith("Reader One")));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Messages", "My tickets", "Missions", "Most read", "Harbor Lights")));
    }

    @Test
    public void signedOutReaderIsAskedToLogInAndGetsNoRecommendations() {
        View root = openMineTab().getWindow().getDecorView();
        waitFor(() -> texts(root, new ArrayList<>()).contains("Messages"));

        // Log in and Invite friends must show, and Most read must not, since recommendations are
        // only requested for a signed-in reader.
        List<String> shown = texts(root, new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Log in", "Messages", "Invite friends")));
        assertFalse(shown.toString(), shown.contains("Most read"));
        // StubServer.served lists the request strings the server received; none may name
        // users/myCenter while signed out.
        assertTrue(StubServer.served().stream().noneMatch(call -> call.contains("users/myCenter")));
    }

    @Test
    public void theDocksUnreadCountShowsOnTheMessagesCell() {
        FragmentActivity main = openMineTab();
        View root = main.getWindow().getDecorView();
        waitFor(() -> texts(root, new ArrayList<>()).contains("Messages"));
        // The tab is found by its route tag and cast to BadgeAware, which is how the dock hands it
        // the count.
        Fragment mine = main.getSupportFragmentManager().findFragmentByTag("manga://app/mine");

        // The dock hands the count to the shown tab as it does after loading the unread messages.
        ((BadgeAware) mine).setBadgeCount(120);
        // A count of 120 is drawn on the Messages cell as 99+, so a count above 99 shows capped
        // there.
        waitFor(() -> texts(root, new ArrayList<>()).contains("99+"));

        assertTrue(texts(root, new ArrayList<>()).contains("99+"));
    }

    @Test
    public void theFeedbackRowOpensTheServersFeedbackPage() {
        View root = openMineTab().getWindow().getDecorView();
        waitFor(() -> texts(root, new ArrayList<>()).contains("Feedback"));

        // Screens.tapText returns whether a shown text matched and was tapped, so the assertion
        // fails if the row is absent.
        assertTrue(Screens.tapText(root, "Feedback"));

        // The feedback page the server's configuration names (web_urls.feedback_url), told the "Me" tab sent the reader.
        assertEquals(StubServer.baseUrl() + "/web/feedback?from=my_manga", Screens.nextStarted().getStringExtra("ROUTER_WEB_URL"));
    }
}
