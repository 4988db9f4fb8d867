/*
 * Inserts one history row through the ContentResolver at ComicHistoryProvider.comicHistoryUri and
 * reads it back with getComicHistory. It then marks the row deleted. The row drops out of the
 * visible history, but getComicHistorySince(0, 0) still returns it, so the deletion can be synced.
 */
package com.sysato.comic.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sysato.comic.models.ComicDetailResult;

/** Comic reading history in comic_history.db, written through the provider the way the reader saves it. */
@RunWith(RobolectricTestRunner.class)
public class ComicHistoryProviderTest {

    @Test
    public void readComicIsListedAndADeletedOneIsKeptForSync() {
        ContentValues values = new ContentValues();
        values.put("id", 31);
        values.put("name", "River Town");
        values.put("last_episode", 4);
        values.put("episode_count", 20);
        values.put("history_status", 0);
        values.put("recent_date", 1000L);
        // Writing through the resolver goes through the provider's insert, the same path used when
        // the reader saves history.
        RuntimeEnvironment.getApplication().getContentResolver().insert(ComicHistoryProvider.comicHistoryUri, values);

        ArrayList<ComicDetailResult.ComicDetail> history = ComicHistoryProvider.getComicHistory();
        assertEquals(1, history.size());
        assertEquals("River Town", history.get(0).title);
        assertEquals(4, history.get(0).lastEpisode);

        // Marking rather than removing explains the two checks below: the visible list hides the
        // row while the since-query still returns it.
        ComicHistoryProvider.markHistoryDeleted(new ArrayList<>(Arrays.asList(31)));
        assertTrue(ComicHistoryProvider.getComicHistory().isEmpty());
        assertEquals(1, ComicHistoryProvider.getComicHistorySince(0, 0).size());
    }
}
