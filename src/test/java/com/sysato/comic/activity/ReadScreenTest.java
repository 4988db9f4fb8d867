/*
 * Exercises the comic reader against the stub server in several areas: an episode's pages and
 * history, moving between episodes, and the pay panel on a locked episode. It also covers the coin
 * shop reached from a failed unlock, likes, blocking, the contents list and an unknown work. Each
 * test opens the reader through RouteLauncher.launchComicReader with a work id and episode index,
 * and the session rule gives back the started ReadActivity. Loading finishes off the test's own
 * steps, so checks poll with Screens.waitFor. Pages are read as the PictureItem rows of the page
 * list, and outcomes are checked against HistoryDb, the last toast and the server's stored
 * records.
 */
package com.sysato.comic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravovio.web.HttpRequest;
import com.bravovio.web.WebTasks;
import com.sysato.comic.comic.R;
import com.sysato.comic.models.ComicDetailEpisodesResult;
import com.sysato.comic.models.ComicDetailResult;
import com.sysato.comic.payment.PayGoogleActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import api.ApiUrls;
import app.comic.detail.PictureItem;
import app.dormenix.HistoryDb;
import app.home.model.EpisodeCommentResult;
import app.navigation2.RouteLauncher;
import stubserver.StubServer;
import testsupport.Screens;

/** The comic reader, opened as RouteLauncher.launchComicReader opens it (manga://app/comic/read). */
@RunWith(RobolectricTestRunner.class)
public class ReadScreenTest {
    @Rule
    public final Screens.Session session = new Screens.Session();

    private ReadActivity open(int workId, int index) {
        RouteLauncher.launchComicReader(RuntimeEnvironment.getApplication(), workId, index, null, -1);
        // session.started takes the activity the launch started, under the session's controller,
        // which tests later pause.
        return session.started(ReadActivity.class);
    }

    /** The picture rows the reader's page list holds, in order. */
    private static List<PictureItem> pages(ReadActivity screen) {
        // Screens.items keeps only adapter items of the given class, so rows of other kinds in the
        // same list are not counted as pages.
        return Screens.items(screen.findViewById(R.id.N), PictureItem.class);
    }

    @Test
    public void showsTheEpisodePagesAndKeepsTheReadingInHistory() {
        ReadActivity screen = open(1, 2);
        // Index 2 of work 1 is episode id 102, whose three pages end in 1_102_1 through 1_102_3.
        assertTrue(Screens.waitFor(() -> pages(screen).size() == 3));
        assertTrue(pages(screen).get(0).imageData.imageUrl.endsWith("/pic/page/1_102_1.png"));
        assertTrue(pages(screen).get(2).imageData.imageUrl.endsWith("/pic/page/1_102_3.png"));
        // The reader's script (en_us, this device's language) is one the episode is offered in.
        assertNotEquals(screen.getString(R.string.read_font_fallback), Screens.lastToast());

        session.controller().pause();
        // History is read after the pause: lastNaturalEpisode keeps the index asked for, 2, and
        // lastEpisode the episode id, 102.
        ComicDetailResult.ComicDetail history = HistoryDb.queryComicHistory(RuntimeEnvironment.getApplication(), 1);
        assertNotNull(history);
        assertEquals(2, history.lastNaturalEpisode);
        assertEquals(102, history.lastEpisode);
    }

