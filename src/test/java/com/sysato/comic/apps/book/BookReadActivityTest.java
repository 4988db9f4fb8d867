package com.sysato.comic.apps.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

import app.dormenix.HistoryDb;
import testsupport.Screens;

/** The older novel reader, opened by the route table's oldReadEpisode entry. */
@RunWith(RobolectricTestRunner.class)
public class BookReadActivityTest {
    @Rule
    public final Screens.Session session = new Screens.Session();

    @Test
    public void theOldReadEpisodeRouteShowsTheChapterAfterTheGuide() {
        BookReadActivity screen = session.open("truecolor.manga://oldReadEpisode/3/31/2", BookReadActivity.class);
        // The first time the guide covers the page; a tap closes it and the chapter loads.
        View root = screen.findViewById(R.id.u);
        String guide = screen.getString(R.string.book_read_guide);
        assertTrue(Screens.waitFor(() -> Screens.texts(root, new ArrayList<>()).contains(guide)));
        assertTrue(Screens.tapText(root, guide));
        TextView title = screen.findViewById(R.id.A);
        assertTrue(Screens.waitFor(() -> "The First Clock".equals(title.getText().toString())
                && BookChapterUtils.getInstance().text.toString().startsWith("It ran backwards")));
        session.controller().pause();
        assertEquals(2, HistoryDb.queryBookHistory(RuntimeEnvironment.getApplication(), 31, -1).lastNaturalEpisode);
    }
}
