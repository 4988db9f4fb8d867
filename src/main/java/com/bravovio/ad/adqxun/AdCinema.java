/*
 * Plays a video ad inside a ViewGroup. The video is drawn on a SurfaceView, with a remaining-time
 * label at the bottom left and a skip label, background box and icon at the bottom right.
 * requestAd sends the ad request and arms a timeout. showAd creates the SurfaceView and a
 * MediaPlayer; preparation starts at once, or from surfaceCreated through pendingPlay when no
 * surface exists yet. onPrepared starts playback and two self-reposting one-second tickers, one
 * for the countdown and skip state and one for quartile pings. Completion, closing, errors and
 * timeouts mostly end in reset, which stops the tickers and releases the player, while pause
 * releases the player but keeps its position for resume to seek back to.
 */
package com.bravovio.ad.adqxun;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.c0_2;
import com.bravovio.ad.R;
import com.bravovio.ad.modules.ApiVastAdResult;
import com.bravovio.task.TaskUtils;
import com.bravovio.web.HttpRequest;

import com.bravovio.image.ImageLoader;
import kg.HttpClient;
import kg.HttpResponse2;
import kg.ResponseCallback;
import me.AdListener2;
import me.AdRegistry;
import me.AdTracker;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The view is built only through its custom constructor, so it cannot be inflated from XML; the
 * lint check for that is suppressed.
 */
