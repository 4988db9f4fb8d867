package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The audio book engine: a stream URL played to its end, and a stream that fails to load. */
@RunWith(RobolectricTestRunner.class)
public class ExoPlayerPlaybackTest {
    private static final String URL = "https://media.comicreader.example/audio/12/3.mp3";

    private final List<Integer> states = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private long duration;
    private int completions;
    private ExoPlayerPlayback playback;

    @Before
    public void player() {
        playback = new ExoPlayerPlayback(RuntimeEnvironment.getApplication());
        playback.setCallback(new Playback.PlaybackCallback() {
            @Override
            public void onCompletion() {
                completions++;
            }

            @Override
            public void onStateChanged(int state) {
                states.add(state);
            }

            @Override
            public void onError(String error) {
                errors.add(error);
            }

            @Override
            public void onMetadataChanged(MediaMetadataCompat metadata) {
                duration = metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
            }
        });
    }

    @Test
    public void streamPlaysToItsEnd() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(180000, 0));

        playback.play(URL);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(PlaybackStateCompat.STATE_PLAYING, playback.getState());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, (int) states.get(states.size() - 1));
        assertEquals(180000, duration);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(181000));
        assertEquals(1, completions);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void streamThatFailsToLoadIsAnError() {
        ShadowMediaPlayer.addException(DataSource.toDataSource(URL), new IOException("404"));

        playback.play(URL);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, errors.size());
        assertTrue(errors.get(0), errors.get(0).contains("404") && errors.get(0).contains(URL));
        assertEquals(0, completions);
    }
}
