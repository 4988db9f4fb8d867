/*
 * Tests the inline video player inside a Robolectric FragmentActivity whose content view is a bare
 * FrameLayout. Each test builds an episode that has only an id and passes it, with the container
 * and one shared callback, to InlinePlayerManager.playInline. The callback records isPlaying
 * changes and error codes and ignores every other event. The tests then wait through
 * Screens.waitFor: for playback to start and the stub server to serve the episode's file, for a
 * danmaku text found by hit-testing, or for a remote error on an episode that has no stream.
 */
package app.player3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.kuaishou.akdanmaku.ui.DanmakuView;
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
import java.util.Set;
import java.util.TreeSet;

import app.player.model.DanMuRenderItem;
import media.ake.base.player.R;
import stubserver.StubServer;
import testsupport.Screens;

/** The inline video player: an episode's stream from the server played in the page's player container. */
@RunWith(RobolectricTestRunner.class)
public class InlinePlayerTest {
    private ActivityController<FragmentActivity> controller;
    private FrameLayout container;
    private final List<Boolean> playing = new ArrayList<>();
    private final List<Integer> errors = new ArrayList<>();

    /**
     * One callback instance serves every play call in a test, so the playing and errors lists hold
     * everything reported since setUp.
     */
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
        // The stub server is started here through Screens, which is why tearDown stops it.
        Screens.useStubServer();
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        container = new FrameLayout(controller.get());
        // The container is given a view id before it is shown, because fragment transactions find
        // their container by view id.
        container.setId(0x7f7e0001);
        controller.get().setContentView(container);
    }

    @After
    public void tearDown() {
        // The activity is taken through pause, stop and destroy in lifecycle order, so the player
        // fragment is torn down before the server stops.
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

        // The stream lasts two seconds: the callback's record of playing stays after it ends.
        assertTrue(Screens.waitFor(() -> playing.contains(true)));
        // This confirms the episode's own file was requested from the server. The list of served
        // paths becomes the failure message.
        assertTrue(StubServer.served().toString(), StubServer.served().stream().anyMatch(p -> p.endsWith("/video/5101.wav")));
        assertTrue(errors.isEmpty());
    }

    /** The texts of the danmaku drawn over the video now, found by touching the player all over as a viewer would. */
    private Set<String> danmakuShown(VideoPlayer player) {
        DanmakuView view = container.findViewById(R.id.danmaku_view);
        // One draw into a bitmap gives the danmaku view a frame before it is hit-tested. Math.max
        // keeps each bitmap side at least 1, because createBitmap rejects a zero width or height.
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)));
        Set<String> texts = new TreeSet<>();
        // A 10-pixel grid starting at 5 covers the view. On a 1080 by 600 view that is 108 columns
        // by 60 rows, or 6480 touches.
        for (int y = 5; y < view.getHeight(); y += 10) {
            for (int x = 5; x < view.getWidth(); x += 10) {
                long now = SystemClock.uptimeMillis();
                // Each point gets a fresh ACTION_DOWN, then the player's selected item gives the
                // danmaku under that point, if any. The TreeSet drops repeats of one text found at
                // many points.
                player.handleTouch(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                DanMuRenderItem hit = player.getSelectedDanmu();
                if (hit != null) {
                    texts.add(hit.getData().getContent());
                }
            }
        }
        return texts;
    }

    @Test
    public void theEpisodesDanmakuMoveOverTheVideo() {
        VideoPlayer player = play(5101);
        assertTrue(Screens.waitFor(() -> playing.contains(true)));
        // The container is measured and laid out at a fixed size. Without this the danmaku view
        // keeps zero width and height, and the grid loops in danmakuShown touch nothing.
        container.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 1080, 600);

        // The danmaku move: the one looked for is seen while it crosses the video.
        assertTrue(Screens.waitFor(() -> danmakuShown(player).contains("First!")));
    }

    @Test
    public void anEpisodeWithNoStreamReportsAnErrorToRetry() {
        play(7101);
        // The result of waitFor is not asserted here; the equality check below fails instead if no
        // error came.
        Screens.waitFor(() -> !errors.isEmpty());

        // Exactly one error is expected, and it must be the remote type, which the callback
        // receives together with a retry function.
        assertEquals(List.of(ExoPlaybackException.TYPE_REMOTE), errors);
    }
}
