package app.player3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.bravovio.web.PriorHostRules;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.sysato.comic.models.ComicDetailEpisodesResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The inline video player: an episode's stream from the server played in the page's player container. */
@RunWith(RobolectricTestRunner.class)
public class InlinePlayerTest {
    private ActivityController<FragmentActivity> controller;
    private FrameLayout container;
    private final List<Boolean> playing = new ArrayList<>();
    private final List<Integer> errors = new ArrayList<>();

    private final PlayerFragment.PlayerCallback callback = new PlayerFragment.PlayerCallback() {
        @Override public void onFirstFrame(long timeUs) { }
        @Override public void onPlayerStateChanged2(boolean playWhenReady, int playbackState, long timeUs) { }
        @Override public void onPauseRequested() { }
        @Override public void onSeekStarted2() { }
        @Override public void onReady() { }
        @Override public void onError(int errorCode, kotlin.jvm.functions.Function0<kotlin.Unit> onRetry) {
            errors.add(errorCode);
        }
        @Override public void onIsPlayingChanged(boolean isPlaying) {
            playing.add(isPlaying);
        }
    };

    @Before
    public void setUp() {
        StubServer.start();
        PriorHostRules.registerRules(new String[]{StubServer.lineName()}, new String[][]{StubServer.lineRule()});
        PriorHostRules.promoteHost(StubServer.lineName());
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        container = new FrameLayout(controller.get());
        container.setId(0x7f7e0001);
        controller.get().setContentView(container);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        StubServer.stop();
    }

    /** The player's own thread runs on the clock, which the main looper moves on. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    private VideoPlayer play(int episodeId) {
        ComicDetailEpisodesResult.Episode episode = new ComicDetailEpisodesResult.Episode();
        episode.id = episodeId;
        return InlinePlayerManager.INSTANCE.playInline(controller.get().getSupportFragmentManager(),
                container, null, "51", episode, callback);
    }

    @Test
    public void anEpisodesStreamPlaysInThePage() throws InterruptedException {
        VideoPlayer player = play(5101);
        assertNotNull(player);
        waitFor(player::isPlaying);

        assertTrue(player.isPlaying());
        assertTrue(playing.contains(true));
        assertTrue(StubServer.served().toString(), StubServer.served().stream().anyMatch(p -> p.endsWith("/video/5101.wav")));
        assertTrue(errors.isEmpty());
    }

    @Test
    public void anEpisodeWithNoStreamReportsAnErrorToRetry() throws InterruptedException {
        play(7101);
        waitFor(() -> !errors.isEmpty());

        assertEquals(List.of(ExoPlaybackException.TYPE_REMOTE), errors);
    }
}
