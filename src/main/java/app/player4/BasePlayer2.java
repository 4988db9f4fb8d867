/*
 * Holds one listener per player event and dispatches each event to it, ignoring events whose
 * listener is unset. Subclasses report events through the protected notify methods; the setters
 * are final and each event has a single slot, so setting a listener replaces the previous one.
 * clearListeners empties every slot, after which events are dropped until listeners are set again.
 */
package app.player4;

public abstract class BasePlayer2 implements Player2 {
    private InfoListener infoListener;
    private CompletionListener completionListener;
    private PreparedListener preparedListener;
    private BufferingListener bufferingListener;
    private SeekCompleteListener seekListener;
    private VideoSizeListener videoSizeListener;
    private ErrorListener errorListener;

    /**
     * Passing null clears the slot, as clearListeners does for all of them.
     */
    @Override
    public final void setOnPreparedListener(PreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public final void setOnSeekCompleteListener(SeekCompleteListener listener) {
        seekListener = listener;
    }

    @Override
    public final void setOnCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public final void setOnBufferingUpdateListener(BufferingListener listener) {
        this.bufferingListener = listener;
    }

    @Override
    public final void setOnVideoSizeChangedListener(VideoSizeListener listener) {
        videoSizeListener = listener;
    }

    @Override
    public final void setOnInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    @Override
    public final void setOnErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Each notify method passes this player as the source, so listeners receive the Player2 rather
     * than the underlying engine.
     */
    protected final void notifyBufferingUpdate(int percent) {
        if (bufferingListener != null) {
            bufferingListener.onBufferingUpdate(this, percent);
        }
    }

    /**
     * Returns the listener's answer, or false when no error listener is set; AndroidMediaPlayer
     * hands this back to MediaPlayer as its handled flag.
     */
    protected final boolean notifyError(int what, int extra) {
        return errorListener != null && errorListener.onError(this, what, extra);
    }

    protected final void notifyCompletion() {
        if (completionListener != null) {
            completionListener.onCompletion(this);
        }
    }

    /**
     * Same rule as notifyError: false without a listener.
     */
    protected final boolean notifyInfo(int what, int extra) {
        return infoListener != null && infoListener.onInfo(this, what, extra);
    }

    protected final void notifyPrepared() {
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
    }

    protected final void notifySeekComplete() {
        if (seekListener != null) {
            seekListener.onSeekComplete(this);
        }
    }

    protected final void notifyVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
        if (videoSizeListener != null) {
            videoSizeListener.onVideoSizeChanged(this, width, height, sarNum, sarDen);
        }
    }

    public void clearListeners() {
        preparedListener = null;
        bufferingListener = null;
        completionListener = null;
        seekListener = null;
        videoSizeListener = null;
        errorListener = null;
        infoListener = null;
    }
}