@SuppressLint("ViewConstructor")
public class AdCinema extends ViewGroup implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {
    /**
     * Seconds per second, minute, hour and day.
     */
    public static final int[] TIME_UNITS = {1, 60, 60 * 60, 24 * 60 * 60};
    /**
     * X offset of the countdown label from the left edge, in pixels converted from 18dp.
     */
    public int leftPadding;
    /**
     * Gap in pixels between the bottom and right edges and the skip box, converted from 9dp.
     */
    public int edgePadding;
    /**
     * Pixel size for the countdown label and for the skip label once enabled; also used as the
     * side length of the skip icon.
     */
    public int textSize;
    public AdListener2 adListener;
    public ApiVastAdResult adResult;
    public String adPosition;
    public String adUrl;
    public TextView countdownText;
    public View textBackground;
    public TextView skipText;
    public ImageView skipIcon;
    /**
     * Smaller pixel size the skip label uses while it still shows its own countdown.
     */
    public int skipTextSize;
    /**
     * Seconds of play before skipping is offered; read by progressTicker on every tick, so
     * changing it affects a running ad.
     */
    public int skipIntervalSeconds;
    /**
     * Seconds of play after which skipping is forced on; 0 or less turns this path off.
     */
    public int forceSkipSeconds;
    /**
     * Once true, the ticker stops touching the skip label and closeAd(true) is no longer ignored.
     */
    public boolean skipEnabled;
    public String skipString;
    public String vastVendor;
    public SurfaceView surfaceView;
    public SurfaceHolder surfaceHolder;
    public ImageView overlayImage;
    public int overlayX;
    public int overlayY;
    public int overlayWidth;
    public int overlayHeight;
    public int imageWidth, imageHeight;
    /**
     * Size of the skip background box, computed on the first measure and afterwards only widened.
     */
    public int textBlockWidth, textBlockHeight;
    public int skipHorizontalPadding, skipVerticalPadding;
    public MediaPlayer mediaPlayer;
    /**
     * Zero until the size listener reports the video's dimensions; until then onMeasure stretches
     * the surface to the whole view.
     */
    public int videoWidth, videoHeight;
    /**
     * True from onPrepared until pause or a new player replaces the old one; the played-time
     * helpers return 0 while it is false.
     */
    public boolean playing;
    /**
     * Set when a player is created before any surface exists, so surfaceCreated starts preparation
     * instead.
     */
    public boolean pendingPlay;
    /**
     * Guards timeoutRunnable: once true, a queued timeout does nothing.
     */
    public boolean prepared;
    public boolean autoShow;
    /**
     * Becomes true on the first start that is not a resume, and gates the pause and resume events.
     */
    public boolean shown;
    /**
     * Passed into the request parameters; -1 until setVideoId is called.
     */
    public int videoId = -1;
    public int slotId;
    /**
     * Wall-clock epoch seconds taken in onPrepared, used by the ticker to measure played time.
     */
    public int startTimeSeconds;
    /**
     * Player position in milliseconds saved by pause; onPrepared seeks to it and the ticker adds
     * it to played time.
     */
    public int pausedPosition;
    /**
     * Ad length in seconds; when 0 or less, onPrepared fills it from the player.
     */
    public int durationSeconds;
    public String mediaUrl;
    public ApiVastAdResult.MediaFile mediaFile;
    /**
     * A null bitmap leaves the overlay hidden; otherwise its size is kept so onMeasure can scale
     * the overlay height.
     */
    public ImageLoader.Callback imageLoadCallback = new ImageLoader.Callback() {
        @Override
        public final void onBitmapLoaded(Bitmap bitmap) {
            if (bitmap != null) {
                imageWidth = bitmap.getWidth();
                imageHeight = bitmap.getHeight();

                overlayImage.setImageBitmap(bitmap);
                overlayImage.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Runs once per second for as long as it stays posted, because it reposts itself even when the
     * player is missing or paused; only removeCallbacks stops it.
     */
    public Runnable progressTicker = new Runnable() {
        @Override
        public final void run() {
            if (mediaPlayer != null && playing && countdownText != null && skipText != null) {
                Context context = getContext();
                // Position in whole seconds, truncated: 12,900 ms gives 12.
                int duration = mediaPlayer.getCurrentPosition() / 1000;
                int remaining = durationSeconds - duration;
                // Clamps at zero, so a 30 s ad read at 31 s shows 0 minutes 0 seconds instead of a
                // negative value.
                if (remaining < 0) {
                    remaining = 0;
                }
                // Minutes and seconds of the remaining time: 75 seconds is passed as 1 and 15.
                countdownText.setText(context.getString(R.string.ad_countdown, remaining / 60, remaining % 60));
                if (!skipEnabled) {
                    // Wall-clock seconds since onPrepared plus the pre-pause offset. Example:
                    // started at T, now T+12, pausedPosition 5000 gives 12 + 5 = 17.
                    int playedSeconds = (int) (System.currentTimeMillis() / 1000L) - startTimeSeconds +
                            pausedPosition / 1000;
                    // With forceSkipSeconds 5, played time must exceed 6, so skip turns on at 7
                    // seconds, whatever skipIntervalSeconds is.
                    if (forceSkipSeconds > 0 && playedSeconds > forceSkipSeconds + 1) {
                        skipEnabled = true;
                        skipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        if (TextUtils.isEmpty(skipString)) {
                            skipText.setText(R.string.ad_skip);
                        } else {
                            skipText.setText(skipString);
                        }
                        skipText.setVisibility(View.VISIBLE);
                        textBackground.setVisibility(View.VISIBLE);
                        skipIcon.setVisibility(View.VISIBLE);
                    } else if (skipIntervalSeconds > 0 && (skipIntervalSeconds < durationSeconds ||
                            playedSeconds > skipIntervalSeconds + 1)) {
                        // With interval 10 and a 30 s ad, played 3 shows 7; at played 10 the value
                        // reaches 0 and skipping turns on. With an 8 s ad the countdown is
                        // skipped: at played 12 the value is -2, so skipping turns on at once.
                        int skipTime = skipIntervalSeconds - playedSeconds;
                        skipText.setVisibility(View.VISIBLE);
                        textBackground.setVisibility(View.VISIBLE);
                        if (skipTime <= 0) {
                            skipEnabled = true;
                            skipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                            if (TextUtils.isEmpty(skipString)) {
                                skipText.setText(R.string.ad_skip);
                            } else {
                                skipText.setText(skipString);
                            }
                            skipIcon.setVisibility(View.VISIBLE);
                        } else {
                            skipText.setText(context.getString(R.string.ad_skip_countdown, skipTime));
                        }
                    }
                }
            }
            // The repost comes after the checks and does not depend on them.
            postDelayed(this, 1000);
        }
    };
    /**
     * Posted by onCompletion; reports completion, notifies the registry and the listener, then
     * resets.
     */
    public Runnable completionRunnable = new Runnable() {
        @Override
        public final void run() {
            if (adResult != null) {
                // Played time is read here, before reset releases the player, so the completion
                // event carries the real position.
                AdTracker.trackEvent(getContext(), vastVendor, "completed", getPlayedTime(), adPosition);
                AdTracker.pingUrls(getTrackingUrls());
            }
            getContext();
            AdRegistry.notifyPlayed(null, 3);
            if (adListener != null) {
                adListener.onAdClosed(slotId, true);
            }
            reset();
        }
    };
    /**
     * Starts at -1 so that a mark of 0 still counts as crossed on the first tick: for a 3 s ad
     * durationSeconds / 4 is 0, and hasPassed(-1, 0, 0) is true.
     */
    public int lastQuartilePosition = -1;
    public Runnable quartileTracker = new Runnable() {
        @Override
        public final void run() {
            if (mediaPlayer != null && durationSeconds > 0) {
                if (playing) {
                    int playedTime = mediaPlayer.getCurrentPosition() / 1000;
                    // Marks use integer division: a 30 s ad gives 7, 15 and 22 seconds. With last
                    // 6 and current 7, only the first mark fires.
                    if (hasPassed(lastQuartilePosition, playedTime, durationSeconds / 4)) {
                        AdTracker.pingUrls(getTrackingUrls());
                    }
                    if (hasPassed(lastQuartilePosition, playedTime, durationSeconds / 2)) {
                        AdTracker.pingUrls(getTrackingUrls());
                    }
                    if (hasPassed(lastQuartilePosition, playedTime, durationSeconds * 3 / 4)) {
                        AdTracker.pingUrls(getTrackingUrls());
                    }
                    // Updated after all three checks, so each mark fires once as playback moves
                    // past it.
                    lastQuartilePosition = playedTime;
                }
                // Unlike progressTicker, this reposts only while a player exists and the duration
                // is known, so it stops itself once reset clears the player.
                postDelayed(this, 1000);
            }
        }
    };
    /**
     * Fires 2 s after requestAd when autoShow is set, or 5 s after prepareSource. Setting prepared
     * first makes any later copy return at once.
     */
    public Runnable timeoutRunnable = new Runnable() {
        @Override
        public final void run() {
            if (prepared) {
                return;
            }
            prepared = true;
            if (adResult != null) {
                AdTracker.report();
                AdTracker.report();
            }
            if (adListener != null) {
                adListener.onAdFailed(slotId, 0);
            }
            reset();
        }
    };
    /**
     * Handles the ad request's response on the request's callback.
     */
    public ResponseCallback adRequestCallback = new ResponseCallback() {
        @Override
        public final void onResponse(HttpResponse2 response) {
            // Cancels the request timeout first, so timeoutRunnable cannot report a second
            // onAdFailed for the same request.
            removeCallbacks(timeoutRunnable);
            if (response.data instanceof ApiVastAdResult) {
                AdTracker.report();
                AdTracker.report();
            }
            prepared = true;
            if (adListener != null) {
                adListener.onAdFailed(slotId, 0);
            }
            reset();
        }
    };

    /**
     * A negative textSize or skipTextSize selects a default of 16dp or 12dp; at density 2.0 these
     * are 32 px and 24 px.
     */
    public AdCinema(Context context, int slotId, int textSize, int skipTextSize) {
        super(context);
        this.slotId = slotId;

        final DisplayMetrics dm = context.getResources().getDisplayMetrics();

        if (textSize < 0) {
            this.textSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, dm);
        } else {
            this.textSize = textSize;
        }
        if (skipTextSize < 0) {
            this.skipTextSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
        } else {
            this.skipTextSize = skipTextSize;
        }
        // At density 2.0 these paddings come to 36, 18, 48 and 12 px.
        leftPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, dm);
        edgePadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, dm);
        skipHorizontalPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, dm);
        skipVerticalPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, dm);
        // By default skipping is offered after 10 seconds, and forced skipping is off.
        skipIntervalSeconds = 10;
        skipEnabled = false;
        forceSkipSeconds = 0;
        setBackgroundColor(0xFF000000);
        playing = false;
        prepared = false;
        autoShow = true;
        shown = false;

        removeAllViews();

        countdownText = new TextView(context);
        countdownText.setGravity(Gravity.CENTER);
        countdownText.setTextColor(0xFFFFFFFF);
        countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
        countdownText.setShadowLayer(2, 0, 0, 0x7F000000);
        // Placeholder reading 0:00 until showAd sets the real duration.
        countdownText.setText(context.getString(R.string.ad_countdown, 0, 0));
        addView(countdownText);

        textBackground = new View(context);
        textBackground.setBackgroundResource(R.drawable.ad_text_bg);
        // The background starts invisible; onLayout skips laying out the whole skip area while it
        // stays invisible.
        textBackground.setVisibility(View.INVISIBLE);
        addView(textBackground);

        skipText = new TextView(context);
        skipText.setGravity(Gravity.CENTER);
        skipText.setTextColor(0xFFFFFFFF);
        skipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.skipTextSize);
        skipText.setShadowLayer(2, 0, 0, 0x7F000000);
        // Starts as the skip countdown in the smaller skip size; the ticker makes it visible once
        // played time allows.
        skipText.setText(context.getString(R.string.ad_skip_countdown, skipIntervalSeconds));
        skipText.setOnClickListener(new SkipClickListener(this));
        skipText.setVisibility(View.INVISIBLE);
        addView(skipText);

        skipIcon = new ImageView(context);
        skipIcon.setImageResource(R.drawable.ad_skip_icon);
        skipIcon.setVisibility(View.INVISIBLE);
        addView(skipIcon);

        // The view stays hidden until showAd makes it visible.
        setVisibility(View.GONE);
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    /**
     * Returns 0 when not playing or when the player throws on reading its position.
     */
    private int getPlayedTimeMillis() {
        int playedTime = 0;
        if (mediaPlayer != null && playing) {
            try {
                playedTime += mediaPlayer.getCurrentPosition();
            } catch (Exception ignored) {
            }
        }
        return playedTime;
    }

    /**
     * Same as the millisecond version but in whole seconds, truncated: 12,900 ms gives 12.
     */
    private int getPlayedTime() {
        int playedTime = 0;
        if (mediaPlayer != null && playing) {
            try {
                playedTime += mediaPlayer.getCurrentPosition() / 1000;
            } catch (Exception ignored) {
            }
        }
        return playedTime;
    }

    private int getDurationTimeMillis() {
        // 30 seconds gives 30,000.
        return durationSeconds * 1000;
    }

    private int getTotalDuration() {
        return 0;
    }

    // True when the mark was crossed between the last and the current position.
    public static boolean hasPassed(int last, int current, int mark) {
        // Last 4, current 5 and mark 5 give true; on the next tick last is 5, so the same mark
        // gives false.
        return last < mark && current >= mark;
    }

    public final void handleClick(boolean isImage) {
        if (adResult == null) {
            return;
        }

        if (overlayImage == null || overlayImage.getVisibility() != View.VISIBLE || isImage) {
            // The ad result holds no click-through data to continue with.
            throw new NullPointerException();
        }
    }

    /**
     * URL that requestAd sends the request to.
     */
    public void setAdUrl(String url) {
        this.adUrl = url;
    }

    /**
     * Passed to the request parameters and to every tracked event.
     */
    public void setAdPosition(String position) {
        this.adPosition = position;
    }

    /**
     * A value of 0 or less turns off the interval path, leaving only the forced skip or
     * showSkipButton.
     */
    public void setSkipInterval(int seconds) {
        skipIntervalSeconds = seconds;
    }

    /**
     * A value of 0 or less keeps forced skipping off.
     */
    public void setForceSkipInterval(int seconds) {
        forceSkipSeconds = seconds;
    }

    /**
     * An empty or null string makes the enabled label fall back to R.string.ad_skip.
     */
    public void setSkipString(String skipString) {
        this.skipString = skipString;
    }

    /**
     * Vendor tag passed with every tracked event.
     */
    public void setVastVendor(String vendor) {
        vastVendor = vendor;
    }

    public void setAdListener(AdListener2 listener) {
        adListener = listener;
    }
    
    /**
     * Sends the platform's default HTTP agent string from the http.agent system property as the
     * User-Agent header.
     */
    private void setUserAgent(HttpRequest req) {
        final String userAgent = System.getProperty("http.agent");
        req.addHeader("User-Agent", userAgent);
    }

    /**
     * The body is the request parameters passed through c0_2.b, and the response is parsed as
     * ApiVastAdResult into adRequestCallback. The timeout is removed before being re-posted, so
     * repeated calls leave one pending timeout; with autoShow off, none is armed.
     */
    public final void requestAd() {
        HttpRequest req = HttpRequest.create(adUrl).setTimeout(5)
                .setBody(c0_2.b(AdTracker.buildRequestParams(getContext(), videoId, null, -1, adPosition)));
        setUserAgent(req);
        HttpClient.sendRequest(req, ApiVastAdResult.class, adRequestCallback, 0, null);
        prepared = false;
        removeCallbacks(timeoutRunnable);
        if (autoShow) {
            postDelayed(timeoutRunnable, 2000L);
        }
    }

    public void setCacheMediaFile(boolean cacheMediaFile) {
    }

    /**
     * Only decides whether requestAd arms its 2-second timeout.
     */
    public void setAutoShow(boolean show) {
        autoShow = show;
    }

    /**
     * A skip request is ignored until skipping is enabled, so tapping the skip countdown does
     * nothing. Otherwise it reports a skip or stop event, tells the listener the ad closed, and
     * resets.
     */
    public final void closeAd(boolean skipped) {
        if (skipped && !skipEnabled) {
            return;
        }
        if (adResult != null) {
            if (skipped) {
                // Played time is read before reset releases the player.
                AdTracker.trackEvent(getContext(), vastVendor, "skipped", getPlayedTime(), adPosition);

                AdTracker.report();
                AdTracker.pingUrls(getTrackingUrls());
            } else {
                AdTracker.trackStop(getContext(), vastVendor, getPlayedTime(), adPosition);
            }
        }
        // The registry is notified whenever skipping had become available, even if this close was
        // not itself a skip.
        if (skipEnabled) {
            getContext();
            AdRegistry.notifyPlayed(null, 3);
        }
        if (adListener != null) {
            adListener.onAdClosed(slotId, true);
        }
        reset();
    }

    /**
     * Enables skip at once, whatever the timers say, and hides the countdown. The change is posted
     * to the view's queue; two calls before it runs both post, and the second run sets the same
     * values.
     */
    public final void showSkipButton() {
        if (skipEnabled) {
            return;
        }

        post(new Runnable() {
            @Override
            public final void run() {
                skipEnabled = true;
                skipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                if (TextUtils.isEmpty(skipString)) {
                    skipText.setText(R.string.ad_skip);
                } else {
                    skipText.setText(skipString);
                }
                skipText.setVisibility(View.VISIBLE);
                textBackground.setVisibility(View.VISIBLE);
                skipIcon.setVisibility(View.VISIBLE);
                countdownText.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Arms the 5-second timeout before prepareAsync, so a preparation that never reaches
     * onPrepared ends as a failure. Returns false on null input or on any of the three caught
     * exceptions; callers then call onPlaybackFailed, and both of its branches remove this
     * timeout.
     */
    public final boolean prepareSource(MediaPlayer player, String url) {
        if (player != null && url != null) {
            prepared = false;
            postDelayed(timeoutRunnable, 5000L);
            try {
                player.setDataSource(url);
                player.prepareAsync();
                return true;
            } catch (IOException ignored) {
            } catch (IllegalArgumentException ignored) {
            } catch (IllegalStateException ignored) {
            }
        }
        return false;
    }

    /**
     * Returns false without an ad result and a media URL. The SurfaceView is created once and
     * reused by later calls.
     */
    public final boolean showAd() {
        if (adResult == null || mediaUrl == null) {
            return false;
        }

        if (surfaceView == null) {
            surfaceView = new SurfaceView(getContext());
            // Media-overlay z-order places this surface above another surface in the same window.
            surfaceView.setZOrderMediaOverlay(true);
            SurfaceHolder holder = surfaceView.getHolder();
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            holder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public final void surfaceCreated(SurfaceHolder holder) {
                    surfaceHolder = holder;
                    if (mediaPlayer != null) {
                        try {
                            mediaPlayer.setDisplay(surfaceHolder);
                        } catch (IllegalStateException ignored) {
                        }
                        if (pendingPlay) {
                            if (prepareSource(mediaPlayer, mediaUrl)) {
                                pendingPlay = false;
                            } else {
                                onPlaybackFailed();
                            }
                        }
                    }
                }

                @Override
                public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public final void surfaceDestroyed(SurfaceHolder holder) {
                    // Clearing the holder makes later showAd or resume calls wait for a new
                    // surface through pendingPlay.
                    surfaceHolder = null;
                }
            });
            surfaceView.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    handleClick(false);
                }
            });
            // Index 0 puts the video under the labels and skip icon, which were added earlier.
            addView(surfaceView, 0);
        }

        String logoUrl = null;
        if (!TextUtils.isEmpty(logoUrl)) {
            if (overlayImage == null) {
                overlayImage = new ImageView(getContext());
                overlayImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        handleClick(true);
                    }
                });
                addView(overlayImage);
            }
            overlayImage.setVisibility(View.INVISIBLE);
            ImageLoader.load(logoUrl, imageLoadCallback);
        }

        setVisibility(View.VISIBLE);

        Context context = getContext();
        // Shows the full length before playback starts: 95 seconds is shown as 1 and 35.
        int time = durationSeconds;
        if (time < 0) {
            time = 0;
        }
        countdownText.setText(context.getString(R.string.ad_countdown, time / 60, time % 60));
        if (adResult != null && mediaUrl != null) {
            if (mediaPlayer != null) {
                // The old player's listeners are detached before release, so none of its callbacks
                // reaches this view afterwards.
                mediaPlayer.setOnErrorListener(null);
                mediaPlayer.setOnCompletionListener(null);
                mediaPlayer.setOnPreparedListener(null);
                mediaPlayer.release();
                mediaPlayer = null;
            }
            playing = false;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(new VideoSizeListener(this));
            // With a surface ready, preparation starts now; otherwise surfaceCreated starts it
            // once pendingPlay is set.
            if (surfaceHolder != null) {
                pendingPlay = false;
                try {
                    mediaPlayer.setDisplay(surfaceHolder);
                } catch (IllegalStateException ignored) {
                }
                if (!prepareSource(mediaPlayer, mediaUrl)) {
                    onPlaybackFailed();
                    return true;
                }
            } else {
                pendingPlay = true;
            }
            // The ad result holds no further data to continue with.
            throw new NullPointerException();
        }

        return true;
    }

    public final void onPlaybackFailed() {
        if (adResult != null && mediaUrl != null && !mediaUrl.startsWith("http")) {
            removeCallbacks(quartileTracker);
            removeCallbacks(progressTicker);
            removeCallbacks(timeoutRunnable);

            if (mediaPlayer != null) {
                mediaPlayer.setOnErrorListener(null);
                mediaPlayer.setOnCompletionListener(null);
                mediaPlayer.setOnPreparedListener(null);
                try {
                    mediaPlayer.stop();
                } catch (IllegalStateException ignored) {
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // The ad result holds no fallback media to continue with.
            throw new NullPointerException();
        }

        // Played time is 0 when the player never reached playing. The listener gets onAdFailed,
        // then the view resets.
        if (adResult != null) {
            AdTracker.trackStop(getContext(), vastVendor, getPlayedTime(), adPosition);
        }
        if (adListener != null) {
            adListener.onAdFailed(slotId, 0);
        }
        reset();
    }

    /**
     * Stops all three timers and releases the player rather than only pausing it. The position is
     * saved in pausedPosition first, so resume can build a new player that seeks back.
     */
    public final void pause() {
        removeCallbacks(quartileTracker);
        removeCallbacks(progressTicker);
        removeCallbacks(timeoutRunnable);
        playing = false;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.pause();
                pausedPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.setOnErrorListener(null);
                mediaPlayer.setOnCompletionListener(null);
                mediaPlayer.setOnPreparedListener(null);
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (IllegalStateException ignored) {
            }
        }
        if (adResult != null && shown) {
            // The event carries whole seconds, so 12,345 ms gives 12; it is sent only after the ad
            // was first shown.
            AdTracker.trackEvent(getContext(), vastVendor, "pause", pausedPosition / 1000, adPosition);
        }
        AdTracker.pingUrls(getTrackingUrls());
    }

    /**
     * Returns early when there is no ad or a player still exists. Otherwise it builds a new player
     * as showAd does, and onPrepared seeks to pausedPosition without repeating the show event.
     */
    public final void resume() {
        AdTracker.pingUrls(getTrackingUrls());

        if (adResult != null && shown) {
            AdTracker.trackEvent(getContext(), vastVendor, "resume", pausedPosition / 1000, adPosition);
        }

        if (adResult == null || mediaPlayer != null) {
            return;
        }

        // Cleared until onPrepared, so neither ticker counts time for the new player before it
        // starts.
        playing = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                requestLayout();
            }
        });
        if (surfaceHolder != null) {
            pendingPlay = false;
            try {
                mediaPlayer.setDisplay(surfaceHolder);
            } catch (IllegalStateException ignored) {
            }
            if (!prepareSource(mediaPlayer, mediaUrl)) {
                onPlaybackFailed();
            }
        } else {
            pendingPlay = true;
        }
    }

    public final String[] getTrackingUrls() {
        ArrayList<String> list = new ArrayList<>();
        return list.isEmpty() ? null : list.toArray(new String[list.size()]);
    }

    /**
     * Clears adResult, which makes later showAd calls return false and stops event tracking, then
     * stops the timers and releases the player.
     */
    public final void reset() {
        if (mediaFile != null) {
            CinemaTaskRegistry.pendingUrls.add(null);
            TaskUtils.executeTask("other", new CinemaTaskRegistry.CleanupTask());
        }

        adResult = null;
        removeCallbacks(quartileTracker);
        removeCallbacks(progressTicker);
        removeCallbacks(timeoutRunnable);
        if (mediaPlayer != null) {
            // Listeners are detached before stop and release. stop throws when the player was
            // never prepared, and the catch lets release still run.
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnPreparedListener(null);
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        if (mediaPlayer != mp) {
            return;
        }

        post(completionRunnable);
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        if (mediaPlayer != mp) {
            return false;
        }
        onPlaybackFailed();
        return false;
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (surfaceView != null) {
            int width = right - left;
            int height = bottom - top;
            final int cw = surfaceView.getMeasuredWidth();
            final int ch = surfaceView.getMeasuredHeight();
            surfaceView.layout((width - cw) / 2, (height - ch) / 2, (width + cw) / 2, (height + ch) / 2);
        }
        if (overlayImage != null && overlayImage.getVisibility() == View.VISIBLE) {
            overlayImage.layout(overlayX, overlayY, overlayX + overlayWidth, overlayY + overlayHeight);
        }
        if (countdownText != null && skipText != null) {
            // The countdown is vertically centered on the skip box, whose bottom sits at height -
            // edgePadding. Height 1920, padding 18, box 80 and text 40 give a top of 1842 and a
            // bottom of 1882.
            int x = leftPadding;
            int y = bottom - top - edgePadding;
            int width = countdownText.getMeasuredWidth();
            int height = countdownText.getMeasuredHeight();
            countdownText.layout(x, y - (textBlockHeight + height) / 2, x + width, y - (textBlockHeight - height) / 2);
            // While the skip area is hidden, layout stops here and its views are left unplaced.
            if (textBackground.getVisibility() != View.VISIBLE) {
                return;
            }
            x = right - left - edgePadding;
            width = skipText.getMeasuredWidth();
            height = skipText.getMeasuredHeight();
            if (skipEnabled) {
                // The text and the icon (textSize wide) are centered together in the box. Box 200,
                // text 100 and icon 32 put the text 166 px left of the box's right edge, with the
                // icon right after it.
                x -= (textBlockWidth + width + textSize) / 2;
                y -= (textBlockHeight + height) / 2;
                skipText.layout(x, y, x + width, y + height);
                x += width;
                // Centers the icon vertically inside the box.
                y = bottom - top - edgePadding - (textBlockHeight + textSize) / 2;
                skipIcon.layout(x, y, x + textSize, y + textSize);
            } else {
                // Before skip is enabled, only the text is centered in the box.
                x -= (textBlockWidth + width) / 2;
                y -= (textBlockHeight + height) / 2;
                skipText.layout(x, y, x + width, y + height);
            }
            // The box is anchored to the bottom-right corner, inset by edgePadding on both sides.
            textBackground.layout(right - left - edgePadding - textBlockWidth, bottom - top - edgePadding - textBlockHeight,
                    right - left - edgePadding, bottom - top - edgePadding);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes are taken from the specs whatever their mode.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (surfaceView != null) {
            final int cw, ch;
            if (videoWidth == 0 || videoHeight == 0) {
                cw = width;
                ch = height;
            } else {
                cw = videoWidth;
                ch = videoHeight;
            }
            if (width > 0 && height > 0) {
                final int sw, sh;
                // Aspect fit: in a 1080x1920 view with 1920x1080 video, 1080*1080 is not greater
                // than 1920*1920, so the surface is 1080 wide and 1080*1080/1920 = 607 high.
                if (width * ch > height * cw) {
                    sw = height * cw / ch;
                    sh = height;
                } else {
                    sw = width;
                    sh = width * ch / cw;
                }
                surfaceView.measure(View.MeasureSpec.makeMeasureSpec(sw, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(sh, View.MeasureSpec.EXACTLY));
            }
        }
        if (adResult != null && overlayImage != null && overlayImage.getVisibility() == View.VISIBLE) {
            overlayY = (int) (width * 0);
            overlayX = overlayY;
            overlayWidth = overlayY;
            overlayHeight = overlayY * imageHeight / imageWidth;
        }
        if (countdownText != null && skipText != null) {
            // UNSPECIFIED lets both labels take their natural size.
            int wms = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            countdownText.measure(wms, wms);
            skipText.measure(wms, wms);
            // The box is sized once: height is the larger of the countdown height and the skip
            // height plus vertical padding, and width is the skip text plus horizontal padding. A
            // 100 px label with 48 px padding gives 196. Later passes only widen it, so a shorter
            // label never shrinks the box.
            if (textBlockHeight > 0 && textBlockWidth > 0) {
                if (textBlockWidth < skipText.getMeasuredWidth() + 2 * skipHorizontalPadding) {
                    textBlockWidth = skipText.getMeasuredWidth() + 2 * skipHorizontalPadding;
                }
            } else {
                int cw = countdownText.getMeasuredHeight();
                int sh = skipText.getMeasuredHeight();
                textBlockHeight = Math.max(cw, 2 * skipVerticalPadding + sh);
                textBlockWidth = skipText.getMeasuredWidth() + 2 * skipHorizontalPadding;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        if (mediaPlayer != mp) {
            return;
        }

        removeCallbacks(timeoutRunnable);

        prepared = true;

        // Restarted on every prepare, so the ticker measures wall-clock time since this point plus
        // pausedPosition.
        startTimeSeconds = (int) (System.currentTimeMillis() / 1000L);
        playing = true;
        if (durationSeconds <= 0) {
            // Fills the length from the player when none was given: 30,500 ms gives 30.
            durationSeconds = mediaPlayer.getDuration() / 1000;
        }
        mediaPlayer.start();
        if (pausedPosition > 0) {
            mediaPlayer.seekTo(pausedPosition);
        } else {
            shown = true;
            AdTracker.trackEvent(getContext(), vastVendor, "show", -1, adPosition);
            AdTracker.pingUrls(getTrackingUrls());

            if (adListener != null) {
                adListener.onAdShown(slotId);
            }
        }
        // post rather than postDelayed makes the first countdown and quartile check run at once;
        // each ticker then reposts itself every second.
        post(progressTicker);
        post(quartileTracker);
    }
}
