/*
 * Each test starts the stub server and makes its line the preferred host. It then times episodes
 * through PlayTimeTracker using real sleeps. Finally it polls the server's stored watch_times
 * until the expected count arrives. Reports are filtered to cartoon 71, and the main looper is
 * idled while waiting so that work posted to it can run.
 */
package app.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.bravovio.web.PriorHostRules;
import stubserver.StubServer;

/** Listening time of an audio episode, reported to the server when the episode stops. */
@RunWith(RobolectricTestRunner.class)
public class PlayTimeTrackerTest {

    @Before
    public void server() {
        StubServer.start();
        PriorHostRules.registerRules(new String[]{StubServer.lineName()}, new String[][]{StubServer.lineRule()});
        PriorHostRules.promoteHost(StubServer.lineName());
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    /** The listening times reported for the book 71 (an earlier class's player may still report its own). */
    private static List<JsonObject> reported(int count) throws InterruptedException {
        // Polls up to 250 times, 20ms apart (about five seconds), and returns whatever has arrived
        // by then, even if that is fewer than count.
        for (int i = 0; i < 250 && reportedOf71().size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return reportedOf71();
    }

    private static List<JsonObject> reportedOf71() {
        List<JsonObject> all = StubServer.stored("watch_times");
        all.removeIf(t -> t.get("cartoon_id").getAsInt() != 71);
        return all;
    }

    /** The tracker counts wall-clock seconds. */
    private static void listen(int cartoonId, int episodeId, long millis) throws InterruptedException {
        PlayTimeTracker.startEpisodeTiming();
        Thread.sleep(millis);
        PlayTimeTracker.stopEpisodeTiming(cartoonId, episodeId, 30);
    }

    @Test
    public void listenedSecondsAreReportedOncePerEpisode() throws Exception {
        // Three listens of 1100ms, 600ms and 2100ms are timed. The test expects a single record,
        // for episode 7101, with type 4 and a duration of 2.
        listen(71, 0, 1100);
        listen(71, 7102, 600);
        listen(71, 7101, 2100);

        List<JsonObject> reported = reported(1);
        assertEquals(1, reported.size());
        assertEquals(71, reported.get(0).get("cartoon_id").getAsInt());
        assertEquals(7101, reported.get(0).get("episode_id").getAsInt());
        assertEquals(4, reported.get(0).get("type").getAsInt());
        assertEquals(2, reported.get(0).get("duration").getAsInt());
    }
}
