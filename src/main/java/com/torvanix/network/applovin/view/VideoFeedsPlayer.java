/*
 * Wraps an Android MediaPlayer that plays one video URL, drives a set of overlay views (loading,
 * cover, countdown, close, sound) and reports playback events to a VideoFeedsPlayerListener.
 * initMediaPlayer must run first: it creates the player, wires the views and registers this object
 * for the player callbacks. play then stores the URL and calls prepare, which resets the player,
 * sets the data source and starts prepareAsync. onPrepared seeks to the saved position, and on
 * seek completion it starts playback and a one-second progress timer. MediaPlayer callbacks and
 * Timer tasks may arrive off the main thread, so every view change and listener call is posted to
 * a main-looper Handler. Flags such as prepared, playing, buffering and currentPosition are shared
 * between the caller, the callbacks and the timer threads, and the lock only guards
 * initMediaPlayer and play.
 */
package com.torvanix.network.applovin.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvanix.base.utils.ResourceUtil;

import java.util.Timer;
import java.util.TimerTask;

public class VideoFeedsPlayer implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener {

    /**
     * The player is replaced on each initMediaPlayer and set to null by release, so every use
     * checks it for null first.
     */
    private MediaPlayer mediaPlayer;
    private Context context;
    /**
     * Set true in onCompletion and cleared again by each progress tick while the video is playing.
     */
    private boolean completed = false;
    private boolean playing = false;
    /**
     * Held only by initMediaPlayer and play; the callbacks and timer tasks read and write the
     * flags without it.
     */
    private Object lock;
    /**
     * Becomes true only once the first seek after a prepare completes. pause, stop, start and
     * seekAndStart return early while it is false.
     */
    private boolean prepared = false;
    private String playUrl;
    /**
     * Position in milliseconds. It is the seek target in onPrepared, is refreshed each second by
     * the progress task and is reset to 0 on completion.
     */
    private int currentPosition;
    private boolean buffering = false;
    /**
     * Copied from initMediaPlayer; when false, startTimeoutTimer returns without scheduling
     * anything.
     */
    private boolean bufferTimeoutEnabled = false;
    private Timer progressTimer;
    private Timer timeoutTimer;
    /**
     * play sets this true; onPrepared seeks and starts only while it is true.
     */
    private boolean inForeground = true;
    /**
     * Converted to a delay of 5 * 1000 = 5000 ms when the timeout task is scheduled.
     */
    private int bufferTimeoutSeconds = 5;
    /**
     * The listener and the views below are package-private so the runnables in this package can
     * reach them.
     */
    VideoFeedsPlayerListener listener;
    private View loadingView;
    private ImageView coverView;
    TextView countdownText;
    ImageView closeView;
    ImageView soundView;
    boolean closeVisible;
    private boolean muted;

