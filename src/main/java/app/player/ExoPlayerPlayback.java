/*
 * Plays one audio URL at a time through ExoPlayer and keeps it in step with Android audio focus
 * and a Wi-Fi lock. play() requests focus and rebuilds the media source only when the URL changes,
 * no player exists or the last attempt failed. updatePlayerState() then applies the focus state:
 * pause, duck to 0.2 volume, or full volume plus a start if one is pending. System focus changes
 * arrive through audioFocusListener and run the same method. PlayerListener reports duration
 * metadata, state changes, completion and errors through the callback; stop() gives up focus and
 * destroys the player, and the next play() builds a new one.
 */
package app.player;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import app.comic.util2.Logger;
import audiobook.AudioBookBundles;

public class ExoPlayerPlayback implements Playback {
    private static final String TAG = Logger.getTag(ExoPlayerPlayback.class);

    // Internal audio focus states
    private static final int AUDIO_NO_FOCUS_NO_DUCK = 0;
    private static final int AUDIO_NO_FOCUS_CAN_DUCK = 1;
    private static final int AUDIO_FOCUSED = 2;

    // Volume used while ducking
    private static final float AUDIO_DUCK = 0.2f;

    /**
     * The same instance is passed to addListener and removeListener, so removal matches
     * registration.
     */
    private final PlayerListener playerListener = new PlayerListener();

    private final AudioManager audioManager;
    /**
     * Created once in the constructor, acquired while streaming and released by every
     * releaseResources call, whether or not the player is kept.
     */
    private final WifiManager.WifiLock wifiLock;
    /**
     * Once set it stays true, so getState can tell a stopped player (STATE_STOPPED) from one never
     * created (STATE_NONE).
     */
    private boolean playerReleased = false;

    private PlaybackCallback callback;
    private Context context;
    private int audioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
    private String currentSource;
    /**
     * Lets onPlayerStateChanged read the duration only on the first READY; reset() clears it so
     * the next source's duration is read.
     */
    private boolean prepared = false;
    /**
     * Marks a start still waiting for focus; play() sets it, and it is cleared when playback
     * starts, on pause() and when the player is released.
     */
    private boolean playOnAudioFocus;
    /**
     * Duration in milliseconds taken at the first READY; it starts at 0 and reset() sets it to -1,
     * and either value stops onPlayerError treating an error as completion.
     */
    private long sourceDuration;
    /**
     * Set by onPlayerError so that play() rebuilds the source even for the same URL.
     */
    private boolean hasError = false;

    private SimpleExoPlayer exoPlayer;


    public ExoPlayerPlayback(Context context) {
        // Only the application context is kept, so this object does not hold on to the caller's
        // context.
        this.context = context.getApplicationContext();
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);