    @Test
    public void nextOpensTheFollowingEpisodeAndALockedOneShowsThePayPanel() throws InterruptedException {
        ReadActivity screen = open(1, 1);
        assertTrue(Screens.waitFor(() -> pages(screen).size() == 3));
        // Next from index 1 loads index 2, whose first page is 1_102_1.
        screen.findViewById(R.id.O).performClick();
        assertTrue(Screens.waitFor(() -> pages(screen).size() == 3
                && pages(screen).get(0).imageData.imageUrl.endsWith("/pic/page/1_102_1.png")));
        assertEquals(1, HistoryDb.queryComicHistory(RuntimeEnvironment.getApplication(), 1).lastNaturalEpisode);

        // Episode 3 has a price and the reader hasn't bought it: its preview page under the pay panel.
        Thread.sleep(1100);
        // The second next goes to index 3, episode id 103: only its single page 1_103_1 loads,
        // under the pay panel.
        screen.findViewById(R.id.O).performClick();
        View payPanel = screen.findViewById(com.sysato.comic.base.payment.R.id.read_pay_panel);
        assertTrue(Screens.waitFor(() -> payPanel.getVisibility() == View.VISIBLE));
        assertTrue(Screens.waitFor(() -> pages(screen).size() == 1
                && pages(screen).get(0).imageData.imageUrl.endsWith("/pic/page/1_103_1.png")));
        assertEquals(2, HistoryDb.queryComicHistory(RuntimeEnvironment.getApplication(), 1).lastNaturalEpisode);
    }

