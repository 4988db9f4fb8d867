/*
 * Common control and query surface over the two player backends, letting callers drive either one
 * through the same calls. isAutoStart tells whether start() is needed after preparation; the last
 * three members describe and set up next-media and gapless playback.
 */
package com.bravovio.player;

import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

interface MediaPlayerApi {

    boolean isAutoStart();

    void setDisplay(SurfaceHolder display);

    void setDataSource(String path) throws IOException;

    void setDataSource(String path, Map<String, String> headers) throws IOException;

    void setDataSource(String path, Map<String, String> headers, int endOffset) throws IOException;

    void prepareAsync();

    void start();

    void pause();

    void seekTo(int msec);

    void stop();

    void release();

    int getDuration();

    int getCurrentPosition();

    int getVideoWidth();

    int getVideoHeight();

    boolean isPlaying();

    boolean isSupportNextMedia();

    boolean isSupportGaplessPlayback();

    void setNextMediaPlayer(MediaPlayerApi next);

}