        // Create the Wifi lock (this does not acquire the lock, this just
        // creates it)
        this.wifiLock = ((WifiManager) this.context.getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "uAmp_lock");
    }

    /**
     * Applies the current audio focus state to the player.
     */
    private void updatePlayerState() {
        Logger.debug(TAG, "configurePlayerState. mCurrentAudioFocusState=", audioFocusState);
        if (audioFocusState == AUDIO_NO_FOCUS_NO_DUCK) {
            // pause() clears playOnAudioFocus, so it is saved and restored here; otherwise a
            // transient loss would forget that playback should resume once focus returns.
            boolean resumeOnFocus = playOnAudioFocus;
            pause();
            playOnAudioFocus = resumeOnFocus;
        } else {
            if (audioFocusState == AUDIO_NO_FOCUS_CAN_DUCK) {
                // Playback goes on at 0.2 volume while another app holds focus for a short time.
                exoPlayer.setVolume(AUDIO_DUCK);  // we'll be relatively quiet
            } else {
                exoPlayer.setVolume(1.0f); // we can be loud
            }

            // Only a pending request starts playback, and it is cleared afterwards, so a later
            // gain does not restart a player the user paused.
            if (playOnAudioFocus) {
                exoPlayer.setPlayWhenReady(true); // we've gained audio focus
                // WifiLock counts references by default, so a second acquire would need a second
                // release, and releaseResources releases only once.
                if (!wifiLock.isHeld()) {
                    wifiLock.acquire();
                }
                playOnAudioFocus = false;
            }
        }
    }

    /**
     * abandonAudioFocus must receive the same listener that requestAudioFocus was given.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Logger.debug(TAG, "onAudioFocusChange. focusChange=", focusChange);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    audioFocusState = AUDIO_FOCUSED;
                    break;
                // A permanent loss leaves playOnAudioFocus as it is, so playback does not resume
                // on its own; only a transient loss records whether to resume.
                case AudioManager.AUDIOFOCUS_LOSS:
                    audioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // We only need to "duck", ie lower the volume.
                    audioFocusState = AUDIO_NO_FOCUS_CAN_DUCK;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    audioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
                    // Example: if playing, playOnAudioFocus becomes true and the state pauses; on
                    // a later AUDIOFOCUS_GAIN, updatePlayerState sees the flag and starts again at
                    // full volume.
                    playOnAudioFocus = exoPlayer != null && exoPlayer.getPlayWhenReady();
                    break;
            }

            // Focus changes can arrive after stop() has cleared the player; in that case only the
            // state is recorded.
            if (exoPlayer != null) {
                // Update the player state based on the change
                updatePlayerState();
            }
        }
    };

    private void giveUpAudioFocus() {
        Logger.debug(TAG, "giveUpAudioFocus");
        // The state is reset only if the system grants the abandon request.
        if (audioManager.abandonAudioFocus(audioFocusListener) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
        }
    }

    /**
     * With false, the player and its position are kept and only the Wi-Fi lock is dropped; with
     * true, the player is also destroyed and getState later reports STATE_STOPPED.
     */
    private void releaseResources(boolean releasePlayer) {
        Logger.debug(TAG, "releaseResources. releasePlayer = ", releasePlayer);
        // Stops and releases player (if requested and available).
        if (releasePlayer && exoPlayer != null) {

            exoPlayer.release();
            exoPlayer.removeListener(playerListener);
            exoPlayer = null;

            playerReleased = true;
            // Clears any pending start so isPlaying() returns false once the player is gone.
            playOnAudioFocus = false;
        }

        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    private void tryToGetAudioFocus() {
        Logger.debug(TAG, "tryToGetAudioFocus");

        // Asks for lasting focus on the music stream; the result only sets the starting state, and
        // later changes arrive through audioFocusListener.
        int result =
                audioManager.requestAudioFocus(
                        audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioFocusState = AUDIO_FOCUSED;
        } else {
            audioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
        }
    }

    @Override
    public void play(String url) {
        Logger.debug(TAG, "play: source = " + url + " error = " + hasError);
        // Set before the focus request: if focus is denied, updatePlayerState pauses but keeps
        // this flag, so a later AUDIOFOCUS_GAIN still starts playback.
        playOnAudioFocus = true;

        // Get the audio focus for this player.
        tryToGetAudioFocus();
        // Example: play() on the same URL after pause() skips the rebuild, keeps the position and
        // only resumes.
        if (!TextUtils.equals(url, currentSource) || exoPlayer == null || hasError) {
            hasError = false;
            currentSource = url;

            // Release everything and go again.
            releaseResources(false);

            // Create a player instance if needed.
            if (exoPlayer == null) {
                // A player is built only on the first play or after stop(); otherwise it is reused
                // for the new source.
                DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
                exoPlayer =
                        new SimpleExoPlayer.Builder(context, renderersFactory)
                                .setTrackSelector(new DefaultTrackSelector(context))
                                .setLoadControl(new DefaultLoadControl())
                                .build();
                exoPlayer.addListener(playerListener);
            }

            // Set the audio attributes for the player based on our request
            AudioAttributes audioAttributes =
                    new AudioAttributes.Builder()
                            .setContentType(C.CONTENT_TYPE_MUSIC)
                            .setUsage(C.USAGE_MEDIA)
                            .build();

            // Passing false keeps ExoPlayer from handling focus itself, because this class
            // requests and tracks focus.
            exoPlayer.setAudioAttributes(audioAttributes, false);

            // Create and push a media source into the player.
            DefaultDataSourceFactory dataSourceFactory =
                    new DefaultDataSourceFactory(
                            context, Util.getUserAgent(context, "uamp"), /* listener= */ null);

            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

            ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory);

            // The URL is loaded as one progressive stream; the extractors factory works out the
            // container format.
            ProgressiveMediaSource audioSource = mediaSourceFactory.createMediaSource(MediaItem.fromUri(Uri.parse(url)));

            // Replaces any previous source on the reused player.
            exoPlayer.prepare(audioSource);

            // Make sure we hold a Wifi Lock while streaming, to prevent Wifi from shutting off.
            wifiLock.acquire();
        }

        // Update the player state based on the app's audio focus state.
        updatePlayerState();
    }

    @Override
    public String getCurrentSource() {
        return currentSource;
    }

    @Override
    public void stop(boolean notifyListeners) {
        // Focus is given up before the player is released; the notifyListeners argument does not
        // change what happens.
        giveUpAudioFocus();
        releaseResources(true);
    }

    @Override
    public int getState() {
        if (exoPlayer == null) {
            // With no player, the result depends only on whether one was ever released.
            return playerReleased ? PlaybackStateCompat.STATE_STOPPED : PlaybackStateCompat.STATE_NONE;
        }
        switch (exoPlayer.getPlaybackState()) {
            // Both IDLE and ENDED map to PAUSED, so callers learn of the end of a source from
            // onCompletion, not from getState.
            case Player.STATE_IDLE:
                return PlaybackStateCompat.STATE_PAUSED;
            case Player.STATE_BUFFERING:
                return PlaybackStateCompat.STATE_BUFFERING;
            case Player.STATE_READY:
                // READY means playing only if playWhenReady is set; otherwise the player is ready
                // but paused.
                return exoPlayer.getPlayWhenReady()
                        ? PlaybackStateCompat.STATE_PLAYING
                        : PlaybackStateCompat.STATE_PAUSED;
            case Player.STATE_ENDED:
                return PlaybackStateCompat.STATE_PAUSED;
            default:
                return PlaybackStateCompat.STATE_NONE;
        }
    }

    @Override
    public boolean isConnected() {
        // Reports connected unconditionally.
        return true;
    }

    @Override
    public boolean isPlaying() {
        // True while a start is only waiting for focus, even before the player has begun to play.
        return playOnAudioFocus || (exoPlayer != null && exoPlayer.getPlayWhenReady());
    }

    @Override
    public void pause() {
        Logger.debug(TAG, "pause: ");
        // Pause player and release the Wifi lock.
        playOnAudioFocus = false;
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
        // Keeps the player and its position and drops only the Wi-Fi lock.
        releaseResources(false);
    }

    @Override
    public void seekTo(long position) {
        Logger.debug(TAG, "seekTo called with ", position);
        if (exoPlayer != null) {
            exoPlayer.seekTo(position);
        }
    }

    @Override
    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    @Override
    public long getCurrentPosition2() {
        if (exoPlayer != null) {
            return exoPlayer.getCurrentPosition();
        }
        // Returns 0 when there is no player.
        return 0;
    }

    @Override
    public void reset() {
        // Clearing currentSource makes the next play() rebuild even for the same URL, and clearing
        // prepared makes the next READY read the duration again.
        prepared = false;
        currentSource = null;
        sourceDuration = -1;
    }

    /**
     * Only onPlayerError and onPlayerStateChanged act; the other callbacks are empty.
     */
    private final class PlayerListener implements Player.EventListener {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            // Do nothing.
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // Do nothing.
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            // Do nothing.
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            // Do nothing.
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Makes the next play() rebuild the source.
            hasError = true;
            String what;
            // Takes the message from the exception that matches the error type; other types use
            // the error's own text.
            switch (error.type) {
                case ExoPlaybackException.TYPE_SOURCE:
                    what = error.getSourceException().getMessage();
                    break;
                case ExoPlaybackException.TYPE_RENDERER:
                    what = error.getRendererException().getMessage();
                    break;
                case ExoPlaybackException.TYPE_UNEXPECTED:
                    what = error.getUnexpectedException().getMessage();
                    break;
                default:
                    what = "Unknown: " + error;
            }

            String errorMessage = "ExoPlayer error.type = " + error.type + " | " + "error: what=" + what + " | " + "error url = " + getCurrentSource();
            Logger.debug(TAG, "onPlayerError: ", errorMessage);
            // Source errors are always reported as errors; only other errors are checked for being
            // near the end.
            if (error.type != ExoPlaybackException.TYPE_SOURCE) {
                long position = exoPlayer.getCurrentPosition();
                // Example: duration 180000, position 178500 gives 1500 ≤ 2000, so it is a
                // completion. If sourceDuration is still 0 or -1, it is reported as an error.
                boolean playEnd = sourceDuration > 0 && (sourceDuration - position) <= 2000;
                Logger.debug(TAG, "onPlayerError: mSourceDuration = " + sourceDuration + " | currentPosition = " + position + " | mSourceDuration - currentPosition = " + (sourceDuration - position));
                if (playEnd) {
                    if (callback != null) {
                        callback.onCompletion();
                    }
                } else {
                    if (callback != null) {
                        callback.onError(errorMessage);
                    }
                }
            } else {
                if (callback != null) {
                    callback.onError(errorMessage);
                }
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            // Do nothing.
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            // Do nothing.
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            // Do nothing.
        }

        @Override
        public void onSeekProcessed() {

        }

        @Override
        public void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {
            Logger.debug(TAG, "onPlayerStateChanged: playbackState = " + playbackState);
            // Runs once per source: the duration is read and sent as metadata only on the first
            // READY after reset.
            if (playbackState == Player.STATE_READY && !prepared) {
                prepared = true;
                // ExoPlayer returns C.TIME_UNSET, a negative value, when the duration is not
                // known, so the near-end check in onPlayerError then fails.
                long duration = exoPlayer.getDuration();
                sourceDuration = duration;
                Logger.debug(TAG, "onPlayerStateChanged: duration = " + duration);
                if (callback != null) {
                    callback.onMetadataChanged(AudioBookBundles.metadataForDuration(duration));
                }
            }
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                case Player.STATE_READY:
                    if (callback != null) {
                        // getState() turns BUFFERING, or READY with playWhenReady, into the
                        // session state passed on.
                        callback.onStateChanged(getState());
                    }
                    break;
                case Player.STATE_ENDED:
                    // The media player finished playing the current song.
                    if (callback != null) {
                        callback.onCompletion();
                    }
                    break;
                default:
                    // IDLE comes here and is only logged.
                    Logger.debug(TAG, "Unhandled state ", playbackState);
            }
        }
    }

}
