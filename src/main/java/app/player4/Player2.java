/*
 * Defines the engine-neutral player the app drives: data source and lifecycle calls, playback
 * queries, display settings and one callback interface per event, each callback receiving the
 * Player2 that raised it.
 */
package app.player4;

import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

public interface Player2 {
    int getPlayerType();

    void setOnPreparedListener(PreparedListener listener);

    void setOnSeekCompleteListener(SeekCompleteListener listener);

    void setOptions(PlayerOptions options);

    void setAudioStreamType(int streamType);

    void setDisplay(SurfaceHolder holder);

    void setScreenOnWhilePlaying(boolean screenOn);

    long getCurrentPosition();

    long getDuration();

    int getVideoHeight();

    int getVideoWidth();

    void setOnCompletionListener(CompletionListener listener);

    void setOnBufferingUpdateListener(BufferingListener listener);

    boolean isPlaying();

    void setOnVideoSizeChangedListener(VideoSizeListener listener);

    void setOnInfoListener(InfoListener listener);

    /**
     * AndroidMediaPlayer keeps resumeOffset and sends it as a Range bound when probing an http
     * source.
     */
    void setDataSource(String dataSource, Map headers, int resumeOffset) throws IOException;

    int getMode();

    void setOnErrorListener(ErrorListener listener);

    void prepareAsync();

    void pause();

    void release();

    void reset();

    void seekTo(long position);

    void start();

    void stop();

    /**
     * Info and error callbacks return whether they handled the event.
     */
    interface InfoListener {
        boolean onInfo(Player2 player, int what, int extra);
    }

    interface ErrorListener {
        boolean onError(Player2 player, int what, int extra);
    }

    /**
     * AndroidMediaPlayer always passes 1 and 1 as sarNum and sarDen.
     */
    interface VideoSizeListener {
        void onVideoSizeChanged(Player2 player, int width, int height, int sarNum, int sarDen);
    }

    interface SeekCompleteListener {
        void onSeekComplete(Player2 player);
    }

    interface BufferingListener {
        void onBufferingUpdate(Player2 player, int percent);
    }

    interface CompletionListener {
        void onCompletion(Player2 player);
    }

    interface PreparedListener {
        void onPrepared(Player2 player);
    }

    /**
     * Empty option type; AndroidMediaPlayer ignores whatever is passed.
     */
    interface PlayerOptions {
    }
}
