/*
 * Keeps a floating playback button in step with the audio service's media session. Activity
 * lifecycle calls build a MediaBrowserCompat on create, connect it on start, and disconnect it on
 * stop or on destroy, depending on a controller flag. Once connected, it builds a
 * MediaControllerCompat from the session token, stores it in the IFloatBtnController and registers
 * mCallback. From then on, playback states show or hide the button image and hint text, and extras
 * refresh the poster, which is cached in mPosterUrl. A click reports an analytics event, then
 * opens the audio screen either by URI route or by extras.
 */
package com.sysato.comic.audio;

import audiobook.AudioBookBundles;

import app.activity.FloatBtnListener;
import app.auth.AppConfig;
import app.comic.util2.SpmReporter;
import app.context.AppContext;
import app.navigation2.RouteLauncher;
import app.player.PlaybackError;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.sysato.comic.activity.IFloatBtnController;
import com.sysato.comic.models.ComicDetailEpisodesResult;
import com.bravovio.router.annotation.RouterService;

import org.jetbrains.annotations.NotNull;

@Keep
@RouterService
public class MusicFloatBtnService implements FloatBtnListener {

    private static final String TAG = "MusicFloatBtnService";

    private final IFloatBtnController mController;

    /**
     * Set once connect() has been requested, not when onConnected fires; cleared on disconnect. It
     * stops connectToService from restarting a browser that is already connecting or connected.
     */
    private boolean isConnected;

    private MediaBrowserCompat mMediaBrowser;

    /**
     * Last poster URL sent to the controller; reused whenever the state becomes PLAYING or
     * NEED_PAY. It stays null until extras with a poster arrive.
     */
    private String mPosterUrl = null;
    private static final String SCHEME_AUDIO_BOOK = "truecolor.manga://soundFiction";

    public MusicFloatBtnService(IFloatBtnController controller) {
        mController = controller;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity) {
        // Uses the application context so the browser does not hold the Activity. This must run
        // before onActivityStarted, or connectToService finds a null browser and does nothing.
        mMediaBrowser = new MediaBrowserCompat(activity.getApplicationContext(),
                new ComponentName(activity.getApplicationContext(), MusicService.class),
                mConnectionCallback, null);
    }

    @Override
    public void onActivityStarted() {
        connectToService();
    }

    @Override
    public void onActivityStopped() {
        // The flag picks exactly one disconnect point: true disconnects here, false waits for
        // onActivityDestroyed. With false, a later restart keeps the existing connection because
        // isConnected stays true.
        if (mController.isDisconnectToMusicServiceInOnStopOrOnDestroy()) {
            disconnectToMusicService();
        }
    }

    @Override
    public void onActivityDestroyed() {
        if (!mController.isDisconnectToMusicServiceInOnStopOrOnDestroy()) {
            disconnectToMusicService();
        }
    }

    @Override
    public void stopAudio() {
        // Sends stop only when a controller exists and its state is known and not already STOPPED.
        MediaControllerCompat controller = mController.getSupportMediaController();
        if (controller != null) {
            PlaybackStateCompat stateCompat = controller.getPlaybackState();
            if (stateCompat != null && stateCompat.getState() != PlaybackStateCompat.STATE_STOPPED) {
                controller.getTransportControls().stop();
            }
        }
    }

    private synchronized void connectToService() {
        if (!isConnected) {
            if (mMediaBrowser != null) {
                // MediaBrowserCompat.connect throws IllegalStateException unless the browser is
                // disconnected, so it is reset first.
                mMediaBrowser.disconnect();
                mMediaBrowser.connect();
                isConnected = true;
            }
        }
    }

    /**
     * 连接音频播放Service的回调
     */
    private final MediaBrowserCompat.ConnectionCallback mConnectionCallback =
            new MediaBrowserCompat.ConnectionCallback() {
                @Override
                public void onConnected() {
                    try {
                        // A RemoteException here leaves the button as it was and no controller is
                        // stored.
                        connectToSession(mMediaBrowser.getSessionToken());
                    } catch (RemoteException e) {

                    }

                }
            };

    private void connectToSession(MediaSessionCompat.Token token) throws RemoteException {
        MediaControllerCompat controller = new MediaControllerCompat(AppContext.getApplication(), token);
        // The controller must be stored before updateFloatData runs, because that method reads it
        // back from mController and returns early when it is null.
        mController.setSupportMediaController(controller);
        controller.registerCallback(mCallback);

        // State is applied before extras so that updateFloatData sees the current error state when
        // deciding whether to skip the poster. The controller is notified only after both are
        // applied.
        PlaybackStateCompat state = controller.getPlaybackState();
        updateFloatState(state);
        final Bundle extras = controller.getExtras();
        if (extras != null) {
            updateFloatData(extras);
        }
        mController.notifyConnectToSession();
    }

    private void disconnectToMusicService() {
        MediaControllerCompat controller = mController.getSupportMediaController();
        if (controller != null) {
            // Only the callback is removed; the stored controller stays in mController, so
            // stopAudio can still use it.
            controller.unregisterCallback(mCallback);
        }
        if (mMediaBrowser != null) {
            mMediaBrowser.disconnect();
            isConnected = false;
        }
    }

    /**
     * 监控音频播放Service中数据的变化
     */
    private final MediaControllerCompat.Callback mCallback =
            new MediaControllerCompat.Callback() {

                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat state) {
                    // The view is updated before listeners are notified, in both this and the
                    // extras callback.
                    updateFloatState(state);
                    mController.notifyPlaybackStateChanged(state);
                }

