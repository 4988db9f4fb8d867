/*
 * Robolectric tests of the older novel reader, opened through the oldReadEpisode route with
 * Screens.Session holding the running activity. openChapter waits for the first-run guide, taps it
 * away, and then waits until both the chapter title and the text in BookChapterUtils are in place.
 * The tests then check the reading history written when the reader pauses, and the path from the
 * reader's menu through DetailActivity to NewBookReadActivity.
 */
package com.sysato.comic.apps.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sysato.comic.fiction.R;
import com.sysato.comic.logics.book.BookChapterUtils;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.dormenix.HistoryDb;
import com.sysato.comic.apps.DetailActivity;
import testsupport.Screens;

/** The older novel reader, opened by the route table's oldReadEpisode entry. */
@RunWith(RobolectricTestRunner.class)
public class BookReadActivityTest {
    @Rule
    public final Screens.Session session = new Screens.Session();

    /** Opens chapter 2 of work 31 by the route; the first time the guide covers the page, a tap closes it and the chapter loads. */
    private BookReadActivity openChapter() {
        // The route's path carries work 31 and chapter 2, which the title, text and history checks
        // below expect.
        BookReadActivity screen = session.open("truecolor.manga://oldReadEpisode/3/31/2", BookReadActivity.class);
        View root = screen.findViewById(R.id.u);
        String guide = screen.getString(R.string.book_read_guide);
        // Waits until the guide's text appears anywhere under the root, because the guide covers
        // the page before the chapter loads.
        assertTrue(Screens.waitFor(() -> Screens.texts(root, new ArrayList<>()).contains(guide)));
        assertTrue(Screens.tapText(root, guide));
        TextView title = screen.findViewById(R.id.A);
        assertTrue(Screens.waitFor(() -> "The First Clock".equals(title.getText().toString())
                && BookChapterUtils.getInstance().text.toString().startsWith("It ran backwards")));
        return screen;
    }

    @Test
    public void theOldReadEpisodeRouteShowsTheChapterAfterTheGuide() {
        openChapter();
        // Pausing the reader is what writes its history, which is read back for work 31 right
        // after.
        session.controller().pause();
        assertEquals(2, HistoryDb.queryBookHistory(RuntimeEnvironment.getApplication(), 31, -1).lastNaturalEpisode);
    }

    /** The novel's detail page is the built DetailActivity (the older BookDetailActivity stays out as its second copy). */
    @Test
    public void theMenusDetailItemOpensTheNovelsPageWhereAChapterOpensTheNovelReader() {
        BookReadActivity reader = openChapter();
        ActivityController<?> readerController = session.controller();
        reader.findViewById(R.id.D).performClick();
        DetailActivity detail = session.started(DetailActivity.class);
        // The reader is destroyed once the detail page has started, and the rest of the test works
        // on the detail screen alone.
        readerController.destroy();
        View page = detail.getWindow().getDecorView();
        assertTrue(Screens.texts(page, new ArrayList<>()).contains("The Clockmaker's Daughter"));

        detail.findViewById(com.sysato.comic.R.id.detail_episode_text_root_view).performClick();
        assertTrue(Screens.waitFor(() -> Screens.texts(page, new ArrayList<>()).contains("The Shop")));
        assertTrue(Screens.tapText(page, "The Shop"));
        Intent read = Screens.nextStarted();
        assertEquals(NewBookReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("31", read.getStringExtra("detail_id"));
        // Tapping "The Shop" starts the newer reader, with work 31 and episode index "1" passed as
        // string extras.
        assertEquals("1", read.getStringExtra("episode_index"));
    }
}