    /**
     * Bound to the main looper so that posted view updates and listener calls run on the UI
     * thread; only post is used, and handleMessage just defers to the base class.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public VideoFeedsPlayer() {
        lock = new Object();
    }

    /**
     * Returns false if loading is null or if anything throws, and reports that through
     * onPlayError. soundBtn and closeBtn must be non-null: setting a click listener on null throws
     * inside the try and ends in the same false result, after the earlier fields have already been
     * assigned.
     */
    public boolean initMediaPlayer(final Context context, ImageView cover, View loading, TextView countdownView, ImageView closeBtn, ImageView soundBtn, boolean closeBtnVisible, boolean bufferTimeoutControl, VideoFeedsPlayerListener listener) {
        Log.d("VideoFeedsPlayer", "initMediaPlayer-----");
        this.context = context;
        try {
            // Any existing player is released and replaced, so a surface holder set earlier no
            // longer applies to the new instance.
            synchronized(lock) {
                if(mediaPlayer==null) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.reset();
                } else {
                    mediaPlayer.release();
                    mediaPlayer=new MediaPlayer();
                    mediaPlayer.reset();
                }
                // This check comes after the new MediaPlayer is created, so a false return still
                // leaves that player in place.
                if(loading==null) {
                    Log.i("VideoFeedsPlayer", "loadingView为空");
                    notifyPlayError("MediaPlayer init error");
                    return false;
                }

                this.listener = listener;
                this.loadingView = loading;
                this.coverView = cover;
                this.countdownText = countdownView;
                this.closeView = closeBtn;
                this.soundView = soundBtn;

                // The player always starts muted; mute sets volume 0 and the icon is updated to
                // match.
                muted = true;
                mute();
                updateSoundIcon();
                // Toggles between mute and unmute on each tap and then refreshes the icon, which
                // reads the muted flag when it runs.
                soundView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("VideoFeedsPlayer", "mpAdsoundclose....."+muted);
                        if(muted) {
                            unmute();
                        } else {
                            mute();
                        }
                        updateSoundIcon();
                    }
                });
                // A close tap only reports onPlayClose on the main thread; it does not stop or
                // release the player.
                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("VideoFeedsPlayer", "mpAdclose.....");
                        try {
                            if(mainHandler!=null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(VideoFeedsPlayer.this.listener!=null) {
                                            VideoFeedsPlayer.this.listener.onPlayClose();
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                closeVisible = closeBtnVisible;
                bufferTimeoutEnabled = bufferTimeoutControl;
                // These registrations are made on the fresh instance, so callbacks never reach
                // this object from a released player.
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnInfoListener(this);
                mediaPlayer.setOnBufferingUpdateListener(this);

                // Prepares with whatever playUrl holds at this point; a failure inside prepare is
                // reported as onPlaySetDataSourceError and does not make initMediaPlayer return
                // false.
                prepare();
            }

            return true;

        } catch (Throwable e) {
            e.printStackTrace();
            notifyPlayError(e.toString());
            return false;
        }
    }

    /**
     * Has no effect before initMediaPlayer or after release, because the player is null then. Call
     * it after each initMediaPlayer, since that call replaces the player.
     */
    public void setSurfaceHolder(SurfaceHolder holder) {
        try {
            if(mediaPlayer!=null) {
                mediaPlayer.setDisplay(holder);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void play(String url, int currentPosition) {
        try {
            synchronized (lock) {
                Log.e("VideoFeedsPlayer", "进来播放 currentionPosition:" + this.currentPosition);
                // Only a positive position replaces the stored one; for example, play(url, 0)
                // resumes from the last saved currentPosition.
                if (currentPosition > 0) {
                    this.currentPosition = currentPosition;
                }

                // An empty or null URL reports onPlayError and returns; a positive position passed
                // in has already been stored.
                if (TextUtils.isEmpty(url)) {
                    //url为空
                    notifyPlayError("Play url is null");
                    return;
                }
                playUrl = url;
                // The old prepared state and duration are captured before prepare resets them. The
                // duration is in whole seconds, so 30500 ms becomes 30.
                final boolean wasPrepared = prepared;
                final int lastDuration = (wasPrepared && mediaPlayer != null) ? mediaPlayer.getDuration() / 1000 : 0;
                // Clearing prepared here blocks pause, start and seekAndStart until the new
                // prepare and seek complete.
                prepared = false;
                inForeground = true;

                showLoading();
                prepare();

                // onPalyRestart fires only when the player was already prepared before this call.
                // It receives the stored position in milliseconds and the previous duration in
                // seconds.
                if (mediaPlayer != null && wasPrepared) {
                    int currenttime = this.currentPosition;
                    int durationtime = lastDuration;
                    try {
                        if (mainHandler != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onPalyRestart(currenttime, durationtime);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Log.i("VideoFeedsPlayer", "mPlayUrl:" + playUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
            release();
            showControls();
            notifyPlayError("Mediaplayer cannot play");
        }
    }

    /**
     * Timer.cancel drops any pending task, but the field keeps the cancelled Timer; a cancelled
     * Timer cannot schedule again, so callers create a new one each time.
     */
    private void cancelProgressTimer() {
        try {
            if(progressTimer!=null) {
                progressTimer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelTimeoutTimer() {
        try {
            if(timeoutTimer!=null) {
                timeoutTimer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules a one-shot task on a Timer thread that fires after bufferTimeoutSeconds. The task
     * checks prepared and buffering only when it fires, so a completed seek or a buffering end in
     * the meantime suppresses the OnBufferingStart report.
     */
    private void startTimeoutTimer(final String message) {
        if(!bufferTimeoutEnabled) {
            Log.e("VideoFeedsPlayer", "不需要缓冲超时功能");
            return;
        }
        // Cancels the previous timer first, so at most one timeout from this method is pending.
        cancelTimeoutTimer();
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if(!prepared || buffering) {
                        Log.e("VideoFeedsPlayer", "缓冲超时");
                        try {
                            if(mainHandler!=null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(listener!=null) {
                                            listener.OnBufferingStart(message);
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, bufferTimeoutSeconds*1000);
    }

    /**
     * Resets the position to 0 so the next onPrepared seeks to the start, then shows the controls
     * and the cover. A visible cover later stops onPrepared from seeking or starting.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        try {
            completed = true;
            playing = false;
            currentPosition = 0;
            showControls();
            try {
                if(mainHandler!=null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener!=null) {
                                listener.onPlayCompleted();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i("VideoFeedsPlayer", "======onCompletion");
            coverView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        try {
            Log.e("VideoFeedsPlayer", "onError what:" + i+" extra:"+i1);
            if(i!=-38) {
                prepared = false;
                notifyPlayError("Unknow error");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
        try {
            Log.e("VideoFeedsPlayer", "onInfo what:" + i);
            switch (i) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    Log.e("VideoFeedsPlayer", "BUFFERING_START:" + i);
                    buffering = true;
                    showLoading();
                    startTimeoutTimer("play buffering tiemout");
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    Log.e("VideoFeedsPlayer", "BUFFERING_END:" + i);
                    buffering = false;
                    showControls();
                    notifyBufferingEnd();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {

    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        try {
            Log.i("VideoFeedsPlayer", "进来了 onprepar listener");
            if(coverView!=null && coverView.getVisibility()==View.VISIBLE) {
                return;
            }
            if(mediaPlayer!=null && mediaPlayer.isPlaying()) {
                Log.i("VideoFeedsPlayer", "onprepare 正在播放");
                return;
            }
            Log.i("VideoFeedsPlayer", "onPrepared:" + prepared);
            if (inForeground) {
                // Seeks to the saved position in milliseconds, for example 12000 after play(url,
                // 12000). The real start happens in the seek-complete callback.
                VideoFeedsPlayer.this.mediaPlayer.seekTo(currentPosition);
                VideoFeedsPlayer.this.mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mediaPlayer) {
                        try {
                            showControls();
                            // prepared becomes true only here, after the seek, rather than when
                            // preparation itself finishes.
                            prepared = true;

                            if (VideoFeedsPlayer.this.mediaPlayer != null && (coverView == null || coverView.getVisibility()!=View.VISIBLE)) {
                                VideoFeedsPlayer.this.mediaPlayer.start();
                                playing = true;
                                // A position of 0 right after start means a fresh start rather
                                // than a resume, so onPlayStarted fires only then, with the
                                // duration in milliseconds.
                                if (VideoFeedsPlayer.this.mediaPlayer.getCurrentPosition() == 0) {
                                    try {
                                        if (mainHandler != null) {
                                            mainHandler.post(new PlayStartedRunnable(VideoFeedsPlayer.this, VideoFeedsPlayer.this.mediaPlayer.getDuration()));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Log.i("VideoFeedsPlayer", "onPlayStarted()");
                                }
                            }
                            notifyBufferingEnd();
                            try {
                                // Restarts the progress timer with its first tick immediately and
                                // later ticks every 1000 ms; cancelling first keeps only one
                                // progress timer running.
                                cancelProgressTimer();
                                progressTimer = new Timer();
                                PlayProgressTask progressTask = new PlayProgressTask();
                                progressTimer.schedule(progressTask, 0, 1000);
                            } catch (Exception exp) {
                                exp.printStackTrace();
                            }
                            Log.i("VideoFeedsPlayer", "onprepare mCurrentPosition:" + currentPosition + " onprepare 开始播放 mHasPrepare：" + prepared);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                Log.i("VideoFeedsPlayer", "此时在后台 不做处理");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Only makes the loading view visible; the other controls are left as they are until
     * showControls runs.
     */
    public void showLoading() {
        Log.i("VideoFeedsPlayer", "showLoading.................");
        try {
            if(mainHandler==null) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(loadingView!=null) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The posted runnable reads isMuted when it runs, not when it is posted, so it shows the
     * latest state. The icons are looked up by name among the mipmap resources.
     */
    private void updateSoundIcon() {
        try {
            if(mainHandler==null) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(soundView!=null) {
                        if(isMuted()) {
                            soundView.setImageResource(ResourceUtil.getResId(soundView.getContext(), "video_soundclose_close", "mipmap"));
                        } else {
                            soundView.setImageResource(ResourceUtil.getResId(soundView.getContext(), "video_soundclose_open", "mipmap"));
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the loading view and the countdown text, shows the sound button, and shows the close
     * button only when closeVisible is set.
     */
    private void showControls() {
        try {
            if(mainHandler==null) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(loadingView!=null) {
                        loadingView.setVisibility(View.GONE);
                    }
                    if(countdownText!=null) {
                        countdownText.setVisibility(View.GONE);
                    }
                    if(closeVisible && closeView!=null) {
                        closeView.setVisibility(View.VISIBLE);
                    }
                    if(soundView!=null) {
                        soundView.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs on the Timer thread and does nothing while the player is not playing, so pausing leaves
     * the timer alive but idle. Positions are stored in milliseconds and reported in whole
     * seconds.
     */
    private final class PlayProgressTask extends TimerTask {

        @Override
        public void run() {
            try {
                if (mediaPlayer!=null && mediaPlayer.isPlaying()) {
                    currentPosition = mediaPlayer.getCurrentPosition();
                    // For example, 12750 ms becomes 12 s. With a 30500 ms duration (30 s),
                    // progress reports 12/30 and the countdown shows 18.
                    int currentTime = currentPosition/1000;
                    Log.i("VideoFeedsPlayer", "currentPosition:"+currentTime);
                    int duration = 0;
                    // A duration of 0 or less (unknown) leaves duration at 0, which skips both
                    // posts below.
                    if (mediaPlayer!=null && mediaPlayer.getDuration()>0) {
                        duration = mediaPlayer.getDuration() / 1000;
                    }
                    if(currentTime>=0 && duration>0 && mediaPlayer.isPlaying()) {
                        Log.d("VideoFeedsPlayer", "postOnPlayProgressOnMainThread---" + currentTime + ":" + duration);
                        try {
                            if (mainHandler != null) {
                                mainHandler.post(new ProgressRunnable(VideoFeedsPlayer.this, currentTime, duration));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            if (mainHandler != null) {
                                mainHandler.post(new CountdownRunnable(VideoFeedsPlayer.this, duration, currentTime));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // While not buffering, each tick also re-runs showControls, which hides the
                    // loading view and the countdown text again.
                    completed = false;
                    if(!buffering) {
                        Log.e("VideoFeedsPlayer", "mIsBuffering=false hideloading");
                         showControls();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts OnBufferingEnd to the listener on the main thread; it is called from the buffering-end
     * info event and after each seek completion in onPrepared.
     */
    private void notifyBufferingEnd() {
        try {
            if(mainHandler!=null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener!=null) {
                            listener.OnBufferingEnd();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts onPlayError with the given message to the listener on the main thread.
     */
    private void notifyPlayError(final String message) {
        try {
            if(mainHandler!=null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener!=null) {
                            listener.onPlayError(message);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts onSoundStat with the given flag to the listener on the main thread; mute and setVolume
     * call it.
     */
    private void notifySoundState(final boolean muted) {
        try {
            if(mainHandler!=null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener!=null) {
                            listener.onSoundStat(muted);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses only when prepared and currently playing. removeCallback is not read, and any
     * exception is swallowed without logging.
     */
    public void pause(boolean removeCallback) {
        try {
            if(!prepared) return;
            if (mediaPlayer!=null && mediaPlayer.isPlaying()) {
                Log.i("VideoFeedsPlayer", "pause isPalying:"+mediaPlayer.isPlaying()+" mIsPlaying:"+playing);
                showControls();
                mediaPlayer.pause();
                playing = false;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Acts only on a prepared, playing player, so a paused player is left as it is. After a stop,
     * prepared is false and the gated calls do nothing until a new prepare and seek complete.
     */
    public void stop() {
        try {
            if(!prepared) return;
            if (mediaPlayer!=null && mediaPlayer.isPlaying()) {
                showControls();
                mediaPlayer.stop();
                prepared = false;
                playing = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows the loading view before starting. The next progress tick hides it again, provided
     * buffering is not in progress.
     */
    public void start(){
        try {
            if (!prepared) {
                Log.i("VideoFeedsPlayer", "!mHasPrepare");
                return;
            }
            if(mediaPlayer!=null && !mediaPlayer.isPlaying()) {
                showLoading();
                mediaPlayer.start();
                playing = true;
                Log.i("VideoFeedsPlayer", "start");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The position is in milliseconds. A positive value seeks and starts in the seek callback,
     * which replaces the seek listener set by onPrepared. Zero or less starts from where the
     * player is now, for example after a pause, rather than from the beginning.
     */
    public void seekAndStart(final int position){
        try {
            if (!prepared) {
                return;
            }
            if (mediaPlayer!=null && !mediaPlayer.isPlaying()) {
                if (position > 0) {
                    mediaPlayer.seekTo(position);
                    mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mediaPlayer) {
                            VideoFeedsPlayer.this.mediaPlayer.start();
                            playing = true;
                            Log.i("VideoFeedsPlayer", "==================start 指定进度 curposition:"+position);
                        }
                    });
                } else {
                    mediaPlayer.start();
                    playing = true;
                    Log.i("VideoFeedsPlayer", "=========start 指定进度");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reset must come before setDataSource, because the player only accepts a new source from its
     * idle state. Any exception is reported as onPlaySetDataSourceError with a fixed message,
     * whatever its cause. If there is no player, nothing happens.
     */
    public void prepare() {
        try {
            Log.i("VideoFeedsPlayer", "setDataSource");
            if(mediaPlayer!=null) {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(context, Uri.parse(playUrl));
                prepared = false;
                mediaPlayer.prepareAsync();
                startTimeoutTimer("Mediaplayer prepare timeout");
            }
        } catch (Exception e) {
            showControls();
            try {
                if(mainHandler!=null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener!=null) {
                                listener.onPlaySetDataSourceError("Illegal video address");
                            }
                        }
                    });
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }

    /**
     * Cancels both timers before tearing the player down, so no tick touches it afterwards. stop
     * here acts only if the player is prepared and playing. Afterwards the player is null, so the
     * null-guarded methods return early.
     */
    public void release() {
        try {
            Log.i("VideoFeedsPlayer", "release");
            cancelProgressTimer();
            cancelTimeoutTimer();
            if(mediaPlayer!=null) {
                stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
                playing = false;
            }
            showControls();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * If there is no player, the muted flag is left unchanged; otherwise volume goes to 0 and the
     * change is reported through onSoundStat.
     */
    public void mute() {
        try {
            if(mediaPlayer==null) {
                return;
            }
            mediaPlayer.setVolume(0.0f, 0.0f);
            muted = true;
            notifySoundState(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unmute() {
        setVolume(1.0f, 1.0f);
    }

    /**
     * Any call with a player present marks the state unmuted, even setVolume(0f, 0f), so the icon
     * and toggle then treat it as sounding.
     */
    public void setVolume(float left, float right) {
        try {
            if(mediaPlayer==null) {
                return;
            }
            mediaPlayer.setVolume(left, right);
            muted = false;
            notifySoundState(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * Returns the cached value in milliseconds, refreshed by the progress task only while playing,
     * rather than querying the player.
     */
    public int getCurrentPosition() {
        return currentPosition;
    }

    public boolean isMuted() {
        return muted;
    }
}
