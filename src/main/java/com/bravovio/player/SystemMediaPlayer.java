/*
 * Adapts Android's MediaPlayer to MediaPlayerApi and relays its events to a PlaylistPlayer. The
 * constructor sets screen-on and music-stream audio, registers this object for every event, and
 * leaves next-media chaining off. Control and query calls pass straight through behind a null
 * check. Each callback forwards only events from the wrapped player, passing this adapter as the
 * source. Headers are applied through a reflective lookup of the two-argument setDataSource.
 * Chaining to a following player works only between two instances of this class.
 */
package com.bravovio.player;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class SystemMediaPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayerApi {

    /**
     * Receives every forwarded event; if null, callbacks drop events, and onError and onInfo
     * return false.
     */
    private PlaylistPlayer listener;
    private MediaPlayer player;
    /**
     * Gates both isSupportNextMedia and setNextMediaPlayer; the constructor sets it to false.
     */
    private boolean hasNextMedia;

    public SystemMediaPlayer(PlaylistPlayer listener) {
        this.listener = listener;

        MediaPlayer player = new MediaPlayer();
        player.setScreenOnWhilePlaying(true);
        // The stream type is set at construction, before any data source or prepareAsync, because
        // MediaPlayer needs it before preparation.
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

        player.setOnErrorListener(this);
        player.setOnCompletionListener(this);
        player.setOnPreparedListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnSeekCompleteListener(this);
        player.setOnVideoSizeChangedListener(this);
        player.setOnInfoListener(this);

        this.player = player;

        hasNextMedia = false;
    }

    @Override
    public boolean isAutoStart() {
        // system mediaplayer 默认不是autostart
        return false;
    }

    @Override
    public void setDisplay(SurfaceHolder display) {
        if (player != null) {
            // If the player rejects the surface with IllegalStateException, such as after
            // release(), the call does nothing instead of failing the caller.
            try {
                player.setDisplay(display);
            } catch (IllegalStateException error) {
                // ignored
            }
        }
    }

    @Override
    public void setDataSource(String url) throws IOException {
        if (player != null) {
            // No headers and no end offset are applied on this path.
            player.setDataSource(url);
        }
    }

    @Override
    public void setDataSource(String url, Map<String, String> headers) throws IOException {
        if (player != null) {
            try {
                // The headers overload is looked up by reflection. If it is absent, the URL is set
                // without headers. An IOException from the call is rethrown; other access or
                // invocation failures are swallowed and leave no data source set.
                Method method = player.getClass().getMethod("setDataSource", String.class, Map.class);
                method.invoke(player, url, headers);
            } catch (NoSuchMethodException e) {
                // fall back to the overload without headers
                player.setDataSource(url);
            } catch (IllegalAccessException e) {
                // ignored
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof IOException) {
                    throw (IOException) e.getCause();
                }
            }
        }
    }

    @Override
    public void setDataSource(String url, Map<String, String> headers, int endOffset) throws IOException {
        // The end offset has no counterpart on this backend, so it is dropped and only the URL and
        // headers are used.
        setDataSource(url, headers);
    }

    @Override
    public void prepareAsync() {
        if (player != null) {
            player.prepareAsync();
        }
    }

    @Override
    public void start() {
        if (player != null) {
            player.start();
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void seekTo(int msec) {
        if (player != null) {
            player.seekTo(msec);
        }
    }

    @Override
    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void release() {
        if (player != null) {
            // Release happens before the error, completion, prepared, buffering and video-size
            // listeners are cleared.
            player.release();
            player.setOnErrorListener(null);
            player.setOnCompletionListener(null);
            player.setOnPreparedListener(null);
            player.setOnBufferingUpdateListener(null);
            player.setOnVideoSizeChangedListener(null);
        }
    }

    @Override
    public int getDuration() {
        // With no player, queries return 0 or false; otherwise values come straight from
        // MediaPlayer, so width and height are read live rather than cached.
        return player != null ? player.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public int getVideoWidth() {
        return player != null ? player.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return player != null ? player.getVideoHeight() : 0;
    }

    @Override
    public boolean isPlaying() {
        return player != null ? player.isPlaying() : false;
    }

    @Override
    public boolean isSupportNextMedia() {
        return hasNextMedia;
    }

    @Override
    public boolean isSupportGaplessPlayback() {
        return false;
    }

    @SuppressLint("NewApi")
    @Override
    public void setNextMediaPlayer(MediaPlayerApi next) {
        // Chains only when next-media is enabled, both players exist and next is also a
        // SystemMediaPlayer, since only then is a MediaPlayer available to hand over; otherwise
        // nothing happens and no error is raised.
        if (this.hasNextMedia && player != null && next != null) {
            if (next instanceof SystemMediaPlayer) {
                player.setNextMediaPlayer(((SystemMediaPlayer)next).player);
            }
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // The identity check ignores events from any MediaPlayer other than the wrapped one.
        if (player != null && player == mp) {
            if (listener != null) {
                listener.handleBufferingUpdate(this, percent);
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (player != null && player == mp) {
            if (listener != null) {
                listener.handleCompletion(this);
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // When the error is not forwarded this returns false, which MediaPlayer treats as
        // unhandled and follows with an OnCompletion callback.
        if (player != null && player == mp) {
            if (listener != null) {
                return listener.handleError(this, what, extra);
            }
        }
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Returns the handler's result, or false when the event is not forwarded.
        if (player != null && player == mp) {
            if (listener != null) {
                return listener.handleInfo(this, what, extra);
            }
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (player != null && player == mp) {
            if (listener != null) {
                listener.handlePrepared(this);
            }
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (player != null && player == mp) {
            if (listener != null) {
                listener.handleSeekComplete(this);
            }
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // The new size is not stored; getVideoWidth and getVideoHeight ask the player directly.
        if (player != null && player == mp) {
            if (listener != null) {
                listener.handleVideoSizeChanged(this, width, height);
            }
        }
    }
}
