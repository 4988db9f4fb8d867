/*
 * Adapts an ijkplayer IjkMediaPlayer to MediaPlayerApi and relays its events to a PlaylistPlayer.
 * The constructor turns stored PlayerPreferences into decoder, overlay, frame-drop, loop-filter,
 * audio-output and network options, and registers itself for every event. Control calls pass
 * through, each behind a null check. The video size is cached from size-change events instead of
 * being read from the player. Every callback forwards only when it comes from the wrapped
 * instance, and passes the wrapper itself as the source.
 */
package com.bravovio.player;

import android.annotation.SuppressLint;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkMediaPlayerWrapper implements MediaPlayerApi,
        IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnVideoSizeChangedListener {

    /**
     * Levels follow FFmpeg's AVDiscard scale, where a larger value discards more; they are sent as
     * the codec options skip_loop_filter and skip_frame.
     */
    private static final int IJK_AVDISCARD_DEFAULT = 0; //drop nothing
    private static final int IJK_AVDISCARD_NONE = -16; // discard useless packets like 0 size packets in avi
    private static final int IJK_AVDISCARD_NONREF = 8; // discard all non referenced
    private static final int IJK_AVDISCARD_BIDIR = 16; // discard all bidirectional frames
    private static final int IJK_AVDISCARD_NONKEY = 32; // discard all frames except keyframes
    private static final int IJK_AVDISCARD_ALL = 48; // discard all

    /**
     * Assigned once, as the constructor's last step, and never reassigned in this class.
     */
    private IjkMediaPlayer mMediaPlayer;
    private PlaylistPlayer mVideoPlayer;

    /**
     * Cached from onVideoSizeChanged and reset to 0 whenever a new source is set or the player is
     * released, so a size from the previous source is not reported.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    public IjkMediaPlayerWrapper(PlaylistPlayer player) {
        mVideoPlayer = player;

        IjkMediaPlayer media = new IjkMediaPlayer();
        IjkMediaPlayer.native_setLogLevel(8);

        int decoder = PlayerPreferences.getDecoder();
        int loop = PlayerPreferences.getLoopFilter();
        int pixelFormat = PlayerPreferences.getPixelFormat();
        boolean highCpu = PlayerPreferences.isSoftHighPerformance();
        boolean slESEnabled = PlayerPreferences.isOpenSlEsEnabled();

        // Only the stored value DECODER_HARDWARE (2) turns on MediaCodec; every other value, such
        // as the default 0, leaves software decoding.
        media.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", decoder == PlayerPreferences.DECODER_HARDWARE ? 1 : 0);
        // AUTO and RGBA both select 32-bit RV32; an unknown value sets no overlay-format, leaving
        // the library's default.
        switch (pixelFormat) {
            case PlayerPreferences.PIXEL_FORMAT_AUTO:
            case PlayerPreferences.PIXEL_FORMAT_RGBA:
                media.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
                break;
            case PlayerPreferences.PIXEL_FORMAT_RGB:
                media.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV16);
                break;
            case PlayerPreferences.PIXEL_FORMAT_YV12:
                media.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_YV12);
                break;
            default:
                break;
        }

        // High-performance software mode overrides the stored loop-filter choice: it enables frame
        // dropping, skips the loop filter on all frames and discards non-reference frames.
        if (highCpu) {
            media.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
            media.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", IJK_AVDISCARD_ALL);
            media.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_frame", IJK_AVDISCARD_NONREF);
        } else {
            media.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 0);
            // Maps the preference ordinals 0..5 to AVDiscard levels, e.g. LOOP_FILTER_BIDIR (3)
            // becomes 16; an unknown ordinal sets nothing.
            switch (loop) {
                case PlayerPreferences.LOOP_FILTER_AUTO:
                    media.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", IJK_AVDISCARD_DEFAULT);
                    break;
                case PlayerPreferences.LOOP_FILTER_NONE:
                    media.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", IJK_AVDISCARD_NONE);
                    break;
                case PlayerPreferences.LOOP_FILTER_NONREF:
                    media.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", IJK_AVDISCARD_NONREF);
                    break;
                case PlayerPreferences.LOOP_FILTER_BIDIR:
                    media.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", IJK_AVDISCARD_BIDIR);
                    break;
                case PlayerPreferences.LOOP_FILTER_NONKEY:
                    media.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", IJK_AVDISCARD_NONKEY);
                    break;
                case PlayerPreferences.LOOP_FILTER_ALL:
                    media.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", IJK_AVDISCARD_ALL);
                    break;
                default:
                    break;
            }
        }

        media.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", slESEnabled ? 1 : 0);

        // Starting as soon as preparation ends is why isAutoStart returns true for this wrapper.
        media.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1);
        media.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
        media.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);
        // The format timeout depends on the PlaylistPlayer's getCompleted() result: 8000 when it
        // returns true, 0 otherwise, both passed as long values.
        if (player.getCompleted()) {
            media.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout", 8000L);
        } else {
            media.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout", 0L);
        }
        media.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "safe", 0);

        media.setScreenOnWhilePlaying(true);

        // The wrapper receives every event itself so it can filter by source and forward with
        // itself as the player argument.
        media.setOnErrorListener(this);
        media.setOnCompletionListener(this);
        media.setOnPreparedListener(this);
        media.setOnBufferingUpdateListener(this);
        media.setOnSeekCompleteListener(this);
        media.setOnVideoSizeChangedListener(this);
        media.setOnInfoListener(this);

        mMediaPlayer = media;
    }

    @Override
    public boolean isAutoStart() {
        // IjkMediaPlayer 内部默认auto start
        return true;
    }

    @Override
    public void setDisplay(SurfaceHolder display) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(display);
        }
    }

    @Override
    public void setDataSource(String url) throws IOException {
        if (mMediaPlayer != null) {
            mVideoWidth = 0;
            mVideoHeight = 0;
            // end_offset is set after the source on every overload, so an offset from an earlier
            // source never carries over; here it is reset to 0.
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "end_offset", 0);
        }
    }

    @Override
    public void setDataSource(String url,  Map<String, String> headers) throws IOException {
        if (mMediaPlayer != null) {
            mVideoWidth = 0;
            mVideoHeight = 0;
            mMediaPlayer.setDataSource(url, headers);
            mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "end_offset", 0);
        }
    }

    @Override
    public void setDataSource(String url,  Map<String, String> headers, int endOffset) throws IOException {
        if (mMediaPlayer != null) {
            mVideoWidth = 0;
            mVideoHeight = 0;
            mMediaPlayer.setDataSource(url, headers);
            // The caller's endOffset replaces the 0 used by the other two overloads.
            mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "end_offset", endOffset);
        }
    }

    @Override
    public void prepareAsync() {
        if (mMediaPlayer != null) {
            mMediaPlayer.prepareAsync();
        }
    }

    @Override
    public void start() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    @Override
    public void seekTo(int msec) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(msec);
        }
    }

    @Override
    public void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
    }

    @Override
    public void release() {
        if (mMediaPlayer != null) {
            mVideoWidth = 0;
            mVideoHeight = 0;
            // The player is released before its listeners are cleared, and the cached sizes read 0
            // from here on.
            mMediaPlayer.release();
            mMediaPlayer.setOnErrorListener(null);
            mMediaPlayer.setOnCompletionListener(null);
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnBufferingUpdateListener(null);
            mMediaPlayer.setOnSeekCompleteListener(null);
            mMediaPlayer.setOnVideoSizeChangedListener(null);
            mMediaPlayer.setOnInfoListener(null);
        }
    }

    @Override
    public int getDuration() {
        // The player's long millisecond value is narrowed to int to fit MediaPlayerApi; with no
        // player the result is 0.
        return mMediaPlayer != null ? (int)mMediaPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return mMediaPlayer != null ? (int)mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
    }

    /**
     * Reports no support for chaining a next player, while isSupportGaplessPlayback reports true.
     */
    @Override
    public boolean isSupportNextMedia() {
        return false;
    }

    @Override
    public boolean isSupportGaplessPlayback() {
        return true;
    }

    @SuppressLint("NewApi")
    @Override
    public void setNextMediaPlayer(MediaPlayerApi next) {
        // IjkMediaPlayer 不支持
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        // The identity check drops events from any player other than the wrapped one, then
        // forwards the buffered percentage.
        if (mMediaPlayer != null && mMediaPlayer == mp) {
            if (mVideoPlayer != null) {
                mVideoPlayer.handleBufferingUpdate(this, percent);
            }
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        if (mMediaPlayer != null && mMediaPlayer == mp) {
            if (mVideoPlayer != null) {
                mVideoPlayer.handleCompletion(this);
            }
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // Returns the PlaylistPlayer's answer on whether the error was handled; false when the
        // event is not forwarded.
        if (mMediaPlayer != null && mMediaPlayer == mp) {
            if (mVideoPlayer != null) {
                return mVideoPlayer.handleError(this, what, extra);
            }
        }
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        // Same forwarding as onError: the handler's result is returned, or false when there is no
        // match or no PlaylistPlayer.
        if (mMediaPlayer != null && mMediaPlayer == mp) {
            if (mVideoPlayer != null) {
                return mVideoPlayer.handleInfo(this, what, extra);
            }
        }
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        if (mMediaPlayer != null && mMediaPlayer == mp) {
            if (mVideoPlayer != null) {
                mVideoPlayer.handlePrepared(this);
            }
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        if (mMediaPlayer != null && mMediaPlayer == mp) {
            if (mVideoPlayer != null) {
                mVideoPlayer.handleSeekComplete(this);
            }
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
        // The size is cached before forwarding, so getVideoWidth and getVideoHeight already return
        // the new values inside handleVideoSizeChanged.
        if (mMediaPlayer != null && mMediaPlayer == mp) {
            mVideoWidth = width;
            mVideoHeight = height;
            if (mVideoPlayer != null) {
                mVideoPlayer.handleVideoSizeChanged(this, width, height);
            }
        }
    }
}
