/*
 * Robolectric tests of the newer novel reader, opened as RouteLauncher.launchFictionReader opens
 * it, with pages shown as fragments of a ViewPager2 inside the ReaderView. shownText rebuilds the
 * text of the current page from its paragraph rows, and tap dispatches a touch at a fraction of
 * that page's size, so tests can turn pages, open the menu and move between chapters. The reading
 * place is checked through HistoryDb, and line breaking through the pages held in EpisodeCache.
 * Some tests sign in to reach a paid chapter, and one switches the turn-page mode in ReadSettings
 * and restores it afterwards.
 */
package com.sysato.comic.apps.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.sysato.comic.fiction.R;
import com.sysato.comic.models.ComicDetailResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import app.comic.util2.ReadSettings;
import app.dormenix.HistoryDb;
import app.comic.episodecache.EpisodeCache;
import app.navigation2.RouteLauncher;
import app.reader.ChapterPage;
import app.reader.ChapterParagraph;
import app.text.TextItem;
import reader2.ReaderView;
import recommend.BookRecommendFragment;
import testsupport.Screens;

/** The novel reader, opened as RouteLauncher.launchFictionReader opens it (manga://app/fiction/read). */
@RunWith(RobolectricTestRunner.class)
public class NewBookReadActivityTest {
    @Rule
    public final Screens.Session session = new Screens.Session();

    private NewBookReadActivity open(int bookId, int index) {
        RouteLauncher.launchFictionReader(RuntimeEnvironment.getApplication(), bookId, index, null, -1);
        return session.started(NewBookReadActivity.class);
    }

    private static ViewPager2 pager(NewBookReadActivity screen) {
        return (ViewPager2) ((ReaderView) screen.findViewById(R.id.reader_view)).getChildAt(0);
    }

    /** The text of the page shown, as its paragraph rows hold it ("" before a page shows). */
    private static String shownText(NewBookReadActivity screen) {
        // FragmentStateAdapter tags its fragments "f" plus the item id, and with default ids that
        // id equals the position, so this finds the page currently shown.
        Fragment page = screen.getSupportFragmentManager().findFragmentByTag("f" + pager(screen).getCurrentItem());
        if (page == null || page.getView() == null) {
            return "";
        }
        RecyclerView rows = page.getView().findViewById(R.id.recycler_view);
        StringBuilder text = new StringBuilder();
        // The lines of each paragraph are joined with no separator and each paragraph ends with a
        // newline, so "Line A" and "Line B" as two paragraphs give "Line A\nLine B\n".
        for (TextItem item : Screens.items(rows, TextItem.class)) {
            for (ChapterParagraph.Line line : item.getParagraph().getLines()) {
                text.append(line.getLineContent());
            }
            text.append('\n');
        }
        return text.toString();
    }

    /** Whether the page shown starts with the text and the reader is done loading it (it drops taps and keeps the place once done). */
    private static boolean shows(NewBookReadActivity screen, String start) {
        // Waits also for the reader to stop being busy, because it drops taps and has not yet
        // stored the place while it is still loading.
        return Screens.waitFor(() -> shownText(screen).startsWith(start) && !screen.isBusy());
    }

