/*
 * Exercises the work detail page reached by route or by tapping a work. Tests take the started
 * page from the session rule or from Screens.started. They check the texts collected from the view
 * tree, rows and calls recorded by StubServer, and Preferences. Opening takes two steps when the
 * work is not cached: the first page fetches it and finishes, and the answer starts the real page.
 * State that outlives a test is put back as it was found: the banner slot's waterfall, the
 * favorite flag.
 */
package com.sysato.comic.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;


import com.bravovio.ad.AdManager;
import com.sysato.comic.R;
import com.sysato.comic.activity.CommentDetailActivity;
import com.sysato.comic.activity.ReadActivity;
import com.sysato.comic.layouts.detail.DetailBehaviorView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import com.sysato.comic.layouts.CommentEditView;
import org.robolectric.shadows.ShadowToast;
import ads.api.AdWaterfallConfig;
import api.RequestCodes;
import app.dormenix.ComicCache;
import app.dormenix.FavoriteManager;
import app.navigation.CommentRouter;
import app.storage.Preferences;
import start.StartApp;
import stubserver.StubServer;
import testsupport.Screens;

/** The detail page of a work, opened by its route (CommentRouter.openDetail) as the lists and links open it. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest {
    @Rule
    public final Screens.Session session = new Screens.Session();

    /** Opens the work's route as the lists and links do: a page started without the work in hand asks for it and closes, and the answer opens the page. */
    private DetailActivity open(int workId) {
        CommentRouter.openDetail(RuntimeEnvironment.getApplication(), workId, "");
        // The cache is checked after routing. When the work is cached, the router's page is the
        // real one and is taken directly.
        if (!ComicCache.isCached(workId)) {
            // Only create() runs on the first page. It must already be finishing by then, and its
            // fetch's answer starts the page returned below.
            assertTrue(Robolectric.buildActivity(DetailActivity.class, Screens.nextStarted()).create().get().isFinishing());
        }
        return session.started(DetailActivity.class);
    }

    @Test
    public void aWorkTappedOnTheHomeTabOpensItsPageWhoseEpisodeOpensTheReader() {
        View home = StartApp.launch("manga://app/main", 4).getWindow().getDecorView();
        assertTrue(Screens.waitFor(() -> Screens.texts(home, new ArrayList<>()).contains("Sky Kitchen")));
        assertTrue(Screens.tapText(home, "Sky Kitchen"));
        // The tapped work goes through the same two steps: the first page finishes and the session
        // takes the second.
        assertTrue(Robolectric.buildActivity(DetailActivity.class, Screens.nextStarted()).create().get().isFinishing());
        DetailActivity screen = session.started(DetailActivity.class);
        assertTrue(texts(screen).contains("Sky Kitchen"));

        // The episodes tab has to be opened before chapter rows appear.
        screen.findViewById(R.id.detail_episode_text_root_view).performClick();
        assertTrue(Screens.waitFor(() -> texts(screen).contains("Chapter 2")));
        assertTrue(Screens.tapText(screen.getWindow().getDecorView(), "Chapter 2"));
        Intent reader = Screens.nextStarted();
        assertEquals(ReadActivity.class.getName(), reader.getComponent().getClassName());
        // The reader gets the episode index as a String extra, so "2" is compared as text.
        assertEquals("2", reader.getStringExtra("episode_index"));
    }

    @Test
    public void aSignedOutReaderSeesTheBannerSlotsAdOnTheWorksPage() {
        // The slot's config is saved before syncing, and the finally block restores it even when
        // the wait fails.
        AdWaterfallConfig found = AdManager.getConfig(RequestCodes.getBannerSlot());
        try {
            Screens.syncAdSlots(RequestCodes.getBannerSlot());
            DetailActivity screen = open(1);
            // No one is signed in during this test, so the banner ad is expected in the page's
            // text.
            assertTrue(Screens.waitFor(() -> texts(screen).contains("Ad: banner banner_app")));
        } finally {
            // The waterfall is the process's: later tests' pages get the one they found.
            AdManager.setConfig(RequestCodes.getBannerSlot(), found);
        }
    }

    private static java.util.List<String> texts(DetailActivity screen) {
        return Screens.texts(screen.getWindow().getDecorView(), new ArrayList<>());
    }

    @Test
    public void theWorksPageShowsItsEpisodesAndFavoritesIt() {
        DetailActivity screen = open(1);
        assertTrue(texts(screen).contains("Harbor Lights"));

        screen.findViewById(R.id.detail_episode_text_root_view).performClick();
        assertTrue(Screens.waitFor(() -> texts(screen).contains("Chapter 1")));

        DetailBehaviorView behavior = screen.findViewById(R.id.detail_behavior_view);
        // The current state is read first because the favorites store persists between tests. The
        // test therefore holds whichever way it starts.
        boolean favorited = FavoriteManager.isFavorited(screen, screen.comicDetail);
        behavior.getFavoriteView().performClick();
        assertTrue(Screens.waitFor(() -> FavoriteManager.isFavorited(screen, screen.comicDetail) != favorited));
        // The label names the action now offered. For example, if the work was not favorited, it
        // is favorited after the tap and the label reads "Unfavorite".
        assertEquals(favorited ? "Favorite" : "Unfavorite", behavior.getFavoriteView().getText().toString());
        // The favorites store outlives the test: the work is left as it was found.
        behavior.getFavoriteView().performClick();
        assertTrue(Screens.waitFor(() -> FavoriteManager.isFavorited(screen, screen.comicDetail) == favorited));
    }

    @Test
    public void theEpisodeOrderChosenIsKeptForTheWorkAndReopensOnTheEpisodes() {
        DetailActivity screen = open(4);
        View episodesTab = screen.findViewById(R.id.detail_episode_text_root_view);
        episodesTab.performClick();
        assertTrue(Screens.waitFor(() -> texts(screen).contains("Chapter 1")));
        // A second tap on the already open episodes tab flips the order. The order stored for work
        // 4 is then 1.
        episodesTab.performClick();
        assertEquals(1, com.sysato.comic.logics.HistoryRepository.getEpisodesOrder(screen, 4));
        // Chapter 4 listed above Chapter 3 shows the descending order on the page.
        assertTrue(Screens.waitFor(() -> texts(screen).indexOf("Chapter 4") >= 0
                && texts(screen).indexOf("Chapter 4") < texts(screen).indexOf("Chapter 3")));
        // The first page is destroyed, so the reopen builds a new activity that reads the stored
        // order.
        session.controller().destroy();

        DetailActivity again = open(4);
        // The reopened pager starts on page 1, the episodes page.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) again.findViewById(R.id.detail_pager)).getCurrentItem());
    }

    @Test
    public void aCommentOfBlanksIsRefusedAndASignedInReadersCommentLandsUnderTheWorkAndInTheTabsCount() throws InterruptedException {
        Screens.signIn("reader1@comic.example", "reading123");
        DetailActivity screen = open(1);
        screen.findViewById(R.id.detail_interact_text_view).performClick();
        // The tab's count before posting is one comment. The count is checked again after the
        // send.
        assertTrue(Screens.waitFor(() -> texts(screen).contains("Comments (1)")));
        CommentEditView input = screen.findViewById(R.id.detail_comment_input_view);
        View send = screen.findViewById(com.sysato.comic.base.ui.R.id.U0);

        input.getEditView().setText("   ");
        send.performClick();
        // The blank comment is refused on the device, so the toast is read at once without a wait.
        assertEquals("A comment of blanks only can't be sent", ShadowToast.getTextOfLatestToast());

        Thread.sleep(1100);
        input.getEditView().setText("Lovely letters");
        send.performClick();
        assertTrue(Screens.waitFor(() -> "Comment sent".equals(ShadowToast.getTextOfLatestToast())));
        // Rows without work_id are skipped by has(). Gson's get returns null for a missing member,
        // and getAsInt would then fail.
        assertTrue(StubServer.stored("comments").stream().anyMatch(c -> c.has("work_id") && c.get("work_id").getAsInt() == 1
                && "Lovely letters".equals(c.get("content").getAsString())));
        // On failure the message prints every text on the page.
        assertTrue(texts(screen).toString(), Screens.waitFor(() -> texts(screen).contains("Comments (2)")));
    }

    @Test
    public void theDownloadButtonOpensThePickerOnTheWorksEpisodes() {
        Screens.signIn("reader1@comic.example", "reading123");
        DetailActivity screen = open(1);
        ((DetailBehaviorView) screen.findViewById(R.id.detail_behavior_view)).getDownLoadView().performClick();
        ActivityController<DownloadSelectActivity> picker = Screens.started(DownloadSelectActivity.class);
        androidx.recyclerview.widget.RecyclerView episodes = picker.get().findViewById(com.sysato.comic.download.R.id.download_episode_list);
        // The picker's list is filled asynchronously and must end with six episodes for work 1.
        assertTrue(Screens.waitFor(() -> episodes.getAdapter() != null && episodes.getAdapter().getItemCount() == 6));
        picker.destroy();
    }

    @Test
    public void aComicsActionRowHoldsItsDownloadButtonAndEachOtherButtonOnce() {
        java.util.List<String> row = Screens.texts(open(1).findViewById(R.id.detail_behavior_view), new ArrayList<>());
        assertEquals(row.toString(), 1, java.util.Collections.frequency(row, "Reward"));
        assertEquals(row.toString(), 1, java.util.Collections.frequency(row, "Download"));
    }

    @Test
    public void theRewardButtonAsksASignedOutReaderToLogInAndOpensTheWorksRewardsOtherwise() {
        DetailActivity screen = open(1);
        DetailBehaviorView behavior = screen.findViewById(R.id.detail_behavior_view);
        behavior.getRewardView().performClick();
        // Signed out, the reward button starts the login screen instead of the rewards page.
        assertEquals(NewLoginActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());

        Screens.signIn("reader1@comic.example", "reading123");
        behavior.getRewardView().performClick();
        // After signing in, the same button starts the rewards page, read from this screen's own
        // started intents.
        Intent reward = shadowOf(screen).getNextStartedActivity();
        assertEquals(com.sysato.comic.activity.RewardActivity.class.getName(), reward.getComponent().getClassName());
        ActivityController<com.sysato.comic.activity.RewardActivity> rewards = Robolectric.buildActivity(com.sysato.comic.activity.RewardActivity.class, reward).setup();
        assertTrue(!rewards.get().isFinishing());
        rewards.destroy();
    }

    @Test
    public void aWorkReadersAlsoLikeOpensItsOwnPage() {
        DetailActivity screen = open(1);
        assertTrue(Screens.waitFor(() -> texts(screen).contains("Petal Academy")));
        View title = findText(screen.getWindow().getDecorView(), "Petal Academy");
        ((View) title.getParent()).performClick();

        ActivityController<DetailActivity> other = Screens.started(DetailActivity.class);
        assertTrue(texts(other.get()).contains("Petal Academy"));
        other.destroy();
    }

    @Test
    public void anUpvoteThatCannotReachTheServerIsKeptForItsRetry() {
        Screens.signIn("reader1@comic.example", "reading123");
        View like = firstCommentRow(open(1));

        // The server is stopped before the tap, so the upvote request cannot be answered.
        StubServer.stop();
        like.findViewById(com.sysato.comic.comment.R.id.like_button).performClick();
        // The pending list is saved as a JSON string that holds JSON. The inner quotes are
        // therefore backslash-escaped in the stored text.
        assertTrue(Screens.waitFor(() -> Preferences.getString("unfinished_request_list", "").contains("{\\\"commentId\\\":1}")));
    }

    @Test
    public void aTappedCommentOpensItsThreadWhereASignedInReadersReplyLandsAndShows() {
        Screens.signIn("reader1@comic.example", "reading123");
        DetailActivity screen = open(1);
        firstCommentRow(screen).performClick();

        // The thread page is built from the intent the detail page started when the row was
        // tapped.
        ActivityController<CommentDetailActivity> thread = Robolectric.buildActivity(CommentDetailActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup();
        View page = thread.get().getWindow().getDecorView();
        assertTrue(Screens.waitFor(() -> Screens.texts(page, new ArrayList<>()).containsAll(java.util.Arrays.asList("The letters made me cry.", "Same here!"))));
        CommentEditView input = thread.get().findViewById(R.id.comment_detail_edit_view);
        input.getEditView().setText("Thank you both");
        input.findViewById(com.sysato.comic.base.ui.R.id.U0).performClick();
        // The reply is the thread's last row: the list is scrolled down to it.
        androidx.recyclerview.widget.RecyclerView list = thread.get().findViewById(R.id.comment_detail_recycler_view);
        assertTrue(Screens.waitFor(() -> {
            // Scrolling on each poll makes the list bind its last row. Rows that are not bound are
            // not in the view tree, so their text would not be found.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return Screens.texts(page, new ArrayList<>()).contains("Thank you both");
        }));
        // The stored reply points back to comment 1 through its reply_to field.
        assertTrue(StubServer.stored("comments").stream().anyMatch(c -> c.get("reply_to").getAsInt() == 1
                && "Thank you both".equals(c.get("content").getAsString())));
        thread.destroy();
    }

    /** The row of the work's first comment in the page's comments tab, once the tab shows it. */
    private static View firstCommentRow(DetailActivity screen) {
        // The comments tab is opened so that the first comment's row gets created.
        screen.findViewById(R.id.detail_interact_text_view).performClick();
        assertTrue(Screens.waitFor(() -> findText(screen.getWindow().getDecorView(), "The letters made me cry.") != null));
        View row = findText(screen.getWindow().getDecorView(), "The letters made me cry.");
        // The climb stops at the RecyclerView's direct child, which is the whole row. Its click
        // opens the comment.
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /**
     * Searches depth first in child order and returns the first TextView whose whole text matches;
     * returns null when none matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        // The instanceof check in the condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
