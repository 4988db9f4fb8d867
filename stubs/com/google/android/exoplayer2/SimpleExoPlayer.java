/*
 * Stand-in for ExoPlayer 2's SimpleExoPlayer (ExoPlayer is not served by the package registry here):
 * plays a source through the platform's MediaPlayer and reports its states to the listeners
 * (BUFFERING while preparing, READY once prepared, ENDED at the end, IDLE with an error).
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;

import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    private AudioAttributes audioAttributes;
    private float volume = 1f;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {
        this.audioAttributes = audioAttributes;
    }

    public void prepare(ExtractorMediaSource source) {
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        if (audioAttributes != null) {
            mediaPlayer.setAudioAttributes(audioAttributes.toPlatform());
        }
        mediaPlayer.setVolume(volume, volume);
        mediaPlayer.setOnPreparedListener(mp -> {
            if (playWhenReady) {
                mp.start();
            }
            changeState(STATE_READY);
        });
        mediaPlayer.setOnCompletionListener(mp -> changeState(STATE_ENDED));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            fail(new IOException("MediaPlayer error " + what + " (" + extra + ")"));
            return true;
        });
        try {
            mediaPlayer.setDataSource(source.dataSourceFactory.context, source.uri,
                    Collections.singletonMap("User-Agent", source.dataSourceFactory.userAgent));
            changeState(STATE_BUFFERING);
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail(e instanceof IOException ? (IOException) e : new IOException(e));
        }
    }

    private void fail(IOException cause) {
        playbackState = STATE_IDLE;
        ExoPlaybackException error = new ExoPlaybackException(ExoPlaybackException.TYPE_SOURCE, cause);
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    private void changeState(int state) {
        playbackState = state;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (playbackState == STATE_READY) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
        changeState(playbackState);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void seekTo(long positionMs) {
        if (playbackState == STATE_READY || playbackState == STATE_ENDED) {
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    public long getCurrentPosition() {
        return playbackState == STATE_READY || playbackState == STATE_ENDED ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return playbackState == STATE_READY || playbackState == STATE_ENDED ? mediaPlayer.getDuration() : TIME_UNSET;
    }

    public void release() {
        releasePlayer();
        playbackState = STATE_IDLE;
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public static final class Builder {
        public Builder(Context context, DefaultRenderersFactory renderersFactory) {
        }

        public Builder setTrackSelector(DefaultTrackSelector trackSelector) {
            return this;
        }

        public Builder setLoadControl(DefaultLoadControl loadControl) {
            return this;
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer();
        }
    }
}
