/*
 * Exercises another user's page and the lists it leads to, checking the page against the stub
 * server's follows, blacklists and histories. It starts and stops AccountScreens by hand in setUp
 * and tearDown, so each test chooses whether to sign in; signInReaderOne signs in and also sets
 * UserSession's userId, which tearDown resets. The open helper routes to a user's page and returns
 * once Reader Two's name shows, and follows reads a user's follows straight from the stored
 * records, so each follow tap is checked on the server as well as on the button.
 */
package com.sysato.comic.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.account2.UserSession;
import app.api.AppRouter;
import app.user.follow.PersonCenterViewModel;
import com.sysato.comic.activity.PersonCenterActivity;
import com.sysato.comic.activity.PersonCenterFansActivity;
import com.sysato.comic.activity.PersonCenterFollowActivity;
import com.sysato.comic.activity.PersonCenterWatchedChildActivity;
import com.sysato.comic.mine.R;
import com.sysato.comic.person.blocklist.PersonCenterBlacklistActivity;
import stubserver.StubServer;
import testsupport.Screens;

/** Another user's page (truecolor.manga://personCenter/{user_id}): their profile, following or blocking them, the lists of whom they follow and the blacklist. */
@RunWith(RobolectricTestRunner.class)
public class PersonCenterTest {
    @Before
    public void setUp() {
        AccountScreens.start();
    }

    @After
    public void tearDown() {
        AccountScreens.stop();
        // UserSession is one shared instance, so without this reset the id set by signInReaderOne
        // would carry into the next test, including the signed-out one.
        UserSession.getInstance().userId = 0;
    }

    private void signInReaderOne() {
        Screens.signIn("reader1@comic.example", "reading123");
        // As the sign-in keeps the account's id.
        UserSession.getInstance().userId = 1;
    }

    /**
     * Merges the follows arrays of every stored user record whose id matches; returns an empty
     * list when no record matches or none has follows.
     */
    private static List<Integer> follows(int userId) {
        List<Integer> ids = new ArrayList<>();
        for (JsonObject user : StubServer.stored("users")) {
            if (user.get("id").getAsInt() == userId && user.has("follows")) {
                user.getAsJsonArray("follows").forEach(id -> ids.add(id.getAsInt()));
            }
        }
        return ids;
    }

    private static Activity open(int userId) {
        // Waiting for "Reader Two" fits only pages that show that name, which is why the
        // follow-list test opens user 1 without this helper.
        Activity screen = AccountScreens.open("truecolor.manga://personCenter/" + userId, PersonCenterActivity.class).get();
        View root = screen.getWindow().getDecorView();
        assertTrue(Screens.waitFor(() -> Screens.texts(root, new ArrayList<>()).contains("Reader Two")));
        return screen;
    }

    @Test
    public void theReaderUnfollowsAndFollowsAUserFromTheirPage() {
        signInReaderOne();
        Activity screen = open(2);
        TextView follow = screen.findViewById(R.id.person_center_follow);
        // The button starts at "Following" and the fan count at 1, so the first tap below is an
        // unfollow.
        assertEquals("Following", follow.getText().toString());
        assertEquals("1", ((TextView) screen.findViewById(R.id.person_center_fans_num)).getText().toString());

        follow.performClick();
        // The label is awaited before the stored follows are read, so the server's change is
        // checked only after the page has its answer.
        assertTrue(Screens.waitFor(() -> "Follow".contentEquals(follow.getText())));
        assertFalse(follows(1).contains(2));

        follow.performClick();
        assertTrue(Screens.waitFor(() -> "Following".contentEquals(follow.getText())));
        assertTrue(follows(1).contains(2));
    }

    @Test
    public void aSignedOutReaderIsAskedToLogInAndFollowsNobody() {
        // No sign-in happens first, so the follow tap meets a signed-out session.
        Activity screen = open(2);
        screen.findViewById(R.id.person_center_follow).performClick();

        assertTrue(Screens.waitFor(() -> ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("FAST_LOGIN_DIALOG_TAG") != null));
        // Both a query-string and a bare path form of the follow call count, so neither may have
        // reached the server.
        assertTrue(StubServer.served().stream().noneMatch(call -> call.contains("user/follow?") || call.endsWith("user/follow")));
    }

