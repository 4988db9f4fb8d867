package com.sysato.comic.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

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

import app.player.AudioPlaybackController;
import app.player.PlaybackError;
import audiobook.AudioBookBundles;
import com.sysato.comic.base.ui.R;
import com.sysato.comic.models.ComicDetailEpisodesResult;
import app.activity.FloatBtnListener;
import app.context.AppContext;
import testsupport.Screens;
import com.sysato.comic.activity.AudioBookActivity;
import com.sysato.comic.audio.notification.MediaNotificationManager;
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
    private Notification playingNotification;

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
        return openBook("truecolor.manga://soundFiction/71/2/true");
    }

    private AudioBookActivity openBook(String uri) {
        AudioBookActivity activity = Screens.open(uri, AudioBookActivity.class).get();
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

    /**
     * The page opened by an episode's route has MusicService play that episode's stream from the
     * server; the media notification shows the book and the episode.
     */
    @Test
    public void theRoutedEpisodePlaysOnTheBooksPage() throws ReflectiveOperationException {
        MediaSessionCompat.Callback session = carrySession();
        AudioBookActivity activity = openBook("truecolor.manga://readEpisode/4/71/3");
        // The stand-in's stream lasts a second: the page's states are kept as it shows them.
        String playing = application.getString(R.string.audio_book_playing);
        List<String> shown = new ArrayList<>();
        ((TextView) activity.findViewById(R.id.audio_book_state)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });

        assertTrue(shown.toString(), Screens.waitFor(() -> shown.contains(playing)));
        assertTrue(StubServer.served().toString(), StubServer.served().stream().anyMatch(path -> path.endsWith("/audio/71/7103.wav")));
        assertEquals("Tales for the Night Train", playingNotification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Episode 3", playingNotification.extras.getString(Notification.EXTRA_TEXT));
        session.onStop();
    }

    /**
     * Robolectric's framework session carries no controller's request to the session, nor the
     * session's extras to its controllers: from here on, a play request made through the session's
     * token goes to MusicService's session callback, and the extras it sets go to the media
     * notification's controller. The media notification is kept as it stands when the session turns
     * to playing: the episode, the book's last, may end and take the notification away before the
     * page's controller hands the page the playing state.
     */
    private MediaSessionCompat.Callback carrySession() throws ReflectiveOperationException {
        MediaSessionCompat.Callback session = ((AudioPlaybackController) field(MusicService.class, "playbackManager").get(service))
                .getSessionCallback();
        MediaSession framework = (MediaSession) ((MediaSessionCompat) field(MusicService.class, "mediaSession").get(service))
                .getMediaSession();
        Field controllerBinder = field(MediaSession.Token.class, "mBinder");
        Object requests = controllerBinder.get(framework.getSessionToken());
        controllerBinder.set(framework.getSessionToken(), proxy("android.media.session.ISessionController", requests, (method, args) -> {
            if (method.equals("playFromMediaId")) {
                session.onPlayFromMediaId((String) args[1], (Bundle) args[2]);
            }
        }));
        MediaController notification = (MediaController) ((MediaControllerCompat) field(MediaNotificationManager.class, "mediaController")
                .get(field(MusicService.class, "mediaNotification").get(service))).getMediaController();
        Field sessionBinder = field(MediaSession.class, "mBinder");
        sessionBinder.set(framework, proxy("android.media.session.ISession", sessionBinder.get(framework), (method, args) -> {
            if (method.equals("setPlaybackState") && ((PlaybackState) args[0]).getState() == PlaybackState.STATE_PLAYING) {
                playingNotification = shadowOf(service).getLastForegroundNotification();
            }
            if (method.equals("setExtras")) {
                shadowOf(notification).setExtras((Bundle) args[0]);
                for (MediaController.Callback callback : shadowOf(notification).getCallbacks()) {
                    callback.onExtrasChanged((Bundle) args[0]);
                }
            }
        }));
        return session;
    }

    /** A binder of that interface that shows each call to the action, then makes it on the binder it replaces. */
    private static Object proxy(String binder, Object replaced, BiConsumer<String, Object[]> action) throws ClassNotFoundException {
        Class<?> type = Class.forName(binder);
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            action.accept(method.getName(), args);
            return method.invoke(replaced, args);
        });
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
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