    @Test
    public void getCoinsWhenTheCoinsFallShortOpensTheCoinShopWhichLoadsItsPageOnceItsItemsAreIn() {
        // Reader two holds no coins: unlocking episode 3 with coins fails, and its dialog offers to get some.
        Screens.signIn("reader2@comic.example", "reading456");
        // Opening index 3 directly puts the pay panel up for the priced episode.
        ReadActivity screen = open(1, 3);
        View riceRow = screen.findViewById(com.sysato.comic.base.payment.R.id.read_pay_panel)
                .findViewById(com.sysato.comic.base.payment.R.id.G);
        // Waits for the row to be both shown and clickable, since a click before a listener is set
        // would do nothing.
        assertTrue(Screens.waitFor(() -> riceRow.isShown() && riceRow.hasOnClickListeners()));
        riceRow.performClick();
        String getCoins = screen.getString(R.string.buy_failed_recharge);
        View[] dialog = new View[1];
        // dialog[0] is assigned inside the lambda so the matching dialog's decor view is kept for
        // the tap; the one-slot array is needed because a lambda cannot assign a local.
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && Screens.texts(dialog[0] = ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>()).contains(getCoins)));
        assertTrue(Screens.tapText(dialog[0], getCoins));

        ActivityController<PayGoogleActivity> shop = Screens.started(PayGoogleActivity.class);
        // The shop's WebView is the first child of its web_view container.
        WebView page = (WebView) ((ViewGroup) shop.get().findViewById(com.sysato.comic.payment.gp.R.id.web_view)).getChildAt(0);
        assertTrue(Screens.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null));
        // Once a URL has loaded, the server must already have answered payment/purchaseItems.
        assertTrue(Screens.answered("payment/purchaseItems"));
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(ApiUrls.getRechargeRiceUrl()));

        // The page, as the server serves it, offers each item as a link; a tap on one, handed to the shop as the
        // WebView hands it, starts the Play purchase, which the billing stand-in leaves unpaid: no coins come in.
        Matcher link = Pattern.compile("<a href=\"(truecolor://payment/[^\"]+)\">([^<]*)</a>")
                .matcher(String.valueOf(WebTasks.fetchSync(HttpRequest.get(shadowOf(page).getLastLoadedUrl()), null)));
        // Each link becomes "label url", so the check covers both the text and the target of every
        // item, in page order.
        List<String> items = new ArrayList<>();
        while (link.find()) {
            items.add(link.group(2) + " " + link.group(1));
        }
        assertEquals(Arrays.asList("100 coins truecolor://payment/1", "550 coins truecolor://payment/2"), items);
        // shouldOverrideUrlLoading returning true means the shop's client handles the payment link
        // itself instead of the WebView loading it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "truecolor://payment/2"));
        // get() throws if the server holds no user with id 2.
        assertEquals(0, StubServer.stored("users").stream().filter(user -> user.get("id").getAsInt() == 2).findFirst().get().get("balance").getAsInt());
        shop.destroy();
    }

    /** The episode-end row's button with this id, once the list shows that row. */
    private static View endRowButton(ReadActivity screen, int id) {
        RecyclerView list = screen.findViewById(R.id.N);
        // Scrolling to the last adapter position makes the episode-end row get laid out.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        View[] button = new View[1];
        // findViewById on the list finds the button only once a bound row contains it, so the
        // search repeats until then.
        assertTrue(Screens.waitFor(() -> (button[0] = list.findViewById(id)) != null));
        return button[0];
    }

    @Test
    public void previousOnTheFirstEpisodeStaysAndSaysSo() {
        ReadActivity screen = open(1, 1);
        assertTrue(Screens.waitFor(() -> pages(screen).size() == 3));
        endRowButton(screen, com.sysato.comic.base.ui.R.id.previous).performClick();
        // On index 1 there is no earlier episode: the toast says so and the three pages of episode
        // 101 stay.
        assertTrue(Screens.waitFor(() -> screen.getString(R.string.read_first_episode).equals(Screens.lastToast())));
        assertEquals(3, pages(screen).size());
        assertTrue(pages(screen).get(0).imageData.imageUrl.endsWith("/pic/page/1_101_1.png"));
    }

    @Test
    public void aSignedInReadersLikeOfTheEpisodeLandsOnTheServerAndShowsOnItsRow() {
        Screens.signIn("reader1@comic.example", "reading123");
        ReadActivity screen = open(1, 1);
        assertTrue(Screens.waitFor(() -> pages(screen).size() == 3));
        endRowButton(screen, com.sysato.comic.base.ui.R.id.like_action).performClick();

        RecyclerView list = screen.findViewById(R.id.N);
        // The like must show as selected with a count of 1, and the server must hold a like for
        // episode 101 by user 1.
        assertTrue(Screens.waitFor(() -> {
            TextView like = list.findViewById(com.sysato.comic.base.ui.R.id.like_action);
            return like != null && like.isSelected() && "1".equals(like.getText().toString());
        }));
        assertTrue(StubServer.stored("episode_likes").stream().anyMatch(l -> l.get("episode_id").getAsInt() == 101 && l.get("user_id").getAsInt() == 1));
    }

    /** The server refuses to block the reader themself (their own comment): the reader hears it failed. */
    @Test
    public void blockingTheReadersOwnCommentShowsItFailed() {
        Screens.signIn("reader1@comic.example", "reading123");
        ReadActivity screen = open(1, 1);
        EpisodeCommentResult.EpisodeComment own = new EpisodeCommentResult.EpisodeComment();
        // Reader one's own id, 1, so the block targets the signed-in reader.
        own.userId = 1;
        // The two listeners are built directly around the comment and clicked with a null view,
        // running the block through them alone.
        new BlockConfirmListener(new BlockClickListener(screen, own)).onClick(null);
        String failed = screen.getString(com.sysato.comic.base.ui.R.string.block_failed);
        assertTrue(Screens.waitFor(() -> failed.equals(Screens.lastToast())));
    }

    /** Reader two blocks the writer of the episode's comment: once blocked, the comment leaves the episode's comments. */
    @Test
    public void blockingACommentsWriterTakesTheirCommentAway() throws InterruptedException {
        Screens.signIn("reader2@comic.example", "reading456");
        ReadActivity screen = open(1, 1);
        RecyclerView list = screen.findViewById(R.id.N);
        // Waits until a comments section counts the one comment on episode 101.
        assertTrue(Screens.waitFor(() -> Screens.items(list, app.comic.detail.SectionData.class).stream()
                .anyMatch(section -> section.totalCount == 1)));
        EpisodeCommentResult.EpisodeComment writers = new EpisodeCommentResult.EpisodeComment();
        writers.userId = 1;
        Thread.sleep(600);
        new BlockConfirmListener(new BlockClickListener(screen, writers)).onClick(null);
        String blocked = screen.getString(com.sysato.comic.base.ui.R.string.block_success);
        assertTrue(Screens.waitFor(() -> blocked.equals(Screens.lastToast())));
        // Every comments section must end with a count of 0 and no items.
        assertTrue(Screens.waitFor(() -> Screens.items(list, app.comic.detail.SectionData.class).stream()
                .allMatch(section -> section.totalCount == 0 && section.items.isEmpty())));
    }

    @Test
    public void anEpisodePickedInTheContentsOpens() {
        ReadActivity screen = open(1, 1);
        assertTrue(Screens.waitFor(() -> pages(screen).size() == 3));
        screen.findViewById(R.id.a).performClick();
        // The contents list is reached through ReadView's getTocRecyclerView.
        RecyclerView toc = ((com.sysato.comic.layouts.read.ReadView) screen.findViewById(R.id.v)).getTocRecyclerView();
        // The row of episode 2, once the contents have loaded and laid it out.
        View[] row = new View[1];
        assertTrue(Screens.waitFor(() -> {
            adapter.EpisodeListAdapter contents = (adapter.EpisodeListAdapter) toc.getAdapter();
            // Scans each position for the entry with index 2 whose holder is bound; positions not
            // laid out yet are skipped until a later poll.
            for (int position = 0; contents != null && position < contents.getItemCount(); position++) {
                RecyclerView.ViewHolder holder = toc.findViewHolderForAdapterPosition(position);
                if (contents.getEpisode(position) != null && contents.getEpisode(position).index == 2 && holder != null) {
                    row[0] = holder.itemView;
                }
            }
            return row[0] != null;
        }));
        row[0].performClick();
        // Picking index 2 loads episode 102, whose first page is 1_102_1.
        assertTrue(Screens.waitFor(() -> pages(screen).size() == 3
                && pages(screen).get(0).imageData.imageUrl.endsWith("/pic/page/1_102_1.png")));
    }

    @Test
    public void tryAgainOnTheContentsHeaderLoadsTheEarlierEpisodes() {
        ReadActivity screen = open(1, 1);
        assertTrue(Screens.waitFor(() -> pages(screen).size() == 3));
        screen.findViewById(R.id.a).performClick();
        RecyclerView toc = ((com.sysato.comic.layouts.read.ReadView) screen.findViewById(R.id.v)).getTocRecyclerView();
        // Waits for a first entry and for EpisodeListUtils to stop loading, so the contents
        // changed below are not replaced by a load still running.
        assertTrue(Screens.waitFor(() -> toc.getAdapter() != null && ((adapter.EpisodeListAdapter) toc.getAdapter()).getEpisode(0) != null
                && !app.comic.util2.EpisodeListUtils.isLoading()));
        // The contents hold episode 201 on, and loading the ones before it failed: the header row offers to try again.
        adapter.EpisodeListAdapter contents = (adapter.EpisodeListAdapter) toc.getAdapter();
        ComicDetailEpisodesResult.Episode later = new ComicDetailEpisodesResult.Episode();
        later.index = 201;
        contents.setEpisodes(new ArrayList<>(List.of(later)), false, true, 3);
        contents.setState(6);
        View[] tryAgain = new View[1];
        assertTrue(Screens.waitFor(() -> toc.findViewHolderForAdapterPosition(0) != null
                && (tryAgain[0] = toc.findViewHolderForAdapterPosition(0).itemView.findViewById(com.sysato.comic.base.ui.R.id.w0)) != null));
        tryAgain[0].performClick();
        // After try again, the contents reach back to episode 1.
        assertTrue(Screens.waitFor(() -> contents.getFirstEpisodeNumber() == 1));
    }

    @Test
    public void aWorkTheServerDoesNotKnowShowsTheRetryView() {
        ReadActivity screen = open(999, 1);
        View retry = screen.findViewById(R.id.z);
        // Work 999 is unknown to the server: the retry view shows and no page rows are added.
        assertTrue(Screens.waitFor(() -> retry.getVisibility() == View.VISIBLE));
        assertTrue(pages(screen).isEmpty());
    }
}
