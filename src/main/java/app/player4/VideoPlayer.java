/*
 * Coordinates one playback engine (a Player2 chosen by display mode) with a SurfaceController
 * render view, tracking the engine's real state and the state the caller wants it in.
 * setDataSource stores the URL list and posts reinitialize to the main thread, which frees the old
 * engine, refreshes the view and asks the worker thread to open the current URL. openVideo2 runs
 * only once both a URL and a surface holder exist, so the surface callbacks and setDataSource each
 * post an open request. Engine callbacks update state, start playback when the target is PLAYING,
 * and forward events to the Listener. The worker handler exists only after postReinitialize or
 * dispatchVideoSize has run on a looper thread other than the main one; until then both
 * open-request helpers do nothing.
 */
package app.player4;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.os.HandlerCompat;

import app.player.surface.SurfaceController;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class VideoPlayer implements Player2.BufferingListener, Player2.CompletionListener,
        Player2.SeekCompleteListener, Player2.PreparedListener, Player2.ErrorListener,
        Player2.VideoSizeListener, Player2.PlayerOptions, Player2.InfoListener {
    private static final String TAG = "m7.h";
    /**
     * Used only to reach the audio service for requesting and abandoning focus.
     */
    private Context context;
    // settable by the client
    private int[] urlKeys;
    /**
     * seekWhenPrepared holds a pending seek in milliseconds, where 0 means no pending seek; it is
     * applied in onPrepared or onSurfaceChanged.
     */
    private int urlIndex, seekWhenPrepared;
    private int[] urlFlags;
    /**
     * Picks the engine in createPlayer: 1 selects registry entry 1, and any other value selects
     * entry 0.
     */
    private int displayMode;
    private String currentUrl;
    private String[] urls;
    private Map headers;
    // all possible internal states
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;
    /**
     * state is what the engine has actually reached, while targetState is what the caller asked
     * for; the prepare and surface callbacks start playback only when targetState is PLAYING.
     */
    private int state = STATE_IDLE;
    private int targetState = STATE_IDLE;

    // used for media surface
    private SurfaceController.SurfaceHolder2 renderCallback = null;
    private SurfaceController renderView;
    /**
     * surfaceWidth and surfaceHeight come from onSurfaceChanged and are compared with the video
     * size before auto-starting.
     */
    private int videoWidth, videoHeight, surfaceWidth, surfaceHeight, videoRotation;
    private int videoSarNum, videoSarDen;
    /**
     * -1 until setDataSource copies the key for the chosen URL.
     */
    private int currentUrlKey = -1;
    private Player2 player;
    protected Listener listener;
    private Handler workerHandler;
    /**
     * Runs view work on the main thread: what 0 reinitializes with the display mode in arg1, and
     * what 1 pushes the stored video size to the view.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    reinitialize(msg.arg1);
                    break;

                case 1:
                    applyVideoSize();
                    break;

                default:
                    break;
            }

            return true;
        }
    });
    private SurfaceController.SurfaceCallback surfaceCallback = new SurfaceController.SurfaceCallback() {
        @Override
        public void onSurfaceCreated(SurfaceController.SurfaceHolder2 sh, int width, int height) {
            // The holder's owning controller must be this view; callbacks from any other view are
            // ignored.
            if (sh.getSurface() != renderView) {
                Log.e(TAG, "onSurfaceCreated: unmatched render callback\n");
                return;
            }

            renderCallback = sh;

            if (player != null) {
                // The holder is bound to any existing engine at once, but openVideo2 will still
                // replace that engine.
                bindSurface(player, sh);
            } else {
                Log.e(TAG, "openVideo()");
            }

            postOpenVideo();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceController.SurfaceHolder2 sh) {
            if (sh.getSurface() != renderView) {
                Log.e(TAG, "onSurfaceDestroyed: unmatched render callback\n");
                return;
            }

            // With the holder cleared, openVideo2 does nothing until the next onSurfaceCreated
            // supplies one.
            renderCallback = null;
            detachSurface();
        }

        @Override
        public void onSurfaceChanged(SurfaceController.SurfaceHolder2 sh, int format, int w, int h) {
            if (sh.getSurface() != renderView) {
                Log.e(TAG, "onSurfaceChanged: unmatched render callback\n");
                return;
            }

            // Stored even when playback does not start, so onPrepared can later compare them with
            // the video size.
            surfaceWidth = w;
            surfaceHeight = h;
            boolean isValidState = targetState == STATE_PLAYING;
            // Size counts as valid when the view has no surface of its own or the surface already
            // matches the video, e.g. a 1280x720 video on a 1280x720 surface.
            boolean hasValidSize = !renderView.hasSurface()
                    || (videoWidth == w && videoHeight == h);

            if (player != null && isValidState && hasValidSize) {
                if (seekWhenPrepared != 0) {
                    // The pending seek goes first, so playback starts at the requested position
                    // rather than at zero.
                    seekTo2(seekWhenPrepared);
                }
                startPlayback();
            }
        }
    };
    /**
     * Open requests take two hops: what 0 re-posts as what 1, and what 1 runs openVideo2 on the
     * worker looper.
     */
    private Handler.Callback workerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    postOpenVideo();
                    break;

                case 1:
                    openVideo2();
                    break;

                default:
                    break;
            }

            return false;
        }
    };

    public VideoPlayer(Context context, SurfaceController renderView) {
        this.context = context;
        setRenderView(renderView);
    }

    /**
     * A null holder detaches the engine's display; otherwise the holder binds the engine itself.
     */
    private void bindSurface(Player2 player, SurfaceController.SurfaceHolder2 sh) {
        if (player == null) {
            return;
        }

        if (sh == null) {
            player.setDisplay(null);
        } else {
            sh.bindPlayer(player);
        }
    }

    private Player2 createPlayer() {
        switch (displayMode) {
            case 1:
                return PlayerRegistry.getPlayer(1);
            case 0:
            default:
                return PlayerRegistry.getPlayer(0);
        }
    }

    private void detachSurface() {
        if (player != null) {
            player.setDisplay(null);
        }
    }

    /**
     * True in PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED, the only states where engine calls
     * are made directly.
     */
    private boolean isPlayerReady() {
        return player != null
                && state != STATE_ERROR
                && state != STATE_IDLE
                && state != STATE_PREPARING;
    }

    private void postOpenVideo() {
        if (workerHandler == null) {
            return;
        }

        // Removing first collapses repeated requests, so one pending open is queued at most.
        workerHandler.removeMessages(1);
        workerHandler.sendEmptyMessage(1);
    }

    private void postNextStep() {
        if (workerHandler == null) {
            return;
        }

        workerHandler.removeMessages(0);
        workerHandler.sendEmptyMessage(0);
    }

    /**
     * Resets the video size and both states for the new view; a null view is ignored and changes
     * nothing.
     */
    private void setRenderView(SurfaceController renderView) {
        if (renderView == null) {
            return;
        }

        this.renderView = renderView;
        this.videoWidth = 0;
        this.videoHeight = 0;
        this.state = STATE_IDLE;
        this.targetState = STATE_IDLE;
        // The view keeps its own size, centered in the frame.
        renderView.getView().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        this.renderView.setCallback(surfaceCallback);
        // Reapplies the last rotation reported through onInfo, which is 0 until one arrives.
        this.renderView.setVideoRotation(videoRotation);
    }

    // runs on the worker thread
    private void openVideo2() {
        if (currentUrl == null || renderCallback == null) {
            // not ready for opening url
            return;
        }

        // a deferred url is resolved through the listener
        if ("{{PENDING}}".equals(currentUrl)) {
            // The listener must be set before a placeholder URL reaches this point.
            currentUrl = listener.getUrl(urlIndex);
        }

        // we shouldn't clear the target state, because somebody might have
        // called start() previously
        releasePlayer(false);
        AudioManager am = null;

        try {
            am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                // Focus is requested without a change listener, and any failure here does not stop
                // the open.
                am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
        } catch (Exception ex) {
            // do nothing
        }

        try {
            // create a new player object and assign certain event listeners to it
            player = createPlayer();
            player.setOnPreparedListener(this);
            player.setOnVideoSizeChangedListener(this);
            player.setOnCompletionListener(this);
            player.setOnSeekCompleteListener(this);
            player.setOnErrorListener(this);
            player.setOnInfoListener(this);
            player.setOptions(this);
            player.setOnBufferingUpdateListener(this);

            // set data source, bind surface holder to the player, fire the playback request,
            // then update the current state
            player.setDataSource(currentUrl, headers, currentUrlKey);
            bindSurface(player, renderCallback);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setScreenOnWhilePlaying(true);
            // Preparation is asynchronous; onPrepared later moves state to PREPARED and may start
            // playback.
            player.prepareAsync();

            state = STATE_PREPARING;
        } catch (IllegalStateException ex) {
            Log.w(TAG, "Unable to open content: " + currentUrl, ex);
            state = STATE_ERROR;
            targetState = STATE_ERROR;
            // Any open failure is reported to the listener as what 1, extra 0, with both states
            // set to ERROR.
            onError(player, 1, 0);
        } catch (IOException ex) {
            Log.w(TAG, "Unable to open content: " + currentUrl, ex);
            state = STATE_ERROR;
            targetState = STATE_ERROR;
            onError(player, 1, 0);
        } catch (IllegalArgumentException ex) {
            Log.w(TAG, "Unable to open content: " + currentUrl, ex);
            state = STATE_ERROR;
            targetState = STATE_ERROR;
            onError(player, 1, 0);
        } catch (NullPointerException ex) {
            Log.w(TAG, "Unable to open content: " + currentUrl, ex);
            state = STATE_ERROR;
            targetState = STATE_ERROR;
            onError(player, 1, 0);
        }
    }

    private void reinitialize(int displayMode) {
        // Stored for createPlayer, which reads it on the next open.
        this.displayMode = displayMode;

        if (player != null) {
            player.release();
        }

        if (renderView != null) {
            View v = renderView.getView();
            // Layout is requested only when none is pending; the visibility toggle and invalidate
            // then make the view lay out and redraw.
            if (!v.isLayoutRequested()) {
                v.requestLayout();
            }
            v.setVisibility(View.INVISIBLE);
            v.setVisibility(View.VISIBLE);
            v.invalidate();
        }
        // Queues the two-step worker open for the URL chosen in setDataSource.
        postNextStep();
    }

    private void bindWorkerLooper(Looper looper) {
        // The main looper is never used as the worker, so open work stays off the UI thread.
        if (looper == Looper.getMainLooper()) {
            return;
        }

        if (workerHandler == null || workerHandler.getLooper() != looper) {
            // Rebuilt only when the calling looper differs from the current one; asynchronous
            // messages are not held back by synchronization barriers.
            workerHandler = HandlerCompat.createAsync(looper, workerCallback);
        }
    }

    private void dispatchVideoSize() {
        Looper looper = Looper.myLooper();

        // Without a looper on this thread the size is not dispatched at all.
        if (looper == null) {
            return;
        }

        if (looper == Looper.getMainLooper()) {
            applyVideoSize();
            return;
        }

        bindWorkerLooper(looper);
        // The main-thread step reads the size fields when it runs, so replacing a pending message
        // still applies the latest size.
        mainHandler.removeMessages(1);
        mainHandler.sendEmptyMessage(1);
    }

    private void applyVideoSize() {
        // Nothing is pushed while either dimension is still 0.
        if (videoWidth == 0 || videoHeight == 0 || renderView == null) {
            return;
        }

        if (listener != null) {
            listener.onVideoSizeChanged(videoWidth, videoHeight);
        }
        renderView.setVideoDimensions(videoWidth, videoHeight);
        renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
    }

    public int getCurrentPosition3() {
        if (isPlayerReady()) {
            return (int) player.getCurrentPosition();
        } else {
            // Reports 0 until the engine is prepared or after an error.
            return 0;
        }
    }

    public int getDuration2() {
        if (isPlayerReady()) {
            return (int) player.getDuration();
        } else {
            // -1 signals an unknown duration until the engine is prepared.
            return -1;
        }
    }

    public boolean hasNextUrl() {
        // With 3 URLs at index 2, 2 < 2 is false, so there is no next URL.
        return urls != null && urlIndex < (urls.length - 1);
    }

    public boolean hasPreviousUrl() {
        return urls != null && urlIndex > 0;
    }

    public void pausePlayback() {
        if (isPlayerReady()) {
            // The engine is paused only if it is actually playing, but the target below is still
            // set, so a later prepare will not auto-start.
            if (player.isPlaying()) {
                try {
                    player.pause();
                    state = STATE_PAUSED;
                } catch (IllegalStateException ex) {
                    // do nothing
                }
            }
        }
        targetState = STATE_PAUSED;
    }

    public void release2() {
        releasePlayer(true);
    }

    /**
     * Synchronized with seekTo2; nothing happens, including abandoning audio focus, when no engine
     * exists.
     */
    public synchronized void releasePlayer(boolean cleartargetstate) {
        if (player != null) {
            player.setDisplay(null);
            player.reset();

            try {
                // Stop failures after reset are swallowed, so release still runs.
                player.stop();
            } catch (Exception ex) {
                // do nothing
            }

            player.release();
            player = null;
            state = STATE_IDLE;

            if (cleartargetstate) {
                targetState = STATE_IDLE;
            }

            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                am.abandonAudioFocus(null);
            }
        }
    }

    public synchronized void seekTo2(int msec) {
        if (isPlayerReady()) {
            try {
                // A successful immediate seek clears the pending value; on IllegalStateException
                // the pending value is left unchanged.
                player.seekTo(msec);
                seekWhenPrepared = 0;
            } catch (IllegalStateException ex) {
                // do nothing
            }
        } else {
            // Deferred until the engine is ready; onPrepared or onSurfaceChanged applies it.
            seekWhenPrepared = msec;
        }
    }

    public void setDataSource(int displayMode, String[] url, int[] urlFlags, int playIndex, HashMap headers, int[] urlKeys, int seekMsec) {
        if (url == null) {
            return;
        }

        this.urlKeys = urlKeys;
        if (urlFlags == null) {
            // A missing or too-short flag array is replaced by zeros sized to the URL list.
            this.urlFlags = new int[url.length];
        } else if (urlFlags.length < url.length) {
            this.urlFlags = new int[url.length];
        } else {
            this.urlFlags = urlFlags;
        }

        if (urlKeys == null) {
            this.urlKeys = new int[url.length];
        }

        this.headers = headers;
        this.seekWhenPrepared = seekMsec;
        this.urls = url;
        // An out-of-range start index falls back to 0, e.g. playIndex 5 or -1 with 3 URLs both
        // select URL 0.
        urlIndex = playIndex < 0 || playIndex >= url.length ? 0 : playIndex;
        currentUrl = url[urlIndex];
        currentUrlKey = this.urlKeys[urlIndex];
        postReinitialize(displayMode);
    }

    public void setListener(Listener l) {
        listener = l;
    }

    public void startPlayback() {
        if (isPlayerReady()) {
            try {
                player.start();
                state = STATE_PLAYING;
            } catch (IllegalStateException ex) {
                // do nothing
            }
        }

        // Set even when the engine is not ready, so onPrepared or onSurfaceChanged starts playback
        // later.
        targetState = STATE_PLAYING;
    }

    public void postReinitialize(int displayMode) {
        Looper looper = Looper.myLooper();

        if (looper == null) {
            return;
        }

        if (looper == Looper.getMainLooper()) {
            // On the main thread the reinitialize runs at once; on other looper threads it is
            // posted to the main thread.
            reinitialize(displayMode);
            return;
        }

        bindWorkerLooper(looper);
        Message msg = mainHandler.obtainMessage(0);
        msg.arg1 = displayMode;
        // A pending reinitialize is replaced, so only the newest display mode is applied.
        mainHandler.removeMessages(0);
        mainHandler.sendMessage(msg);
    }

    @Override
    public void onBufferingUpdate(Player2 mp, int percent) {
        // Updates from any engine other than the current one are dropped.
        if (player != null && player == mp) {
            if (listener != null) {
                listener.onBufferingUpdate(percent);
            }
        }
    }

    @Override
    public void onCompletion(Player2 mp) {
        // isPlayerReady stays true here, so seekTo2 and startPlayback still act directly on the
        // finished engine.
        state = STATE_PLAYBACK_COMPLETED;
        targetState = STATE_PLAYBACK_COMPLETED;

        if (listener != null) {
            listener.onCompletion();
        }
    }

    @Override
    public boolean onInfo(Player2 mp, int what, int extra) {
        if (listener != null) {
            listener.onInfo(what, extra);
        }

        switch (what) {
            case 703:
                new StringBuilder().append("MEDIA_INFO_NETWORK_BANDWIDTH: ").append(extra);
                break;

            case 10001:
                // The rotation is kept so that a later setRenderView applies it to a new view.
                this.videoRotation = extra;
                new StringBuilder().append("MEDIA_INFO_VIDEO_ROTATION_CHANGED: ").append(extra);
                if (renderView != null) {
                    renderView.setVideoRotation(videoRotation);
                }

                break;

            default:
                break;
        }

        return true;
    }

    @Override
    public void onSeekComplete(Player2 mp) {
        if (listener != null) {
            listener.onSeekComplete();
        }
    }

    @Override
    public void onPrepared(Player2 mp) {
        state = STATE_PREPARED;
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        // seekTo2 resets seekWhenPrepared to 0 on success, so the value is read once here first.
        int seekToPosition = seekWhenPrepared;  // seekWhenPrepared may be changed after seekTo2() call

        if (seekToPosition != 0) {
            seekTo2(seekToPosition);
        }

        dispatchVideoSize();
        boolean isValidState = targetState == STATE_PLAYING;

        // With a known video size, playback waits until the surface matches, e.g. a 1280x720 video
        // on a 640x360 surface waits for onSurfaceChanged; with a zero size it starts straight
        // away.
        if (videoWidth != 0 && videoHeight != 0) {
            boolean hasValidSize = renderView != null && (!renderView.hasSurface()
                    || (surfaceWidth == videoWidth && surfaceHeight == videoHeight));

            if (hasValidSize && isValidState) {
                startPlayback();
            }
        } else if (isValidState) {
            startPlayback();
        }

        if (listener != null) {
            listener.onPrepared();
        }
    }

    @Override
    public boolean onError(Player2 mp, int what, int extra) {
        new StringBuilder().append("Error: ").append(what).append(",").append(extra);
        state = STATE_ERROR;
        // Both states become ERROR, so isPlayerReady fails until openVideo2 builds a new engine.
        targetState = STATE_ERROR;

        if (listener != null) {
            listener.onError(what, extra);
        }

        // Returning true marks the error as handled for the engine.
        return true;
    }

    @Override
    public void onVideoSizeChanged(Player2 mp, int width, int height, int sarNum, int sarDen) {
        // The size is re-read from the engine instead of the width and height arguments; only the
        // sample aspect ratio is taken from the arguments.
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        videoSarNum = sarNum;
        videoSarDen = sarDen;

        dispatchVideoSize();
    }

    public interface Listener {
        boolean onError(int what, int extra);

        boolean onInfo(int what, int extra);

        void onBufferingUpdate(int percent);

        void onCompletion();

        void onPrepared();

        void onSeekComplete();

        void onVideoSizeChanged(int width, int height);

        /**
         * Resolves a URL for an index; openVideo2 calls it when the current URL is the
         * placeholder.
         */
        String getUrl(int urlIndex);
    }
}
