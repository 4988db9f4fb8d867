package com.sysato.comic.search;

import static testsupport.Screens.texts;
import static testsupport.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.sysato.comic.container.GeneralActivity;
import com.sysato.comic.search.db.SearchHistoryDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import testsupport.Screens;

/**
 * Search, opened from the channel tab's search icon: hot words, a keyword's results by type, and
 * the word kept in the search history.
 */
@RunWith(RobolectricTestRunner.class)
public class NewSearchActivityTest {
    @Before
    public void setUp() {
        Screens.useStubServer();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void searchIconOpensSearchWhoseKeywordShowsMatchingWorksAndIsKeptInHistory() {
        View channelRoot = Screens.open("manga://app/channel", GeneralActivity.class).get().getWindow().getDecorView();
        channelRoot.findViewById(R.id.j).performClick();
        NewSearchActivity activity = Screens.started(NewSearchActivity.class).get();
        View root = activity.getWindow().getDecorView();
        // Hot words: the most read works' titles; the hottest is the field's hint.
        EditText field = root.findViewById(R.id.q);
        assertTrue(waitFor(() -> texts(root, new ArrayList<>()).contains("Iron Vanguard")
                && "Blade of Dawn".equals(String.valueOf(field.getHint()))));

        field.setText("night");
        root.findViewById(R.id.search_button).performClick();
        // A tab per content type with matches (comics and audio books), counted, then the posts tab.
        assertTrue(waitFor(() -> texts(root, new ArrayList<>()).containsAll(
                List.of("Midnight Detective", "comic·1", "audio book·1", "Posts"))));
        List<String> shown = texts(root, new ArrayList<>());
        assertTrue(shown.toString(), !shown.contains("Harbor Lights"));

        assertTrue(waitFor(() -> kept("night")));
    }

    @Test
    public void searchingAnEmptyFieldSearchesTheHintWord() {
        NewSearchActivity activity = Screens.open("manga://app/search", NewSearchActivity.class).get();
        View root = activity.getWindow().getDecorView();
        EditText field = root.findViewById(R.id.q);
        assertTrue(waitFor(() -> "Blade of Dawn".equals(String.valueOf(field.getHint()))));

        root.findViewById(R.id.search_button).performClick();
        assertTrue(waitFor(() -> texts(root, new ArrayList<>()).contains("comic·1")));
        assertEquals("Blade of Dawn", field.getText().toString());
        assertTrue(waitFor(() -> kept("Blade of Dawn")));
    }

    /** Whether the search history holds the word (it is stored off the main thread). */
    private static boolean kept(String word) {
        return SearchHistoryDatabase.getInstance().getOpenHelper().getReadableDatabase()
                .query("SELECT word FROM search_table WHERE word = ?", new Object[] {word}).getCount() == 1;
    }
}
