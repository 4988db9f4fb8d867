/*
 * Calls EpisodeCache's static methods directly and reads results back through an
 * EpisodeListCallback, counting episode-range requests from StubServer's served list. EpisodeCache
 * keeps its data in static state, so setUp clears it before each test, and the first loadRange of
 * a test goes to the server. loadRange turns the asynchronous callback into a return value. The
 * merge test races mergeEpisodes on a second thread against addEpisode on the test thread for the
 * same comic.
 */
package app.dormenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sysato.comic.models.ComicDetailEpisodesResult;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import episodes.EpisodeListCallback;
import stubserver.StubServer;
import testsupport.Screens;

/** A comic's episodes as the episode lists and the reader ask EpisodeCache for them: fetched once, then from memory. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeCacheTest {
    @Rule
    public final Screens.Session session = new Screens.Session();

    @Before
    public void setUp() {
        EpisodeCache.clearAll();
    }

    /** What the callback was given: the episodes, or null after onEpisodesError. */
    private static List<ComicDetailEpisodesResult.Episode> loadRange(int comicId, int total, int start, int count) {
        // Collects every callback, so a second answer to one request would show up in the size
        // check.
        List<Object> answers = new ArrayList<>();
        EpisodeCache.loadRange(comicId, total, start, count, new EpisodeListCallback() {
            @Override
            public void onEpisodesLoaded(int from, int length, ArrayList<ComicDetailEpisodesResult.Episode> episodes) {
                answers.add(episodes);
            }

            @Override
            public void onEpisodesError(int from, int length) {
                answers.add("error");
            }
        });
        // waitFor returns on the first answer; the check right after it expects that to be the
        // only one.
        Screens.waitFor(() -> !answers.isEmpty());
        assertEquals("answers, served: " + StubServer.served(), 1, answers.size());
        // A List answer is the episodes; the "error" marker becomes null.
        return answers.get(0) instanceof List ? (List<ComicDetailEpisodesResult.Episode>) answers.get(0) : null;
    }

    /** Requests for episode ranges; other classes' leftover background calls may reach the stand-in server too. */
    private static long episodeRequests() {
        // Counts only episode-range calls, so other requests in served() do not move the count.
        return StubServer.served().stream().filter(call -> call.contains("cartoons/episodes")).count();
    }

    @Test
    public void aRangeIsFetchedOnceAndThenServedFromMemory() {
        // Comic 1, 6 episodes in total, from index 1, 3 of them: the first has id 101 and the
        // third has index 3, so indexes run 1 to 3.
        List<ComicDetailEpisodesResult.Episode> first = loadRange(1, 6, 1, 3);
        assertEquals(3, first.size());
        assertEquals(101, first.get(0).id);
        assertEquals("Chapter 3", first.get(2).title);
        assertEquals(3, first.get(2).index);
        // Taken after the first load; the second load must not add to it.
        long requests = episodeRequests();

        // Indexes 2 and 3 lie inside the range already loaded, so this answer must come with no
        // new request.
        List<ComicDetailEpisodesResult.Episode> again = loadRange(1, 6, 2, 2);
        assertEquals(102, again.get(0).id);
        assertEquals(requests, episodeRequests());
        // findByIndex reads the cached episode at index 2 directly, with no callback.
        assertEquals(102, EpisodeCache.findByIndex(1, 2).id);
    }

    @Test
    public void aPaidEpisodeStaysLockedUntilItIsUnlocked() {
        // Indexes 2 and 3 of comic 1; the checks below expect the first to be free and the second
        // paid.
        List<ComicDetailEpisodesResult.Episode> episodes = loadRange(1, 6, 2, 2);
        ComicDetailEpisodesResult.Episode free = episodes.get(0);
        ComicDetailEpisodesResult.Episode paid = episodes.get(1);
        assertTrue(EpisodeCache.canRead(RuntimeEnvironment.getApplication(), free));
        assertFalse(EpisodeCache.canRead(RuntimeEnvironment.getApplication(), paid));

        // After unlocking the paid episode's id for comic 1, canRead turns true for that same
        // episode object.
        EpisodeCache.unlockEpisodes(1, paid.id);
        assertTrue(EpisodeCache.canRead(RuntimeEnvironment.getApplication(), paid));
    }

    @Test
    public void aBackgroundMergeWhileEpisodesAreAddedDoesNotThrow() throws Exception {
        // 400 episodes with ids 1000 to 1399, so each merge does enough work for adds to overlap
        // it.
        ComicDetailEpisodesResult.Episode[] fetched = new ComicDetailEpisodesResult.Episode[400];
        for (int i = 0; i < fetched.length; i++) {
            fetched[i] = new ComicDetailEpisodesResult.Episode();
            fetched[i].id = 1000 + i;
        }
        // Seeds comic 7 before the race, so the second thread merges into existing data.
        EpisodeCache.mergeEpisodes(7, fetched);
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // A Throwable on this thread would not fail the test by itself, so it is kept in failure
        // and checked after join.
        Thread merge = new Thread(() -> {
            try {
                for (int n = 0; n < 50; n++) {
                    EpisodeCache.mergeEpisodes(7, fetched);
                }
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        merge.start();
        // Adds new ids from 2000 upward for as long as the merges run, so adds and merges overlap.
        for (int id = 2000; merge.isAlive(); id++) {
            ComicDetailEpisodesResult.Episode bought = new ComicDetailEpisodesResult.Episode();
            bought.id = id;
            EpisodeCache.addEpisode(7, bought);
        }
        merge.join();
        assertNull(failure.get());
    }

    @Test
    public void aComicTheServerDoesNotKnowEndsInAnError() {
        // Comic 999 makes the callback take onEpisodesError, which loadRange returns as null.
        assertEquals(null, loadRange(999, 6, 1, 3));
    }
}