    /** A tap on the shown page at this fraction of its width and height. */
    private static void tap(NewBookReadActivity screen, float x, float y) {
        Fragment page = screen.getSupportFragmentManager().findFragmentByTag("f" + pager(screen).getCurrentItem());
        View rows = page.getView().findViewById(R.id.recycler_view);
        long now = SystemClock.uptimeMillis();
        // The fractions scale to pixels, so 0.9 of a row list 1000 pixels wide gives x = 900.
        float px = rows.getWidth() * x;
        float py = rows.getHeight() * y;
        // A down and an up at the same point 50 ms apart make a single tap.
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, px, py, 0));
    }

    @Test
    public void readsAChapterPageByPageThenTheNextAndKeepsThePlace() {
        NewBookReadActivity screen = open(31, 1);
        assertTrue(shows(screen, "The bell above the door rang once"));
        String first = shownText(screen);
        // The chapter runs over several pages: a tap on the page's right lower part turns to the next.
        tap(screen, 0.9f, 0.9f);
        assertTrue(Screens.waitFor(() -> pager(screen).getCurrentItem() == 1 && !shownText(screen).isEmpty()));
        assertNotEquals(first, shownText(screen));
        ComicDetailResult.ComicDetail kept = HistoryDb.queryBookHistory(RuntimeEnvironment.getApplication(), 31, -1);
        // The kept place counts the characters before the second page without newlines, so for
        // "Line A\nLine B\n" the recentIndex would be 12.
        assertEquals(3101, kept.lastEpisode);
        assertEquals(1, kept.lastNaturalEpisode);
        assertEquals(first.replace("\n", "").length(), kept.recentIndex);

        // The menu (a tap in the middle) turns to the next chapter.
        tap(screen, 0.5f, 0.5f);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.read_menu_bottom).getVisibility());
        screen.findViewById(R.id.read_next).performClick();
        assertTrue(shows(screen, "It ran backwards"));
        assertEquals("The First Clock", ((TextView) screen.findViewById(R.id.read_chapter_title)).getText().toString());
        assertEquals(3102, HistoryDb.queryBookHistory(RuntimeEnvironment.getApplication(), 31, -1).lastEpisode);

        // And back to the previous one, at its start.
        screen.findViewById(R.id.read_previous).performClick();
        // Going back to the previous chapter opens it at its start, so the shown text must equal
        // the first page exactly.
        assertTrue(Screens.waitFor(() -> shownText(screen).equals(first) && !screen.isBusy()));
        assertEquals(1, HistoryDb.queryBookHistory(RuntimeEnvironment.getApplication(), 31, -1).lastNaturalEpisode);
    }

    /** Text measured as drawn (the legacy graphics give each character a width of one). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theChaptersLinesBreakBetweenWords() {
        NewBookReadActivity screen = open(31, 1);
        assertTrue(shows(screen, "The bell above the door"));
        // The lines of each paragraph over the chapter's pages, as the reader was handed them.
        String before = "";
        int paragraph = -1;
        // EpisodeCache holds the pages that were laid out for the chapter, so every line is
        // checked and not only the ones on screen.
        for (ChapterPage page : EpisodeCache.INSTANCE.getEpisodes()) {
            for (ChapterParagraph part : page.getChapterPageParagraphs()) {
                for (ChapterParagraph.Line line : part.getLines()) {
                    String after = line.getLineContent();
                    // Fails when two lines in a row of the same paragraph both meet at letters,
                    // such as "clo" then "ck", which would mean a word was split; the paragraph
                    // check comes first, so the empty starting value is never indexed.
                    assertFalse(before + " / " + after, part.getIndex() == paragraph
                            && Character.isLetter(before.charAt(before.length() - 1)) && Character.isLetter(after.charAt(0)));
                    before = after;
                    paragraph = part.getIndex();
                }
            }
        }
    }

    @Test
    public void reopeningAChapterGoesBackToThePageLeft() {
        NewBookReadActivity screen = open(31, 1);
        assertTrue(shows(screen, "The bell above the door"));
        tap(screen, 0.9f, 0.9f);
        assertTrue(Screens.waitFor(() -> pager(screen).getCurrentItem() == 1 && !shownText(screen).isEmpty()));
        String second = shownText(screen);
        // The first reader is destroyed so that the second open has to rebuild the page from the
        // kept place.
        session.controller().destroy();

        NewBookReadActivity again = open(31, 1);
        assertTrue(Screens.waitFor(() -> pager(again).getCurrentItem() == 1 && second.equals(shownText(again))));
    }

    /** The page shown, when it is the chapter's end page. */
    private static Fragment endPage(NewBookReadActivity screen) {
        Fragment page = screen.getSupportFragmentManager().findFragmentByTag("f" + pager(screen).getCurrentItem());
        // The page after the chapter's last one is a BookRecommendFragment, and it only counts
        // once its view exists.
        return page instanceof BookRecommendFragment && page.getView() != null ? page : null;
    }

    @Test
    public void pastTheLastPageTheChapterEndShowsOtherNovels() {
        // Book 32, chapter 2 fits on one page here, so a single right-side tap moves past it to
        // the end page.
        NewBookReadActivity screen = open(32, 2);
        assertTrue(Screens.waitFor(() -> !shownText(screen).isEmpty() && !screen.isBusy()));
        tap(screen, 0.9f, 0.9f);
        assertTrue(Screens.waitFor(() -> endPage(screen) != null
                && Screens.texts(endPage(screen).getView(), new ArrayList<>()).containsAll(List.of("The Clockmaker's Daughter", "Garden of Letters"))));
        List<String> texts = Screens.texts(endPage(screen).getView(), new ArrayList<>());
        assertTrue(texts.contains(screen.getString(R.string.book_status_ongoing)));
        // The end page lists the expected novels and the ongoing status, and "Northern Road" must
        // not be among them.
        assertFalse(texts.contains("Northern Road"));
    }

    @Test
    public void previousOnTheFirstChapterStaysAndSaysSo() {
        NewBookReadActivity screen = open(31, 1);
        assertTrue(shows(screen, "The bell above the door"));
        tap(screen, 0.5f, 0.5f);
        screen.findViewById(R.id.read_previous).performClick();
        // On the first chapter the previous button only shows a toast, and the page and title stay
        // as they were.
        assertEquals(screen.getString(R.string.read_first_chapter), Screens.lastToast());
        assertTrue(shownText(screen).startsWith("The bell above the door"));
        assertEquals("The Shop", ((TextView) screen.findViewById(R.id.read_chapter_title)).getText().toString());
    }

    /** Reader Two reads chapter 2 of book 31 and goes on to chapter 3, paid and not bought: its pay panel shows. */
    private NewBookReadActivity nextToAPaidChapterNotBought() {
        // Reader Two's account has not bought chapter 3 of book 31, so moving on from chapter 2
        // shows the pay panel.
        Screens.signIn("reader2@comic.example", "reading456");
        NewBookReadActivity screen = open(31, 2);
        assertTrue(shows(screen, "It ran backwards"));
        screen.findViewById(R.id.read_next).performClick();
        View payPanel = screen.findViewById(R.id.read_pay_panel);
        assertTrue(Screens.waitFor(() -> payPanel.isShown() && Screens.texts(payPanel, new ArrayList<>()).contains("10 coins")));
        return screen;
    }

    @Test
    public void aPaidChapterNotBoughtShowsThePayPanelOverNoOtherChaptersText() {
        NewBookReadActivity screen = nextToAPaidChapterNotBought();
        View payPanel = screen.findViewById(R.id.read_pay_panel);
        // The single-episode row and the buy-all row, both at 10 coins here, are told apart by their titles.
        assertTrue(Screens.texts(payPanel, new ArrayList<>()).containsAll(List.of("Buy this episode", "Buy all episodes")));
        // The reader view is hidden while the pay panel is shown, so no other chapter's text shows
        // under it.
        assertFalse(screen.findViewById(R.id.reader_view).isShown());
        assertEquals("The Key", ((TextView) screen.findViewById(R.id.read_chapter_title)).getText().toString());
    }

    @Test
    public void backFromAPaidChapterNotBoughtTheChapterReadShowsWithoutThePayPanel() {
        NewBookReadActivity screen = nextToAPaidChapterNotBought();
        View payPanel = screen.findViewById(R.id.read_pay_panel);

        screen.findViewById(R.id.read_previous).performClick();
        assertTrue(shows(screen, "It ran backwards"));
        assertEquals("The First Clock", ((TextView) screen.findViewById(R.id.read_chapter_title)).getText().toString());
        assertFalse(payPanel.isShown());
    }

    @Test
    public void theChapterEndsShareOpensTheShareMenuWhoseMoreSharesTheBooksLink() {
        // The chapter-end row (like, reward, share) is laid under the text in the scrolling mode.
        ReadSettings.setTurnPageMode(1);
        try {
            shareFromTheChapterEnd();
        } finally {
            ReadSettings.setTurnPageMode(2);
        }
    }

    private void shareFromTheChapterEnd() {
        NewBookReadActivity screen = open(32, 2);
        assertTrue(shows(screen, "Snow closed the road"));
        // The end rows are only looked for in the fragment shown for the current pager position.
        View page = screen.getSupportFragmentManager().findFragmentByTag("f" + pager(screen).getCurrentItem()).getView();
        assertTrue(Screens.waitFor(() -> page.findViewById(R.id.share_action) != null));
        // The chapter's text is the page's first row, its end rows follow.
        assertTrue(Screens.items(page.findViewById(R.id.recycler_view), Object.class).get(0) instanceof TextItem);
        page.findViewById(R.id.share_action).performClick();
        // The server gives no share entries for the chapter: the menu offers Facebook and the system's share.
        String more = screen.getString(com.sysato.comic.base.ui.R.string.x);
        DialogFragment[] menu = new DialogFragment[1];
        // A lambda cannot assign a local variable, so the found dialog is kept in a one-element
        // array for the taps after the wait.
        assertTrue(Screens.waitFor(() -> (menu[0] = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("read_menu_dialog_tag")) != null
                && menu[0].getDialog() != null
                && Screens.texts(menu[0].getDialog().getWindow().getDecorView(), new ArrayList<>()).containsAll(List.of("Facebook", more))));
        assertTrue(Screens.tapText(menu[0].getDialog().getWindow().getDecorView(), more));
        // The "more" choice starts a chooser whose EXTRA_INTENT is the share intent itself.
        Intent sent = Screens.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text has to carry the deep link that buildDeepLink makes for book 32 and
        // chapter 3.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(screen.buildDeepLink(32, 3, true)));
    }
}