    @Test
    public void theFollowCountOpensTheListOfWhomTheUserFollows() {
        signInReaderOne();
        // Opened without open(), whose wait for Reader Two would not suit the reader's own page.
        Activity screen = AccountScreens.open("truecolor.manga://personCenter/1", PersonCenterActivity.class).get();
        View root = screen.getWindow().getDecorView();
        assertTrue(Screens.waitFor(() -> Screens.texts(root, new ArrayList<>()).contains("Reader One")));

        screen.findViewById(R.id.person_center_follows_num).performClick();
        Activity list = AccountScreens.track(Screens.started(PersonCenterFollowActivity.class)).get();
        View listRoot = list.getWindow().getDecorView();
        assertTrue(Screens.waitFor(() -> Screens.texts(listRoot, new ArrayList<>()).contains("Reader Two")));
    }

    @Test
    public void theFanCountOpensTheUsersFans() {
        Activity screen = open(2);
        screen.findViewById(R.id.person_center_fans_num).performClick();
        Activity list = AccountScreens.track(Screens.started(PersonCenterFansActivity.class)).get();
        View listRoot = list.getWindow().getDecorView();
        assertTrue(Screens.waitFor(() -> Screens.texts(listRoot, new ArrayList<>()).contains("Reader One")));
        // A user is not among their own fans: only Reader One is listed.
        assertFalse(Screens.texts(listRoot, new ArrayList<>()).contains("Reader Two"));
    }

    @Test
    public void aUserBlockedFromTheirPageIsListedOnTheBlacklistAndUnblockedThere() {
        signInReaderOne();
        Activity screen = open(2);
        // What the page's "Block" menu item asks of its view model.
        new ViewModelProvider((FragmentActivity) screen).get(PersonCenterViewModel.class).addToBlackList(2);
        // Exactly one blacklist record must be stored before the list is opened, so the list has
        // an entry to show.
        assertTrue(Screens.waitFor(() -> StubServer.stored("blacklists").size() == 1));

        Activity list = AccountScreens.open("manga://app/person/center/blacklist?user_id=1", PersonCenterBlacklistActivity.class).get();
        View root = list.getWindow().getDecorView();
        assertTrue(Screens.waitFor(() -> Screens.texts(root, new ArrayList<>()).contains("Reader Two")));
        root.findViewById(R.id.i1).performClick();
        // The row disappearing and the store emptying together show the unblock reached the
        // server, not just the list.
        assertTrue(Screens.waitFor(() -> !Screens.texts(root, new ArrayList<>()).contains("Reader Two")));
        assertTrue(StubServer.stored("blacklists").isEmpty());
    }

    @Test
    public void aTypeOfTheWorksAUserReadListsTheirWorksOfThatType() {
        // Reader Two's synced histories: two comics (1, 3) and a novel (31).
        Screens.useStubServer(data -> {
            JsonArray histories = new JsonArray();
            // Each pair is a work id and an operating time; the id doubles as the history id and
            // cartoon_id, all owned by user:2.
            for (int[] read : new int[][]{{1, 100}, {31, 300}, {3, 200}}) {
                JsonObject history = new JsonObject();
                history.addProperty("id", read[0]);
                history.addProperty("owner", "user:2");
                history.addProperty("cartoon_id", read[0]);
                history.addProperty("operating_time", read[1]);
                histories.add(history);
            }
            data.add("histories", histories);
        });
        // What a type's row on the user's "Read" tab does.
        AppRouter.INSTANCE.openWatched(RuntimeEnvironment.getApplication(), 1, 2);
        // Started from the application context, since openWatched was given the application rather
        // than a screen.
        Activity list = AccountScreens.start(RuntimeEnvironment.getApplication(), PersonCenterWatchedChildActivity.class).get();
        View root = list.getWindow().getDecorView();

        assertTrue(Screens.waitFor(() -> Screens.texts(root, new ArrayList<>()).containsAll(List.of("The Quiet Library", "Harbor Lights"))));
        // The remaining history's title must be absent, so the list is filtered by type rather
        // than showing every history.
        assertFalse(Screens.texts(root, new ArrayList<>()).contains("The Clockmaker's Daughter"));
    }
}
