/*
 * Tests the audio playback wrapper against the local stub server. Setup starts the server,
 * registers and promotes its line, and builds a playback whose callback appends each state and
 * error to a list and copies the duration from metadata. One test fetches a play URL through
 * PayInfoLoader and waits for a playing state; the other plays a path the server lacks and waits
 * for an error. Both tests poll with waitFor, and tearDown stops playback before the server.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.home.model.LikeStatusResult;
import com.bravovio.web.PriorHostRules;
import payinfo.PayInfoLoader;
import stubserver.StubServer;

/** The audio book engine: an episode's stream, as the server hands it out, played; a stream that fails to load. */
@RunWith(RobolectricTestRunner.class)
public class ExoPlayerPlaybackTest {
    private final List<Integer> states = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private long duration;
    private ExoPlayerPlayback playback;

    @Before
    public void player() {
        StubServer.start();
        // The stub line is registered with its rule and then promoted, so requests made by the
        // loader and the player are routed to the stub server.
        PriorHostRules.registerRules(new String[]{StubServer.lineName()}, new String[][]{StubServer.lineRule()});
        PriorHostRules.promoteHost(StubServer.lineName());
        playback = new ExoPlayerPlayback(RuntimeEnvironment.getApplication());
        playback.setCallback(new Playback.PlaybackCallback() {
            @Override
            public void onCompletion() {
            }

            @Override
            public void onStateChanged(int state) {
                // Each state is appended in arrival order, so a test can find one that was reached
                // even after later states follow it.
                states.add(state);
            }

            @Override
            public void onError(String error) {
                errors.add(error);
            }

            @Override
            public void onMetadataChanged(MediaMetadataCompat metadata) {
                // The duration is read as a long in milliseconds; the one-second test stream gives
                // 1000.
                duration = metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
            }
        });
    }

    @After
    public void stop() {
        // Playback is stopped first, while the server it streams from is still running.
        playback.stop(true);
        StubServer.stop();
    }

    /** The player's own thread runs on the clock, which the main looper moves on. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The loop runs at most 500 rounds of 10 ms looper time plus 10 ms of real sleep, about 5
        // s in all. On timeout it returns quietly, so the assertions that follow report the
        // failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    @Test
    public void episodeStreamFromTheServerPlays() throws Exception {
        String[] source = new String[1];
        // The response data is cast to LikeStatusResult, whose data field holds the stream URL. A
        // one-element array lets the lambda store it, because captured locals must be effectively
        // final.
        PayInfoLoader.load(7101, response -> source[0] = ((LikeStatusResult) response.data).data);
        waitFor(() -> source[0] != null);

        playback.play(source[0]);
        // The stream lasts a second: the reported states keep its playing after it ends.
        waitFor(() -> states.contains(PlaybackStateCompat.STATE_PLAYING));

        assertTrue(states.toString(), states.contains(PlaybackStateCompat.STATE_PLAYING));
        assertEquals(1000, duration);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void streamThatFailsToLoadIsAnError() throws Exception {
        // The stub server serves no file at this path, so loading it must fail, and the error text
        // must name this exact URL.
        String missing = StubServer.baseUrl() + "/media.comicreader.example/audio/71/9999.wav";

        playback.play(missing);
        waitFor(() -> !errors.isEmpty());

        // Exactly one error is expected: a failing load is reported once, not once per retry.
        assertEquals(1, errors.size());
        assertTrue(errors.get(0), errors.get(0).contains(missing));
    }
}
