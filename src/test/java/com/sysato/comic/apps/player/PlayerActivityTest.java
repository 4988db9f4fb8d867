package com.sysato.comic.apps.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.flyco.tablayout.SlidingTabLayout;
import com.sysato.comic.models.ComicDetailEpisodesResult.Episode;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;
import testsupport.Screens;

/** The full-screen video player with the work's episodes in its tab: a tapped episode plays in the player. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    @Rule
    public final Screens.Session session = new Screens.Session();
    private ActivityController<PlayerActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    /** A shown row of the episode tab's list for another episode than this one, or null. */
    private static View otherEpisodeRow(View view, int playing) {
        if (view.getTag() instanceof Episode && ((Episode) view.getTag()).index != playing && view.isShown()) {
            return view;
        }
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            // The list shows the episodes that fit; the viewer scrolls to the last one.
            ((RecyclerView) view).scrollToPosition(((RecyclerView) view).getAdapter().getItemCount() - 1);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = otherEpisodeRow(((ViewGroup) view).getChildAt(i), playing);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    /** Makes the surfaces of the surface views under the view that have none yet, as the device does once they are shown. */
    private static void surfacesCreated(View view, Set<View> created) {
        if (view instanceof SurfaceView && created.add(view)) {
            SurfaceHolder holder = ((SurfaceView) view).getHolder();
            for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(holder);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                surfacesCreated(((ViewGroup) view).getChildAt(i), created);
            }
        }
    }

    @Test
    public void anEpisodeTappedInTheEpisodeTabPlaysInThePlayer() {
        // Robolectric's media player plays any stream it is given for ten minutes, longer than the test, so that no episode
        // ends and moves on to the next; the streams it was given are kept.
        List<DataSource> streams = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            streams.add(source);
            return new ShadowMediaPlayer.MediaInfo(600_000, 0);
        });
        // The video work "Ocean Patrol" from its first episode, as the player's callers put it in the intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("detail_id", "51").putExtra("extra_episode_id", "0");
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity player = controller.get();
        View screen = player.getWindow().getDecorView();
        TextView title = player.findViewById(com.sysato.comic.video.R.id.title);
        assertTrue(title.getText().toString(), Screens.waitFor(() -> "Episode 1".contentEquals(title.getText())));
        // The first episode plays (its button offers to pause) when the viewer opens the episodes tab.
        Set<View> surfaces = new HashSet<>();
        ImageView play = player.findViewById(com.sysato.comic.video.R.id.play_button);
        assertTrue(Screens.waitFor(() -> {
            surfacesCreated(screen, surfaces);
            return !streams.isEmpty() && shadowOf(play.getDrawable()).getCreatedFromResId() == com.sysato.comic.video.R.drawable.ic_player_pause;
        }));
        SlidingTabLayout tabs = player.findViewById(com.sysato.comic.video.R.id.tab_layout);
        assertTrue(Screens.waitFor(() -> tabs.getTabCount() == 3));
        View tab = tabs.getTitleView(1);
        while (!tab.hasOnClickListeners()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        View[] row = new View[1];
        assertTrue(Screens.waitFor(() -> (row[0] = otherEpisodeRow(screen, 1)) != null));
        Episode picked = (Episode) row[0].getTag();

        row[0].performClick();

        // The player shows the episode's title and plays the stream that its play script from the server names: its
        // button offers to pause.
        DataSource stream = DataSource.toDataSource(StubServer.baseUrl() + "/media.comicreader.example/video/" + picked.id + ".wav");
        assertTrue(title.getText().toString(), Screens.waitFor(() -> {
            surfacesCreated(screen, surfaces);
            return picked.title.contentEquals(title.getText())
                    && streams.contains(stream) && shadowOf(play.getDrawable()).getCreatedFromResId() == com.sysato.comic.video.R.drawable.ic_player_pause;
        }));
    }

    @Test
    public void theVolumeUpKeyRaisesTheVolumeByOneStep() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("detail_id", "51").putExtra("extra_episode_id", "0");
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity player = controller.get();
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));

        assertEquals(before + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
