/*
 * Robolectric tests of one user's post list, reached through the personCenter route, and of the
 * older "my posts" page, all against a stub server. setUp signs reader one in and sets the
 * session's user id to 1, which decides whose posts get an owner menu, and tearDown clears the
 * token and id and stops the server. The deletion test goes through the owner menu and its
 * confirmation dialog, then polls the stub server's stored posts until post 1 is marked as
 * deleted.
 */
package com.sysato.comic.apps.fragments.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.sysato.comic.R;
import com.sysato.comic.community.mypost.MyPostsActivity;
import com.sysato.comic.container.GeneralActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.account2.UserSession;
import stubserver.StubServer;
import testsupport.Screens;

/**
 * One user's posts (manga://app/community/personCenter), where the signed-in author deletes their own;
 * the older "my posts" page lists the signed-in reader's.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonCenterPostFragmentTest {
    private Application application;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        // The stub server has to be in use before the sign-in so the sign-in request reaches it.
        Screens.useStubServer();
        Screens.signIn("reader1@comic.example", "reading123");
        // As the sign-in keeps the account's id.
        UserSession.getInstance().userId = 1;
    }

    @After
    public void tearDown() {
        // Clears the token and the id and stops the stub server, so no signed-in state or server
        // is left for the next test.
        UserSession.getInstance().setAccessToken(application, null);
        UserSession.getInstance().userId = 0;
        StubServer.stop();
    }

    private View open(int userId) {
        return Screens.open("manga://app/community/personCenter?user_id=" + userId, GeneralActivity.class).get().getWindow().getDecorView();
    }

    @Test
    public void aUsersPageListsTheirPostsOnly() {
        View root = open(2);
        assertTrue(Screens.waitFor(() -> Screens.texts(root, new ArrayList<>()).containsAll(
                List.of("Iron Vanguard fan art", "Letters worth rereading"))));
        // Reader one's post must not be on user 2's page, so the list holds that user's posts
        // only.
        assertFalse(Screens.texts(root, new ArrayList<>()).contains("Who took the books?"));
        // Another user's posts have no owner menu.
        assertTrue(root.findViewById(R.id.post_owner_action).getVisibility() != View.VISIBLE);
    }

    @Test
    public void theAuthorDeletesTheirPostThroughItsMenuOnceConfirmed() {
        View root = open(1);
        assertTrue(Screens.waitFor(() -> Screens.texts(root, new ArrayList<>()).contains("Who took the books?")));
        assertEquals(View.VISIBLE, root.findViewById(R.id.post_owner_action).getVisibility());
        root.findViewById(R.id.post_owner_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the first entry of the owner menu, which opens a confirmation dialog whose
        // positive button is pressed next.
        menu.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Polls the stub server's stored posts until post 1 has a deleted field; returns false
        // while post 1 is missing or not yet marked.
        assertTrue(Screens.waitFor(() -> {
            for (JsonObject post : StubServer.stored("posts")) {
                if (post.get("id").getAsInt() == 1) {
                    return post.has("deleted");
                }
            }
            return false;
        }));
    }

    @Test
    public void theMyPostsPageListsTheSignedInReadersPosts() {
        // The older page is built directly, not by route, and it lists only the signed-in reader
        // one's posts.
        View root = Robolectric.buildActivity(MyPostsActivity.class).setup().get().getWindow().getDecorView();
        assertTrue(Screens.waitFor(() -> Screens.texts(root, new ArrayList<>()).containsAll(List.of("My posts", "Who took the books?"))));
        assertFalse(Screens.texts(root, new ArrayList<>()).contains("Iron Vanguard fan art"));
    }
}
