/*
 * Exercises HistoryRepository and PlayRecordRepository through their shared instances, running
 * each test body on a fresh single-thread executor. One test saves a history entry, finds it
 * listed with its title and id, deletes it by that id and then finds the list empty. The other
 * records an episode for a video and reads back that video's episode list.
 */
package app.videohistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.data.playrecord.PlayRecordRepository;
import com.sysato.comic.models.ComicDetailResult;

/** Video watch history and played episodes, written the way the players write them, in videodata.db. */
@RunWith(RobolectricTestRunner.class)
public class VideoHistoryTest {

    /** The players write history off the main thread, as Room requires. */
    private static void offMain(Runnable job) throws Exception {
        // get blocks until the job ends and rethrows any failed assertion wrapped in an
        // ExecutionException, so a failure inside the job still fails the test.
        Executors.newSingleThreadExecutor().submit(job).get();
    }

    @Test
    public void watchedVideoIsListedUntilDeleted() throws Exception {
        offMain(() -> {
            // Among these arguments, 77 is the id that getAllHistory returns and that deleteAll
            // later takes.
            HistoryRepository.INSTANCE.saveHistory(0, "Author", 2, "cover.png", "Sky Video", "Ep 3",
                    120, 0, 0, 77, 3003, 3, 12);
            ArrayList<ComicDetailResult.ComicDetail> all = HistoryRepository.INSTANCE.getAllHistory();
            assertEquals(1, all.size());
            assertEquals("Sky Video", all.get(0).title);
            assertEquals(77, all.get(0).id);
            HistoryRepository.INSTANCE.deleteAll(new ArrayList<>(Arrays.asList(77)));
            assertTrue(HistoryRepository.INSTANCE.getAllHistory().isEmpty());
        });
    }

    @Test
    public void playedEpisodeIsRecorded() throws Exception {
        offMain(() -> {
            PlayRecordRepository.record(5, 1);
            // Recording episode 1 of video 5 gives an episode list for 5 that holds exactly 1.
            assertEquals(Arrays.asList(1), PlayRecordRepository.getEpisodeList(5));
        });
    }
}
