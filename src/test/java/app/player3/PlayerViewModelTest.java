/*
 * Tests PlayerViewModel.loadEpisode against the stub server, which is set up as in the playback
 * tests. A successful load posts a Triple to getEpisodeData, holding the video info and the start
 * position passed in. A failing load leaves that data empty and sets the progress data to 2. The
 * local waitFor advances the main looper 50 ms at a time, with a matching real sleep, for up to
 * 300 rounds or about 15 s, so that posted values are delivered.
 */
package app.player3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bravovio.web.PriorHostRules;
import com.sysato.comic.models.ComicDetailEpisodesResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import kotlin.Triple;
import stubserver.StubServer;

/** The inline player's play info: an episode's streams from the server, and an episode that has none. */
@RunWith(RobolectricTestRunner.class)
public class PlayerViewModelTest {
    @Before
    public void setUp() {
        StubServer.start();
        PriorHostRules.registerRules(new String[]{StubServer.lineName()}, new String[][]{StubServer.lineRule()});
        PriorHostRules.promoteHost(StubServer.lineName());
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    @Test
    public void anEpisodesStreamsBecomeItsVideoWithTheBackupLine() throws InterruptedException {
        PlayerViewModel model = new PlayerViewModel();
        ComicDetailEpisodesResult.Episode episode = new ComicDetailEpisodesResult.Episode();
        episode.id = 5102;
        // The 3000 passed here must come back unchanged as the Triple's third value.
        model.loadEpisode(episode, "5102", 3000L);
        waitFor(() -> model.getEpisodeData().getValue() != null);

        // The Triple's first value is not checked by this test.
        Triple<Integer, ComicDetailEpisodesResult.VideoInfo, Long> loaded = model.getEpisodeData().getValue();
        ComicDetailEpisodesResult.VideoInfo video = loaded.getSecond();
        assertTrue(video.playUrl, video.playUrl.endsWith("/video/5102.wav"));
        assertEquals(1, video.supportFullScreen);
        assertEquals(1, video.backupList.size());
        // The backup line is the play URL with "?line=2" appended; for example,
        // ".../video/5102.wav" becomes ".../video/5102.wav?line=2".
        assertEquals(video.playUrl + "?line=2", video.backupList.get(0).playUrl);
        // The model stores the very VideoInfo it published on the episode it was given, not a
        // copy.
        assertSame(video, episode.videoInfo);
        assertEquals(Long.valueOf(3000L), loaded.getThird());
    }

    @Test
    public void anEpisodeWithNoStreamReportsTheFailure() throws InterruptedException {
        PlayerViewModel model = new PlayerViewModel();
        // A null episode is allowed; the id then comes only from the string, and this id has no
        // stream on the server.
        model.loadEpisode(null, "7101", 0L);
        waitFor(() -> Integer.valueOf(2).equals(model.getProgressData().getValue()));

        assertEquals(Integer.valueOf(2), model.getProgressData().getValue());
        assertNull(model.getEpisodeData().getValue());
    }
}
