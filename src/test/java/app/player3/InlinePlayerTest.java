package app.player3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.sysato.comic.models.ComicDetailEpisodesResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import testsupport.Screens;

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
        Screens.useStubServer();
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

    private VideoPlayer play(int episodeId) {
        ComicDetailEpisodesResult.Episode episode = new ComicDetailEpisodesResult.Episode();
        episode.id = episodeId;
        return InlinePlayerManager.INSTANCE.playInline(controller.get().getSupportFragmentManager(),
                container, null, "51", episode, callback);
    }

    @Test
    public void anEpisodesStreamPlaysInThePage() {
        VideoPlayer player = play(5101);
        assertNotNull(player);
        Screens.waitFor(player::isPlaying);

        assertTrue(player.isPlaying());
        assertTrue(playing.contains(true));
        assertTrue(StubServer.served().toString(), StubServer.served().stream().anyMatch(p -> p.endsWith("/video/5101.wav")));
        assertTrue(errors.isEmpty());
    }

    @Test
    public void anEpisodeWithNoStreamReportsAnErrorToRetry() {
        play(7101);
        Screens.waitFor(() -> !errors.isEmpty());

        assertEquals(List.of(ExoPlaybackException.TYPE_REMOTE), errors);
    }
}
