/*
 * Launches the app from a community link, finds the community tab fragment on the main screen, and
 * checks its feed and follow pages against the stub server's catalogue. Helpers walk the views:
 * Screens.texts collects the shown text, followPage and feedPage choose the child fragment of the
 * wanted kind, and rowOf searches depth-first for a post row by its title. Before each test the
 * stub server starts and the gender hint setting is turned off. After each test the access token
 * is cleared and the server stops, so a sign-in does not carry into the next test.
 */
package com.sysato.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sysato.comic.R;
import com.sysato.comic.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import app.account2.UserSession;
import app.community.UnreadPostsViewModel;
import app.community.feed.RecommendFeedFragment;
import app.prefs.PreferenceStore;
import community.forum.ForumSpecialPostsFragment;
import app.dormenix.WebDialogs;
import start.StartApp;
import stubserver.StubServer;
import testsupport.Screens;

/**
 * The community dock tab, opened by its link: the recommend feed, and for a signed-in reader the
 * follow list with its unread mark and likes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CommunityFragmentTest {
    @Before
    public void setUp() {
        Screens.useStubServer();
        // Stored before any screen launches, so the setting is already in place when the main
        // screen starts.
        WebDialogs.setShowGenderHint(RuntimeEnvironment.getApplication(), false);
    }

    @After
    public void tearDown() {
        // Clearing the token keeps one test's sign-in from reaching the next test. A later test
        // such as the signed-out follow test depends on this.
        UserSession.getInstance().setAccessToken(RuntimeEnvironment.getApplication(), null);
        StubServer.stop();
    }

    private static CommunityFragment communityTab(String link) {
        // Both the forum link and the square/follow link are expected to land on the main screen,
        // which the class check confirms.
        Activity screen = StartApp.launch(link, 8);
        assertEquals(MainActivity.class, screen.getClass());
        // The tab fragment is tagged with its route, so looking it up by that tag finds it
        // whichever link opened the screen.
        Fragment tab = ((MainActivity) screen).getSupportFragmentManager().findFragmentByTag("manga://app/community");
        // instanceof is false for null, so a missing tab fails this assertion instead of causing a
        // cast error on the next line.
        assertTrue(tab instanceof CommunityFragment && tab.isVisible());
        return (CommunityFragment) tab;
    }

    /** The follow tab's page, the pager's current one. */
    private static View followPage(CommunityFragment tab) {
        // The follow page is pager item 0, and the assertion confirms the link left the pager on
        // that page.
        ViewPager pager = tab.requireView().findViewById(R.id.home_view_pager);
        assertEquals(0, pager.getCurrentItem());
        // Returns the view of the first ForumSpecialPostsFragment among the tab's children. If
        // there is none, it throws an AssertionError that names the miss instead of returning
        // null.
        for (Fragment page : tab.getChildFragmentManager().getFragments()) {
            if (page instanceof ForumSpecialPostsFragment) {
                return page.requireView();
            }
        }
        throw new AssertionError("no follow page");
    }

    private static boolean shows(View root, String text) {
        // Matches whole texts only, so a title shown inside a longer text does not count.
        return Screens.texts(root, new ArrayList<>()).contains(text);
    }

    @Test
    public void theCommunityLinkOpensTheTabOnTheRecommendFeed() {
        View root = communityTab("truecolor.manga://forum").requireView();
        // Every post, after the circles (the works posts are about).
        assertTrue(Screens.waitFor(() -> shows(root, "Letters worth rereading") && shows(root, "Who took the books?")
                && shows(root, "The Quiet Library") && shows(root, "Recommend")));
    }

    @Test
    public void theRecommendFeedLoadsItsNextPageWhenScrolledToItsEnd() throws IOException {
        // 20 older posts after the catalogue's 3: the server's pages hold 20, the oldest 3 are on page 2.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/stubserver/catalogue.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // Edits the parsed catalogue's posts array in memory. The modified copy is written out
        // below and the server is started with it.
        JsonArray posts = data.getAsJsonArray("posts");
        for (int i = 1; i <= 20; i++) {
            // Each extra post is a deep copy of the first, so edits do not reach the original and
            // only the id, title and creation time differ.
            JsonObject post = posts.get(0).getAsJsonObject().deepCopy();
            post.addProperty("id", 100 + i);
            post.addProperty("title", "Older post " + i);
            // The day of the month is 28 minus i, zero-padded. Older post 1 is the newest added
            // post and Older post 20 the oldest, so post 20 sorts last in the feed.
            post.addProperty("created", String.format("2026-11-%02d 09:00:00", 28 - i));
            posts.add(post);
        }
        // A temporary file keeps the checked-in catalogue unchanged, and deleteOnExit removes the
        // file when the JVM exits.
        File file = File.createTempFile("catalogue", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        Screens.useStubServer(file);

        CommunityFragment tab = communityTab("truecolor.manga://forum");
        View root = tab.requireView();
        assertTrue(Screens.waitFor(() -> shows(root, "Letters worth rereading")));
        RecyclerView feed = feedPage(tab).findViewById(R.id.recycler_view);
        // Each poll scrolls to the current last row. Once that triggers the next-page load, the
        // adapter grows and a later poll scrolls far enough to show Older post 20.
        assertTrue(Screens.waitFor(() -> {
            feed.scrollToPosition(feed.getAdapter().getItemCount() - 1);
            return shows(feed, "Older post 20");
        }));
    }

    private static View feedPage(CommunityFragment tab) {
        for (Fragment page : tab.getChildFragmentManager().getFragments()) {
            // When more than one RecommendFeedFragment exists, only a resumed one is taken.
            if (page instanceof RecommendFeedFragment && page.isResumed()) {
                return page.requireView();
            }
        }
        throw new AssertionError("no feed page");
    }

    @Test
    public void theFollowLinkOpensTheFollowedUsersPostsWhereASignedInReaderLikesOne() {
        Screens.signIn("reader1@comic.example", "reading123");
        View root = followPage(communityTab("truecolor.manga://square/follow"));
        assertTrue(Screens.waitFor(() -> shows(root, "Iron Vanguard fan art") && shows(root, "Letters worth rereading")));
        // This post shows in the recommend feed but is not by a followed user, so its absence
        // shows that the follow page is filtered.
        assertFalse(shows(root, "Who took the books?"));

        findLikeOf(root, "Iron Vanguard fan art").performClick();
        // Waits until the server's stored post with id 2 reports 4 likes.
        assertTrue(Screens.waitFor(() -> likesOfPost(2) == 4));
    }

    private static int likesOfPost(int id) {
        // Scans the stored posts by id. A result of -1 means no post has that id, and it never
        // equals the 4 that the like test waits for.
        for (JsonObject post : StubServer.stored("posts")) {
            if (post.get("id").getAsInt() == id) {
                return post.get("likes").getAsInt();
            }
        }
        return -1;
    }

    @Test
    public void postsOfFollowedUsersSinceTheLastReadTimeCountAsUnread() {
        Screens.signIn("reader1@comic.example", "reading123");
        // Read up to 2026-12-15 00:00 UTC: the followed user's post of the 15th came in since.
        PreferenceStore.putInt("community_unread_post_last_time", 1797292800);
        CommunityFragment tab = communityTab("truecolor.manga://forum");
        // Because the provider is scoped to the tab fragment, it returns the model the tab already
        // holds for that owner instead of creating a separate one.
        UnreadPostsViewModel unread = new ViewModelProvider(tab).get(UnreadPostsViewModel.class);
        // The live data holds a Boolean flag. Boolean.TRUE.equals stays false while the value is
        // still null, so the wait keeps polling.
        assertTrue(Screens.waitFor(() -> Boolean.TRUE.equals(unread.getUnreadCountLiveData().getValue())));
    }

    @Test
    public void theFollowListOfASignedOutReaderAsksToSignIn() {
        // No sign-in happens here, and tearDown cleared any earlier token, so the reader is signed
        // out.
        View root = followPage(communityTab("truecolor.manga://square/follow"));
        assertTrue(Screens.waitFor(() -> shows(root, "Sign in to see the posts of the people you follow")));
    }

    /** The like button of the post row whose title is the text. */
    private static View findLikeOf(View root, String title) {
        View row = rowOf(root, title);
        // Returns null when no row matches. Otherwise it returns the row's like layout.
        return row == null ? null : row.findViewById(R.id.post_like_layout);
    }

    private static View rowOf(View view, String title) {
        // A row is a view that holds both a title and a like layout and sits directly in a
        // RecyclerView. The parent check stops the search at the item root rather than at an inner
        // group that also holds both views.
        View titleView = view.findViewById(R.id.post_title);
        if (view.findViewById(R.id.post_like_layout) != null && titleView instanceof TextView
                && title.equals(((TextView) titleView).getText().toString())
                && view.getParent() instanceof RecyclerView) {
            return view;
        }
        // Searches the children depth-first. For a plain View the loop ends at once, because the
        // instanceof test fails.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = rowOf(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