                @Override
                public void onMetadataChanged(MediaMetadataCompat metadata) {
                    mController.notifyMetadataChanged(metadata);
                }

                @Override
                public void onExtrasChanged(Bundle extras) {
                    updateFloatData(extras);
                    mController.notifyExtrasChanged(extras);
                }
            };

    private void updateFloatData(Bundle extras) {
        if (extras == null) {
            return;
        }
        String posterUrl = AudioBookBundles.getPosterUrl(extras);
        // The extras are bound even when the poster update below is skipped.
        mController.bindFloatImageExtra(extras);

        MediaControllerCompat controller = mController.getSupportMediaController();
        if (controller == null) {
            return;
        }
        final PlaybackStateCompat state = controller.getPlaybackState();
        // During a playing or episode-loading error the poster is left as it was and mPosterUrl
        // keeps its old value.
        if (state != null && state.getState() == PlaybackStateCompat.STATE_ERROR
                && (state.getErrorCode() == PlaybackError.ERROR_PLAYING.getCode()
                || state.getErrorCode() == PlaybackError.ERROR_LOAD_EPISODES.getCode())) {
            //如果播放或者加载章节错误，则不更新
            return;
        }

        // The image is reloaded only for a new non-null URL. For example, if "a" is cached and "a"
        // arrives again, nothing happens; if "b" arrives, the cache becomes "b" and the image
        // loads.
        if (posterUrl != null && !posterUrl.equals(mPosterUrl)) {
            mPosterUrl = posterUrl;
            mController.updateFloatImage(mPosterUrl);
        }
    }

    private void updateFloatState(PlaybackStateCompat state) {
        if (state == null) {
            return;
        }
        int audioState = state.getState();
        // States not listed, such as CONNECTING or SKIPPING, leave the button unchanged.
        switch (audioState) {
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_PAUSED:
                mController.hideFloatImage();
                mController.hideHintText();
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                // Uses the cached poster, which may still be null if no extras have arrived.
                mController.updateFloatImage(mPosterUrl);
                mController.showFloatImage(true);
                mController.hideHintText();
                break;
            case PlaybackStateCompat.STATE_ERROR:
                if (state.getErrorCode() == PlaybackError.ERROR_PLAYING.getCode()
                        || state.getErrorCode() == PlaybackError.ERROR_LOAD_EPISODES.getCode()) {
                    // Swaps the poster for a no-data drawable and shows the read-all hint.
                    mController.showFloatImage(false);
                    mController.updateFloatImage(com.sysato.comic.base.ui.R.drawable.comic_util_bofang_img_bofang_nodata);
                    mController.showHintText(false, com.sysato.comic.base.audio.helper.R.string.comic_util_audio_read_all);
                } else if (state.getErrorCode() == PlaybackError.NEED_PAY.getCode()) {
                    // Keeps the poster and shows the audio-book hint with the flag set to true.
                    mController.updateFloatImage(mPosterUrl);
                    mController.showHintText(true, com.sysato.comic.base.audio.helper.R.string.comic_audio_book_hint_text);
                    mController.showFloatImage(false);
                } else if (state.getErrorCode() == PlaybackError.NO_NEXT.getCode()) {
                    mController.hideFloatImage();
                    mController.hideHintText();
                }
                //其他错误，目前都显示当前图片和文字
                break;
            case PlaybackStateCompat.STATE_BUFFERING:
                //显示暂停的图片
                mController.updateFloatImage(com.sysato.comic.base.ui.R.drawable.ic_pause_24dp);
                mController.showFloatImage(true);
                mController.hideHintText();
                break;
        }
    }

    @Override
    public void floatBtnClick(@NotNull Bundle extra) {
        ComicDetailEpisodesResult.Episode episode = AudioBookBundles.getEpisode(extra);
        // The click is reported before navigating; the same spm key is also passed to the route.
        SpmReporter.reportClick("player_audio.float_button.0", null);
        // Either flag selects URI routing. The URI route passes only the cartoon id and episode
        // index, while the other branch also forwards the whole extras bundle.
        if (AppConfig.useUriRoute || AppConfig.forceUriRoute) {
            String uri = createAudioBookUri(AudioBookBundles.getCartoonId(extra), episode.index, true);
            RouteLauncher.launchRoute(AppContext.getApplication(), uri, SpmReporter.buildMainSpm("player_audio.float_button.0"));
        } else {
            int cartoonId = AudioBookBundles.getCartoonId(extra);
            RouteLauncher.launchAudioWithExtras(AppContext.getApplication(), cartoonId, episode.index,
                    SpmReporter.buildMainSpm("player_audio.float_button.0"), -1, extra);
        }
    }


    /**
     * 创建音频的跳转Uri
     *
     * @param mangaId      对应的漫画ID
     * @param episodeIndex 对应的漫画章节
     * @param autoPlay     是否自动播放
     */
    public String createAudioBookUri(int mangaId, int episodeIndex, boolean autoPlay) {
        // For example, mangaId 12, episodeIndex 3 and autoPlay true give SCHEME_AUDIO_BOOK
        // followed by "/12/3/true".
        String URI = SCHEME_AUDIO_BOOK +
                "/" + mangaId +
                "/" + episodeIndex +
                "/" + autoPlay;
        return URI;
    }

}
