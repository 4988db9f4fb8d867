package com.sysato.comic.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.media.session.MediaController;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.TextView;

import androidx.media.MediaBrowserServiceCompat;

import app.router.registry.MusicFloatServiceRegistrar;

import com.bravovio.web.PriorHostRules;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.player.PlaybackError;
import audiobook.AudioBookBundles;
import com.sysato.comic.base.ui.R;
import com.sysato.comic.models.ComicDetailEpisodesResult;
import app.activity.FloatBtnListener;
import app.context.AppContext;
import testsupport.Screens;
import com.sysato.comic.activity.AudioBookActivity;
import routing.ServiceLoader;
import stubserver.StubServer;

/**
 * The floating audio button: on a page bound to MusicService it follows the session's state and
 * extras, and a click on it opens the playing book's page.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicFloatBtnServiceTest {
    private Application application;
    private MusicService service;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        com.bravovio.context.AppContext.INSTANCE.attachApplication(application);
        StubServer.start();
        PriorHostRules.registerRules(new String[]{StubServer.lineName()}, new String[][]{StubServer.lineRule()});
        PriorHostRules.promoteHost(StubServer.lineName());
        // Bound again each time: tearDown takes the binding away for the other tests.
        MusicFloatServiceRegistrar.register();
        // The page binds to the service the manifest names; Robolectric hands over its binder.
        service = Robolectric.setupService(MusicService.class);
        shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, MusicService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
    }

    @After
    public void tearDown() {
        StubServer.stop();
        // The binding outlives the test in the process; the other tests' pages get no MusicService binder.
        ServiceLoader.bind(FloatBtnListener.class, "SERVICE_MUSIC_FLOAT_BTN", null, false);
    }

    /** The book's page, opened by its route; it connects to the bound MusicService. */
    private AudioBookActivity openBook() {
        AudioBookActivity activity = Screens.open("truecolor.manga://soundFiction/71/2/true", AudioBookActivity.class).get();
        // The page's controller comes once its browser has connected to the service.
        assertTrue(Screens.waitFor(() -> MediaControllerCompat.getMediaController(activity) != null));
        return activity;
    }

    /**
     * What the playback controller reports goes to the session; Robolectric's framework session
     * carries the state to the page's controller but not the extras, which are handed over here.
     */
    private void report(AudioBookActivity activity, int state, int errorCode, Bundle extras) {
        service.onExtrasChanged(extras);
        service.onPlaybackStateChanged(new PlaybackStateCompat.Builder()
                .setState(state, 0, 1f).setErrorMessage(errorCode, null).build());
        MediaController framework = (MediaController) MediaControllerCompat.getMediaController(activity).getMediaController();
        for (MediaController.Callback callback : shadowOf(framework).getCallbacks()) {
            callback.onExtrasChanged(extras);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bundle episode(int index) {
        ComicDetailEpisodesResult.Episode episode = new ComicDetailEpisodesResult.Episode();
        episode.index = index;
        episode.title = "Episode " + index;
        return AudioBookBundles.buildEpisodeBundle(AudioBookBundles.buildBookBundle(71, index, new Bundle()), episode);
    }

    @Test
    public void floatButtonTurnsWhileTheBookPlaysAndOpensItsPage() {
        AudioBookActivity activity = openBook();
        View floatImage = activity.findViewById(R.id.float_image);
        assertEquals(View.GONE, floatImage.getVisibility());

        report(activity, PlaybackStateCompat.STATE_PLAYING, 0, episode(2));
        assertEquals(View.VISIBLE, floatImage.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.float_hint_text).getVisibility());

        floatImage.performClick();
        Intent again = Screens.nextStarted();
        assertEquals(AudioBookActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("71", again.getStringExtra("cartoon_id"));
        assertEquals("2", again.getStringExtra("episode_index"));

        report(activity, PlaybackStateCompat.STATE_PAUSED, 0, episode(2));
        assertEquals(View.GONE, floatImage.getVisibility());
    }

    @Test
    public void anEpisodeToPayForOrThatFailsToLoadShowsItsHint() {
        AudioBookActivity activity = openBook();
        TextView hint = activity.findViewById(R.id.float_hint_text);

        report(activity, PlaybackStateCompat.STATE_ERROR, PlaybackError.NEED_PAY.getCode(), episode(3));
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(application.getString(com.sysato.comic.base.audio.helper.R.string.comic_audio_book_hint_text), hint.getText().toString());

        report(activity, PlaybackStateCompat.STATE_ERROR, PlaybackError.ERROR_LOAD_EPISODES.getCode(), episode(3));
        assertEquals(application.getString(com.sysato.comic.base.audio.helper.R.string.comic_util_audio_read_all), hint.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.float_image).getVisibility());

        report(activity, PlaybackStateCompat.STATE_ERROR, PlaybackError.NO_NEXT.getCode(), episode(3));
        assertEquals(View.GONE, hint.getVisibility());
    }
}
