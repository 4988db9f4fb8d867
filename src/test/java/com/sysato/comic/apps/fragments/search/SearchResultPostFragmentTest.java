/*
 * Drives the search screen against StubServer and checks its posts tab. The checks cover which
 * posts are listed for a word, how the tab titles restyle when a tab is picked, the text shown
 * when nothing is found, and a like that is toggled on a found post and matched in the server's
 * stored posts. Each test opens its own NewSearchActivity into the shared controller field, which
 * tearDown takes down before it clears the session's token and stops the server. withText finds
 * views by exact text, and a tab is clicked through the parent of its text.
 */
package com.sysato.comic.apps.fragments.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.Screens.texts;
import static testsupport.Screens.waitFor;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysato.comic.community.R;
import com.sysato.comic.search.NewSearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.account2.UserSession;
import stubserver.StubServer;
import testsupport.Screens;

/**
 * The posts tab of the search screen's results: the community posts that hold the word.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchResultPostFragmentTest {
    /**
     * Each test assigns this before tearDown uses it, one controller per test.
     */
    private ActivityController<NewSearchActivity> search;

    @Before
    public void setUp() {
        // Runs before each test, so the screens opened later in that test use StubServer.
        Screens.useStubServer();
    }

    @After
    public void tearDown() {
        // The lifecycle calls go in Android's order: pause, then stop, then destroy.
        search.pause().stop().destroy();
        // Clears the access token so that a sign-in made by one test does not carry over to the
        // next.
        UserSession.getInstance().setAccessToken(RuntimeEnvironment.getApplication(), null);
        StubServer.stop();
    }

    /**
     * Depth-first search. It returns the view itself when it is a TextView whose text equals the
     * given text character for character, otherwise the first match among its children in child
     * order, otherwise null. Searching the decor view for "Posts" gives the tab's text view, not
     * the tab itself.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Putting instanceof in the loop condition ends the loop at once for a leaf that is not a
        // ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void thePostsTabListsThePostsThatHoldTheWord() {
        // The route's last path segment is the word that is searched.
        search = Screens.open("truecolor.manga://search/library", NewSearchActivity.class);
        View root = search.get().getWindow().getDecorView();
        // The tabs exist only once the screen has built them, so the test waits before it clicks
        // the parent of the text, which is the view that carries the tab's click.
        assertTrue(waitFor(() -> withText(root, "Posts") != null));
        ((View) withText(root, "Posts").getParent()).performClick();

        // Post 1's body names The Quiet Library; the other posts don't hold the word.
        assertTrue(waitFor(() -> texts(root, new ArrayList<>()).containsAll(
                List.of("Who took the books?", "My theory about The Quiet Library."))));
        // Read again after the wait, because the list built inside the lambda is not kept.
        List<String> shown = texts(root, new ArrayList<>());
        assertFalse(shown.toString(), shown.contains("Letters worth rereading"));
        // The tapped tab's title takes the selected style (bold), the first tab's gives it up.
        assertEquals(Typeface.BOLD, tabTitle(root, "Posts").getTypeface().getStyle());
        assertEquals(Typeface.NORMAL, tabTitle(root, "comic·1").getTypeface().getStyle());
    }

    /** The title a tab of the strip draws (the tab's own view, above the text it was given). */
    private static TextView tabTitle(View root, String text) {
        // Goes from the matched text up to its parent and looks up tab_title there, so the view
        // returned can differ from the one matched by text.
        return ((View) withText(root, text).getParent()).findViewById(R.id.tab_title);
    }

    @Test
    public void aWordNoPostHoldsShowsThatNoPostIsFound() {
        // A word that matches no post on the server.
        search = Screens.open("truecolor.manga://search/zzzqqq", NewSearchActivity.class);
        View root = search.get().getWindow().getDecorView();
        assertTrue(waitFor(() -> withText(root, "Posts") != null));
        ((View) withText(root, "Posts").getParent()).performClick();

        // The message holds every text on screen, so a failure shows what was drawn instead.
        assertTrue(texts(root, new ArrayList<>()).toString(), waitFor(() -> withText(root, "0 posts found") != null));
    }

    /**
     * Reads the stored post with that id from the server; get() throws NoSuchElementException when
     * no post has that id, which fails the test.
     */
    private static int likesOfPost(int id) {
        return StubServer.stored("posts").stream().filter(p -> p.get("id").getAsInt() == id).findFirst().get().get("likes").getAsInt();
    }

    @Test
    public void aSignedInReaderLikesAFoundPostAndTakesTheLikeBack() {
        // A like needs a signed-in session, and tearDown clears its token afterwards.
        Screens.signIn("reader1@comic.example", "reading123");
        search = Screens.open("truecolor.manga://search/library", NewSearchActivity.class);
        View root = search.get().getWindow().getDecorView();
        assertTrue(waitFor(() -> withText(root, "Posts") != null));
        ((View) withText(root, "Posts").getParent()).performClick();
        assertTrue(waitFor(() -> withText(root, "Who took the books?") != null));
        View like = root.findViewById(R.id.i);

        like.performClick();
        // Starting from 5, one click takes the count to 6 and a second click brings it back to 5;
        // each step is checked both on screen and in the server's stored post 1.
        assertTrue(waitFor(() -> withText(like, "6") != null && likesOfPost(1) == 6));
        like.performClick();
        assertTrue(waitFor(() -> withText(like, "5") != null && likesOfPost(1) == 5));
    }
}
