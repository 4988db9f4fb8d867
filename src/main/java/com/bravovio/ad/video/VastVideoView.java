/*
 * Plays one VAST video ad inside a custom ViewGroup. startLoading posts a compressed request, and
 * tagListener follows wrapper tags until an inline ad arrives. It then picks a local or remote
 * media URL and, when auto-show is on, calls showIfReady, which creates the SurfaceView and starts
 * a MediaPlayer through setupPlayer. onPrepared starts playback and two self-rescheduling
 * runnables that drive the countdown, the skip button and quartile tracking. Completion, skip,
 * close, error and timeout each report to TrackingUtils and the AdListener, then end in
 * releasePlayer. Shared flags such as loaded, prepared and displayPending coordinate these
 * asynchronous callbacks, and a TrackingReport collects timings that are sent when the player is
 * released.
 */
package com.bravovio.ad.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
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

import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.TrackingUtils;
import com.bravovio.ad.base.R;
import com.bravovio.ad.modules.ApiVastAdResult;
import com.bravovio.ad.modules.ApiVastAdResult.Creative;
import com.bravovio.ad.modules.ApiVastAdResult.MediaFile;
import com.bravovio.ad.modules.ApiVastAdResult.TrackingEvent;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;
import com.bravovio.web.WebTasks;
import app.storage.DeflateUtils;
import image.loader.ImageTaskManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as its own MediaPlayer listener for completion, errors and preparation. Each of those
 * callbacks first checks that the player passed in is the current mediaPlayer, so events from a
 * player that was already replaced or released are ignored.
 */
public class VastVideoView extends ViewGroup
    implements OnCompletionListener, OnErrorListener, OnPreparedListener {

    // Multipliers for the seconds, minutes, hours and days parts of "d:hh:mm:ss".
    private static final int[] TIME_UNITS = { 1, 60, 3600, 86400 };

    // Timing diagnostics of one ad load, serialized as JSON fields.
    private static class TrackingReport {

        /**
         * initTime and playStart hold wall-clock epoch milliseconds. The int fields are
         * millisecond offsets: web, error, timeout, pause and resume count from initTime, while
         * prepared, skip, complete and close count from playStart. A value of -1 means the event
         * was not recorded, and toString leaves that field out of the JSON.
         */
        public long initTime = -1;
        public int webStart = -1;
        public int webEnd = -1;
        /**
         * Set to -1 when the result passed to recordTimingDetail is not an ApiVastAdResult, 0 when
         * it has no creatives, otherwise the creative count. toString writes -1 as null and any
         * positive count as a single label.
         */
        public int webResult;
        public long playStart = -1;

        public int errorTime = -1;
        public int timeoutTime = -1;
        public int preparedTime = -1;

        public int completeTime = -1;
        public int skipTime = -1;
        public int closeTime = -1;
        /**
         * Unlike the other int fields, this holds whole played seconds taken from getPlayedTime.
         */
        public int playedTime = -1;

        public int pauseTime = -1;
        public int resumeTime = -1;

        public String webUrl;
        public String playUrl;

        @Override
        public String toString() {
            // A report without both web timings yields null. reportPlayback treats that as empty
            // and sends nothing.
            if (webStart < 0 || webEnd < 0)
                return null;

            StringBuilder sb = new StringBuilder();
            if (initTime >= 0) {
                SimpleDateFormat ff =
                        new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.CHINA);
                sb.append("\"init_time\":\"")
                        .append(ff.format(new Date(initTime))).append("\",");
            }

            if (webStart >= 0) {
                sb.append("\"web_url\":\"").append(webUrl).append("\",");
                sb.append("\"web_start\":").append(webStart).append(",");
            }
            if (webEnd >= 0) {
                sb.append("\"web_end\":").append(webEnd).append(",");
                if (webResult < 0) {
                    sb.append("\"web_result\":")
                            .append("null").append(",");
                } else {
                    if (webResult > 0) {
                        sb.append("\"web_result\":\"")
                                .append("get ad").append("\",");
                    } else {
                        sb.append("\"web_result\":\"")
                                .append("no ad").append("\",");
                    }
                }
            }

            if (pauseTime >= 0) {
                sb.append("\"pause\":").append(pauseTime).append(",");
            }
            if (resumeTime >= 0) {
                sb.append("\"resume\":").append(resumeTime).append(",");
            }

            // The "play" value is the delay between construction and the start of media
            // preparation, e.g. initTime 1000 and playStart 3500 give 2500.
            if (playStart >= 0) {
                sb.append("\"play_url\":\"").append(playUrl).append("\",");
                sb.append("\"play\":").append(
                        (int) ((playStart - initTime))).append(",");
            }

            if (errorTime >= 0) {
                sb.append("\"error\":").append(errorTime).append(",");
            }
            if (timeoutTime >= 0) {
                sb.append("\"timeout\":").append(timeoutTime).append(",");
            }
            if (preparedTime >= 0) {
                sb.append("\"prepared\":").append(preparedTime).append(",");
            }

            // played_time is written under each of skip, complete and close, and every one of them
            // prints the single playedTime value stored by whichever of those events was recorded
            // last.
            if (skipTime >= 0) {
                sb.append("\"skip\":").append(skipTime).append(",");
                sb.append("\"played_time\":").append(playedTime).append(",");
            }
            if (completeTime >= 0) {
                sb.append("\"complete\":").append(completeTime).append(",");
                sb.append("\"played_time\":").append(playedTime).append(",");
            }
            if (closeTime >= 0) {
                sb.append("\"close\":").append(closeTime).append(",");
                sb.append("\"played_time\":").append(playedTime).append(",");
            }

            // The builder is never empty here, because webStart >= 0 always appends web_url.
            // Cutting the last character therefore only drops the trailing comma before the fields
            // are wrapped in braces.
            return String.format("{%s}", sb.substring(0, sb.length() - 1));
        }
    }

    /**
     * Identifies this view in every AdListener callback.
     */
    private int adIndex;
    private String adPosition;
    private AdListener adListener;
    private String vastVendor;
    /**
     * Sent inside the request body built by startLoading; it stays -1 unless setVideoId is called.
     */
    private int videoId = -1;

    private String adUrl;
    private MediaPlayer mediaPlayer;
    private SurfaceView surfaceView;
    private int videoWidth, videoHeight;
    /**
     * imageWidth and imageHeight come from the loaded endcard bitmap; the endcard rectangle is
     * computed in onMeasure and applied in onLayout.
     */
    private int imageWidth, imageHeight, endcardX, endcardY, endcardWidth,
                endcardHeight;
    private TextView countdownView;
    private TextView skipView;
    private View shadeView;
    private ImageView skipIconView;
    private ImageView endcardView;
    private SurfaceHolder surfaceHolder;
    private int countdownTextSize;
    private int skipTextSize;
    private int paddingHorizontal, paddingVertical;
    /**
     * Size of the shaded skip box. Both are zero until the first onMeasure sets them; after that
     * the height stays fixed and the width only grows.
     */
    private int skipWidth, skipHeight;
    private int skipPaddingHorizontal, skipPaddingVertical;
    private String skipString;
    /**
     * Wall-clock seconds at the last onPrepared; progressRunnable measures the skip countdown from
     * it.
     */
    private int startTime;
    /**
     * Millisecond position saved by pausePlayback. A positive value makes onPrepared seek to it
     * instead of reporting a fresh start.
     */
    private int seekPosition;
    /**
     * Added to the player position by the played-time getters and both runnables; every assignment
     * in this class sets it to 0.
     */
    private int playedBaseMillis;
    /**
     * progressRunnable compares this against whole elapsed seconds, so the default of 10 allows
     * skipping after ten seconds. initViews also formats it into the first skip label.
     */
    private int skipIntervalMillis;
    private boolean skipEnabled;
    /**
     * Seconds after which skipping is forced on; 0 or less disables it.
     */
    private int forceSkipInterval;
    /**
     * Holds either a local path from AdMediaCache or a remote URL; handleFailedMedia tells them
     * apart by the "http" prefix.
     */
    private String mediaUrl;
    /**
     * Parsed from the first creative's sequence text. If that yields 0 or less, onPrepared
     * replaces it with the player's duration.
     */
    private int durationSeconds;
    private boolean cacheMediaFile;
    private boolean prepared;
    /**
     * Becomes true once playback is prepared, the load times out or the tag fails. timeoutRunnable
     * and tagListener check it so only the first of these outcomes acts on a load.
     */
    private boolean loaded;
    private boolean autoShow;
    /**
     * Set only after onPrepared reports a first start; pause and resume tracking calls require it.
     */
    private boolean startReported;
    /**
     * True when a player was created before the surface existed. surfaceCreated then sets the data
     * source and prepares the player.
     */
    private boolean displayPending;
    private boolean reportedPlayback = false;
    private ApiVastAdResult adResult;
    /**
     * Every wrapper response that was followed, in visiting order. It is read for wrapper tracking
     * URLs, click URLs and ad-system strings.
     */
    private ArrayList wrapperResults;
    /**
     * While non-null, releasePlayer hands this to AdMediaCache.cacheMediaFile. showCached clears
     * it once it switches to the local copy.
     */
    private MediaFile mediaFile;
    private TrackingReport report;

    public VastVideoView(Context context, int index, int ctextSize,
            int stextSize) {
        super(context);
        adIndex = index;

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Negative sizes select defaults of 16 dp for the countdown and 12 dp for the skip label.
        // Caller values are used as raw pixels, because both are applied with COMPLEX_UNIT_PX.
        // Paddings are converted from dp, e.g. 18 dp is 54 px at a density of 3.
        if (ctextSize < 0) {
            countdownTextSize = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 16, dm);
        } else {
            countdownTextSize = ctextSize;
        }
        if (stextSize < 0) {
            skipTextSize = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 12, dm);
        } else {
            skipTextSize = stextSize;
        }
        paddingHorizontal = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 18, dm);
        paddingVertical = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 9, dm);
        skipPaddingHorizontal = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 24, dm);
        skipPaddingVertical = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 6, dm);
        skipIntervalMillis = 10;
        skipEnabled = false;
        forceSkipInterval = 0;
        setBackgroundColor(0xff000000);

        cacheMediaFile = false;
        prepared = false;
        loaded = false;
        autoShow = true;
        startReported = false;
        // Must run after the sizes and skip interval above are set, because initViews reads
        // countdownTextSize, skipTextSize and skipIntervalMillis.
        initViews(context);
        // The view stays hidden until showIfReady makes it visible.
        setVisibility(GONE);
        // Type 0 stamps initTime, which is the base for most later offsets in the report.
        recordTiming(0);
    }

    /**
     * Returns false until tagListener or handleFailedMedia has set both adResult and mediaUrl. The
     * surface is created once per view and reused by any later call.
     */
    private boolean showIfReady() {
        if (adResult == null || mediaUrl == null)
            return false;

        if (surfaceView == null) {
            surfaceView = new SurfaceView(getContext());
            surfaceView.setZOrderMediaOverlay(true);
            SurfaceHolder h = surfaceView.getHolder();
            h.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            h.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceChanged(SurfaceHolder holder, int format,
                        int width, int height) {
                }

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    // Keeps the holder so setupPlayer and resumePlayback can attach to it
                    // directly. surfaceDestroyed clears it, which makes them defer through
                    // displayPending instead.
                    surfaceHolder = holder;
                    if (mediaPlayer != null) {
                        try {
                            mediaPlayer.setDisplay(holder);
                        } catch (IllegalStateException e) {
                        }

                        // Completes the deferred setup: a player created before the surface
                        // existed gets its data source and is prepared here. A failure goes
                        // through the same retry-or-fail path as other media errors.
                        if (displayPending) {
                            boolean success = setDataSourceAndPrepare(
                                    mediaPlayer, mediaUrl);
                            if (success) {
                                displayPending = false;
                            } else {
                                handleFailedMedia();
                            }
                        }
                    }
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    surfaceHolder = null;
                }
            });
            // handleClick ignores these surface clicks once the endcard is visible.
            surfaceView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClick(false);
                }
            });
            // Index 0 puts the video first in child order, so the countdown, shade and skip views
            // are drawn over it.
            addView(surfaceView, 0);
        }

        // adResult.videoUrl is loaded as the endcard bitmap. The ImageView stays invisible until
        // imageCallback receives a non-null bitmap.
        if (!TextUtils.isEmpty(adResult.videoUrl)) {
            if (endcardView == null) {
                endcardView = new ImageView(getContext());
                endcardView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleClick(true);
                    }
                });
                addView(endcardView);
            }

            endcardView.setVisibility(INVISIBLE);
            ImageTaskManager.loadBitmapAsync(adResult.videoUrl,
                    imageCallback);
        }

        setVisibility(VISIBLE);
        Context c = getContext();
        // The countdown starts at the full duration, with negative values clamped to 0. For
        // example, 95 seconds passes 1 and 35 to R.string.ad_countdown.
        int second = durationSeconds;
        if (second < 0)
            second = 0;
        countdownView.setText(c.getString(R.string.ad_countdown,
                second / 60, second % 60));
        setupPlayer();
        return true;
    }

    private void recordTiming(int type) {
        recordTimingDetail(type, null);
    }

    /**
     * Stamps one event into the lazily created report, and does nothing until AdManager is
     * initialized. Codes: 0 init, 1 request sent, 2 response, 3 preparation start, 4 error, 5
     * timeout, 6 prepared, 7 skip, 8 complete, 9 close, 10 resume, 11 pause.
     */
    private void recordTimingDetail(int type, Object result) {
        if (!AdManager.isInitialized())
            return;

        if (report == null)
            report = new TrackingReport();

        long now = System.currentTimeMillis();
        switch (type) {
        case 0:
            report.initTime = now;
            break;
        case 1:
            report.webUrl = adUrl;
            report.webStart = (int) (now - report.initTime);
            break;
        case 2:
            report.webEnd = (int) (now - report.initTime);
            if (result == null || !(result instanceof ApiVastAdResult)) {
                report.webResult = -1;
            } else {
                ApiVastAdResult vr = (ApiVastAdResult) result;
                Creative[] creatives = vr.creatives;
                if (creatives == null || creatives.length <= 0) {
                    report.webResult = 0;
                } else {
                    report.webResult = creatives.length;
                }
            }
            break;
        case 3:
            report.playUrl = mediaUrl;
            report.playStart = now;
            break;
        case 4:
            report.errorTime = (int) (now - report.initTime);
            break;
        case 5:
            report.timeoutTime = (int) (now - report.initTime);
            break;
        case 6:
            // playStart is reset on every call to setDataSourceAndPrepare, so events after a
            // resume are measured from the latest preparation.
            report.preparedTime = (int) (now - report.playStart);
            break;
        case 7:
            report.skipTime = (int) (now - report.playStart);
            report.playedTime = getPlayedTime();
            break;
        case 8:
            report.completeTime = (int) (now - report.playStart);
            report.playedTime = getPlayedTime();
            break;
        case 9:
            report.closeTime = (int) (now - report.playStart);
            report.playedTime = getPlayedTime();
            break;
        case 10:
            report.resumeTime = (int) (now - report.initTime);
            break;
        case 11:
            report.pauseTime = (int) (now - report.initTime);
            break;
        }
    }

    /**
     * Sends the report through trackError at most once per view, because reportedPlayback is never
     * cleared. A report lacking web timings is skipped without setting the flag, so a later
     * release can still send it.
     */
    private void reportPlayback(String adId) {
        if (!AdManager.isInitialized())
            return;

        if (report == null || reportedPlayback)
            return;

        if (TextUtils.isEmpty(report.toString()))
            return;

        reportedPlayback = true;
        TrackingUtils.trackError(getContext(), vastVendor, adId,
                report.toString(), adPosition);
    }

    private int getDurationTimeMillis() {
        return durationSeconds * 1000;
    }

    /**
     * Returns whole seconds, dividing the base and the position separately, e.g. base 0 and
     * position 7999 ms give 7. While not prepared, for example after pausePlayback, only the base
     * is returned. An exception from getCurrentPosition also leaves just the base.
     */
    private int getPlayedTime() {
        int base = playedBaseMillis / 1000;
        if (mediaPlayer == null || !prepared)
            return base;

        try {
            base += mediaPlayer.getCurrentPosition() / 1000;
        } catch (Exception e) {
        }
        return base;
    }

    /**
     * Returns the same value as getPlayedTime, but in milliseconds and without rounding.
     */
    private int getPlayedTimeMillis() {
        int base = playedBaseMillis;
        if (mediaPlayer == null || !prepared)
            return base;

        try {
            base += mediaPlayer.getCurrentPosition();
        } catch (Exception e) {
        }
        return base;
    }

    /**
     * Reads only the first creative's sequence text, e.g. "00:00:30" gives 30. A missing ad,
     * creative array, first creative or sequence gives 0.
     */
    private int getTotalDuration() {
        int total = 0;
        if (adResult != null && adResult.creatives != null
                && adResult.creatives[0] != null
                && adResult.creatives[0].sequence != null) {
            total = parseDurationSeconds(adResult.creatives[0].sequence);
        }
        return total;
    }

    // Remembers a wrapper result; false if it has no tag URL or that URL was already followed.
    private boolean addWrapperIfNew(ApiVastAdResult value) {
        ApiVastAdResult r = (ApiVastAdResult) value;
        if (r == null || r.wrapper == null
                || TextUtils.isEmpty(r.wrapper.wrapperTagUrl))
            return false;

        if (wrapperResults == null) {
            wrapperResults = new ArrayList();
            wrapperResults.add(r);
            return true;
        }

        // Compares only against entries that have a wrapper. A repeated tag URL returns false, so
        // tagListener stops following and treats that response as the final one.
        for (Object o : wrapperResults) {
            ApiVastAdResult other = (ApiVastAdResult) o;
            if (other == null || other.wrapper == null)
                continue;

            if (r.wrapper.wrapperTagUrl.equals(other.wrapper.wrapperTagUrl)) {
                return false;
            }
        }

        wrapperResults.add(r);
        return true;
    }

    /**
     * True only on the tick where the value moves from below the threshold to at or above it. For
     * example, last 6 and now 7 with threshold 7 fires once; the next tick, from 7 to 8, does not.
     */
    private static boolean crossesThreshold(int lastSeconds, int seconds,
            int threshold) {
        return (lastSeconds < threshold && seconds >= threshold);
    }

    /**
     * A skip request does nothing until the skip button is enabled. The skip path sends
     * trackSkipped, adTitle and the skip event URLs and records type 7; the close path sends
     * trackClosed and records type 9.
     */
    private void finishAd(boolean skipping) {
        if (skipping && !skipEnabled)
            return;

        if (adResult != null) {
            if (skipping) {
                TrackingUtils.trackSkipped(getContext(), vastVendor,
                        adResult.adId, getPlayedTime(), adPosition);
                TrackingUtils.reportOther(adResult.adTitle);
                TrackingUtils.reportOthers(collectTrackingUrls(7));
                recordTiming(7);
            } else {
                TrackingUtils.trackClosed(getContext(), vastVendor,
                        adResult.adId, getPlayedTime(), adPosition);
                recordTiming(9);
            }
        }
        // The last-show time is saved only when skipping was already enabled at this moment.
        if (skipEnabled)
            AdManager.saveLastShowTime(getContext(), null, 3);
        if (adListener != null)
            adListener.onAdStateChanged(adIndex, true);
        // releasePlayer clears adResult, so a repeated call reports no tracking but still notifies
        // the listener.
        releasePlayer();
    }

    private void handleFailedMedia() {
        if (adResult != null && mediaUrl != null
                && !mediaUrl.startsWith("http")) {
            // Cancels the pending callbacks so the failed player's timeout and progress ticks
            // cannot fire during the retry.
            removeCallbacks(quartileRunnable);
            removeCallbacks(progressRunnable);
            removeCallbacks(timeoutRunnable);
            if (mediaPlayer != null) {
                mediaPlayer.setOnErrorListener(null);
                mediaPlayer.setOnCompletionListener(null);
                mediaPlayer.setOnPreparedListener(null);
                try {
                    mediaPlayer.stop();
                } catch (IllegalStateException e) {
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }

            // The local copy failed: drop it and retry with the remote URL.
            MediaFile mf = AdMediaCache.selectMediaFile(
                    adResult.creatives[0]);
            // Retries only when selectMediaFile returns a file for which isCached is false. It
            // deletes the local file so a later load cannot pick the bad copy, then switches to
            // the remote URL. For example, a failing local path is replaced by the file's http
            // URL. If that URL is null or equal to mediaUrl, the code falls through to the failure
            // reporting below.
            if (mf != null && !AdMediaCache.isCached(mf)) {
                String lu = AdMediaCache.getLocalPath(mf);
                if (lu != null) {
                    File of = new File(lu);
                    if (of.exists())
                        of.delete();
                }
                String newUrl = AdMediaCache.getUrl(mf);
                mediaFile = mf;
                if (newUrl != null && !newUrl.equals(mediaUrl)) {
                    mediaUrl = newUrl;
                    durationSeconds = getTotalDuration();
                    playedBaseMillis = 0;
                    seekPosition = 0;
                    showIfReady();
                    return;
                }
            }
        }

        // Reached for remote URLs, for failed retries, or when there is no ad. It sends
        // trackClosed, the impression URLs and every wrapper's ad-system string.
        if (adResult != null) {
            TrackingUtils.trackClosed(getContext(), vastVendor, adResult.adId,
                    getPlayedTime(), adPosition);

            TrackingUtils.reportOthers(adResult.impressionUrls);
            if (wrapperResults != null) {
                for (Object o : wrapperResults) {
                    ApiVastAdResult r = (ApiVastAdResult) o;
                    if (r == null || r.wrapper == null)
                        continue;

                    TrackingUtils.reportOther(
                            r.wrapper.wrapperAdSystem);
                }
            }
        }

        if (adListener != null) {
            adListener.onAdFailed(adIndex, 0);
        }
        recordTiming(4);
        releasePlayer();
    }

    /**
     * Returns 0 for null or non-numeric text, e.g. "07" gives 7 but "15.000" gives 0.
     */
    private static int parseIntSafe(String value) {
        if (value == null)
            return 0;

        int number = 0;
        try {
            number = Integer.parseInt(value);
        } catch (NumberFormatException e) {
        }
        return number;
    }

    /**
     * Parses the first creative's creativeId as a time, e.g. "00:00:05" gives 5; otherwise it
     * falls back to payload.width. It dereferences creatives[0], so tagListener calls it only
     * after checking the array is non-empty.
     */
    private static int computeSkipInterval(ApiVastAdResult payload) {
        int interval = 0;
        if (payload.creatives[0].creativeId != null) {
            interval = parseDurationSeconds(
                    payload.creatives[0].creativeId);
            if (interval > 0)
                return interval;
        }
        return payload.width;
    }

    // Parses colon separated time strings such as "hh:mm:ss" into seconds.
    private static int parseDurationSeconds(String value) {
        int second = 0;
        String[] parts = value.split(":");
        // Walks the parts from the rightmost one, using at most four of them. For example,
        // "1:02:03" gives 3 + 2*60 + 1*3600 = 3723. Parts beyond the fourth from the right are
        // ignored, and non-numeric parts count as 0.
        for (int i = parts.length - 1, j = 0;
                i >= 0 && j < TIME_UNITS.length; i--, j++) {
            int n = parseIntSafe(parts[i]);
            second += n * TIME_UNITS[j];
        }
        return second;
    }

    /**
     * Scans only the first creative. Codes 0 to 7 select the events start, firstQuartile,
     * midpoint, thirdQuartile, complete, pause, resume and skip. Every matching URL is appended,
     * including duplicates and nulls.
     */
    private static void addTrackingUrls(Creative[] creatives,
            ArrayList output, int type) {
        if (creatives == null || creatives.length <= 0)
            return;

        Creative creative = creatives[0];
        if (creative == null || creative.trackingEvents == null)
            return;

        TrackingEvent[] events = creative.trackingEvents;
        int count = events.length;
        for (int i = 0; i < count; i++) {
            TrackingEvent te = events[i];
            if (te == null)
                continue;

            switch (type) {
            case 0:
                if ("start".equals(te.eventName)) {
                    output.add(te.eventUrl);
                }
                break;
            case 1:
                if ("firstQuartile".equals(te.eventName)) {
                    output.add(te.eventUrl);
                }
                break;
            case 2:
                if ("midpoint".equals(te.eventName)) {
                    output.add(te.eventUrl);
                }
                break;
            case 3:
                if ("thirdQuartile".equals(te.eventName)) {
                    output.add(te.eventUrl);
                }
                break;
            case 4:
                if ("complete".equals(te.eventName)) {
                    output.add(te.eventUrl);
                }
                break;
            case 5:
                if ("pause".equals(te.eventName)) {
                    output.add(te.eventUrl);
                }
                break;
            case 6:
                if ("resume".equals(te.eventName)) {
                    output.add(te.eventUrl);
                }
                break;
            case 7:
                if ("skip".equals(te.eventName)) {
                    output.add(te.eventUrl);
                }
                break;
            }
        }
    }

    /**
     * Wrapper URLs come first, in the order the wrappers were followed, then the inline ad's URLs.
     * Returns null when nothing matched.
     */
    private String[] collectTrackingUrls(int type) {
        ArrayList list = new ArrayList();
        if (wrapperResults != null) {
            for (Object o : wrapperResults) {
                ApiVastAdResult r = (ApiVastAdResult) o;
                if (r == null || r.wrapper == null
                        || r.wrapper.wrapperCreatives == null)
                    continue;

                addTrackingUrls(r.wrapper.wrapperCreatives, list, type);
            }
        }

        if (adResult != null) {
            addTrackingUrls(adResult.creatives, list, type);
        }

        if (!list.isEmpty()) {
            return (String[]) list.toArray(new String[list.size()]);
        }
        return null;
    }

    /**
     * The shade is added before the skip label and icon, so they draw over it. Every view except
     * the countdown starts invisible until skipping becomes relevant.
     */
    private void initViews(Context context) {
        removeAllViews();
        countdownView = new TextView(context);
        countdownView.setGravity(Gravity.CENTER);
        countdownView.setTextColor(0xffffffff);
        countdownView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                countdownTextSize);
        countdownView.setShadowLayer(2f, 0f, 0f, 0x7f000000);
        countdownView.setText(context.getString(
                R.string.ad_countdown, 0, 0));
        addView(countdownView);

        shadeView = new View(context);
        shadeView.setBackgroundResource(R.drawable.ad_skip_background);
        shadeView.setVisibility(INVISIBLE);
        addView(shadeView);
        skipView = new TextView(context);
        skipView.setGravity(Gravity.CENTER);
        skipView.setTextColor(0xffffffff);
        skipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, skipTextSize);
        skipView.setShadowLayer(2f, 0f, 0f, 0x7f000000);
        skipView.setText(context.getString(
                R.string.ad_skip_countdown, skipIntervalMillis));
        // finishAd(true) is a no-op until skipEnabled is set, so taps on the countdown label do
        // nothing.
        skipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAd(true);
            }
        });
        skipView.setVisibility(INVISIBLE);
        addView(skipView);
        skipIconView = new ImageView(context);
        skipIconView.setImageResource(R.drawable.ad_skip_icon);
        skipIconView.setVisibility(INVISIBLE);
        addView(skipIconView);
    }

    private void setUserAgent(HttpRequest request) {
        // The header value is the platform's http.agent system property.
        String userAgent = System.getProperty("http.agent");
        request.addHeader("User-Agent", userAgent);
    }

    /**
     * Replaces any existing player by releasing it without stop(). prepared stays false until
     * onPrepared runs for the new player.
     */
    private void setupPlayer() {
        if (adResult == null || mediaUrl == null)
            return;

        if (mediaPlayer != null) {
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(
                new OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp,
                            int width, int height) {
                        videoWidth = width;
                        videoHeight = height;
                        requestLayout();
                    }
                });

        // With a live surface, the player attaches and prepares at once, and a failure goes
        // straight to handleFailedMedia. Without one, surfaceCreated finishes this work later.
        if (surfaceHolder != null) {
            displayPending = false;
            try {
                mediaPlayer.setDisplay(surfaceHolder);
            } catch (IllegalStateException e) {
            }

            boolean success = setDataSourceAndPrepare(mediaPlayer,
                    mediaUrl);
            if (!success) {
                handleFailedMedia();
                return;
            }
        } else {
            // Data source is set once the surface is created.
            displayPending = true;
        }
        // The selected media file's declared size lets onMeasure fit the surface before
        // onVideoSizeChanged reports the real size.
        MediaFile m = AdMediaCache.selectMediaFile(adResult.creatives[0]);
        videoWidth = m.mediaWidth;
        videoHeight = m.mediaHeight;
        requestLayout();
    }

    /**
     * The ad id is captured before adResult is cleared so the playback report still names the ad.
     * Once adResult is null, handleClick, finishAd tracking and resumePlayback all do nothing.
     */
    private void releasePlayer() {
        if (mediaFile != null) {
            AdMediaCache.cacheMediaFile(mediaFile);
        }

        String adId = null;
        if (adResult != null)
            adId = adResult.adId;

        adResult = null;

        removeCallbacks(quartileRunnable);
        removeCallbacks(progressRunnable);
        removeCallbacks(timeoutRunnable);
        if (mediaPlayer != null) {
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnPreparedListener(null);
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }

        reportPlayback(adId);
    }

    /**
     * The 5-second timeout is posted before preparing. After a first successful prepare, loaded
     * stays true, so this timeout does nothing for players rebuilt by resumePlayback.
     */
    private boolean setDataSourceAndPrepare(MediaPlayer mp, String url) {
        if (mp == null || url == null)
            return false;

        postDelayed(timeoutRunnable, 5000);
        recordTiming(3);
        boolean success = false;
        try {
            // prepareAsync returns at once, and onPrepared runs later; any exception from these
            // calls makes the method return false.
            mp.setDataSource(url);
            mp.prepareAsync();
            success = true;
        } catch (IOException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalStateException e) {
        }
        return success;
    }

    /**
     * Applies only when autoShow is off. It prefers a local copy if AdMediaCache now has one, and
     * clears mediaFile so releasePlayer does not cache it again.
     */
    public boolean showCached() {
        if (autoShow)
            return false;

        if (mediaFile != null) {
            String lu = AdMediaCache.getLocalPath(mediaFile);
            if (lu != null) {
                mediaUrl = lu;
                mediaFile = null;
            }
        }
        return showIfReady();
    }

    public boolean handleClick(boolean endcard) {
        if (adResult == null)
            return false;

        // When the endcard is visible, only endcard clicks act; surface clicks return false.
        if (endcardView != null && endcardView.getVisibility() == VISIBLE
                && !endcard)
            return false;

        final Creative creative = adResult.creatives[0];
        // A creative without creativeDuration returns true without tracking or closing.
        if (creative == null || creative.creativeDuration == null)
            return true;

        // The creativeDuration text is the click target. An http value opens a viewer, and
        // anything else goes to onAdClicked.
        String url = creative.creativeDuration.trim();
        if (url.startsWith("http")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // FLAG_ACTIVITY_NEW_TASK lets the launch work from a non-Activity context; a failed
            // launch is ignored.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                getContext().startActivity(intent);
            } catch (Exception e) {
            }
        } else {
            if (adListener != null)
                adListener.onAdClicked(creative.creativeDuration);
        }

        TrackingUtils.trackClick(getContext(), vastVendor,
                adResult.adId, getPlayedTime(), adPosition);
        TrackingUtils.reportOthers(creative.clickUrls);
        if (wrapperResults != null) {
            for (Object o : wrapperResults) {
                ApiVastAdResult r = (ApiVastAdResult) o;
                if (r == null || r.wrapper == null
                        || r.wrapper.wrapperCreatives == null)
                    continue;

                for (Creative c : r.wrapper.wrapperCreatives) {
                    TrackingUtils.reportOthers(c.clickUrls);
                }
            }
        }

        // The listener is told to close, but the player is not released here.
        if (adListener != null) {
            adListener.onAdClosed(adIndex);
        }
        return true;
    }

    /**
     * Takes the close path of finishAd, so it works even before the skip button is enabled.
     */
    public void skip() {
        finishAd(false);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mediaPlayer != mp)
            return;

        // Posting runs completeRunnable on the view's message queue rather than inside the player
        // callback.
        post(completeRunnable);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mediaPlayer != mp)
            return false;

        // Any completion the failed player raises later is ignored, because mediaPlayer no longer
        // refers to it after handleFailedMedia.
        handleFailedMedia();
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (surfaceView != null) {
            int width = r - l;
            int height = b - t;
            int sw = surfaceView.getMeasuredWidth();
            int sh = surfaceView.getMeasuredHeight();
            // Centers the surface. For example, a 1080x607 surface in a 1080x1920 view gets its
            // top at (1920-607)/2 = 656.
            surfaceView.layout((width - sw) / 2, (height - sh) / 2,
                    (width + sw) / 2, (height + sh) / 2);
        }

        if (endcardView != null && endcardView.getVisibility() == VISIBLE) {
            endcardView.layout(endcardX, endcardY, endcardX + endcardWidth,
                    endcardY + endcardHeight);
        }

        // The countdown sits at the bottom-left, vertically centered on the band the skip box
        // occupies above the bottom padding.
        if (countdownView != null && skipView != null) {
            int sx = paddingHorizontal;
            int sy = b - t - paddingVertical;
            int w = countdownView.getMeasuredWidth();
            int h = countdownView.getMeasuredHeight();
            countdownView.layout(sx, sy - (skipHeight + h) / 2, sx + w,
                    sy - (skipHeight - h) / 2);

            // Until the shade is visible, the skip label, icon and shade keep their previous
            // layout.
            if (shadeView.getVisibility() != VISIBLE)
                return;

            sx = r - l - paddingVertical;
            w = skipView.getMeasuredWidth();
            h = skipView.getMeasuredHeight();
            // Text and icon are centered together in the box. With right edge 1053, skipWidth 200,
            // text 120 and countdownTextSize 48, sx = 1053 - 368/2 = 869. The text then spans 869
            // to 989 and the square icon 989 to 1037, centered on 953 like the box from 853 to
            // 1053.
            if (skipEnabled) {
                sx = sx - (skipWidth + w + countdownTextSize) / 2;
                sy = sy - (skipHeight + h) / 2;
                skipView.layout(sx, sy, sx + w, sy + h);
                sx += w;
                h = countdownTextSize;
                sy = b - t - paddingVertical
                        - (skipHeight + countdownTextSize) / 2;
                skipIconView.layout(sx, sy, sx + h, sy + h);
            } else {
                sx = sx - (skipWidth + w) / 2;
                sy = sy - (skipHeight + h) / 2;
                skipView.layout(sx, sy, sx + w, sy + h);
            }
            // The shade is a skipWidth by skipHeight box inset from the bottom-right by
            // paddingVertical on both sides.
            shadeView.layout(r - l - paddingVertical - skipWidth, b - t
                    - paddingVertical - skipHeight, r - l - paddingVertical, b - t
                    - paddingVertical);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (surfaceView != null) {
            int w = videoWidth, h = videoHeight;
            // With no known video size, the view's own size is used, so the surface fills the
            // view.
            if (w == 0 || h == 0) {
                w = width;
                h = height;
            }

            if (width > 0 && height > 0) {
                // Fit the video into the view keeping its aspect ratio.
                int surfaceWidth = width, surfaceHeight = height;
                // Aspect fit. For a 1080x1920 view and 1280x720 video, 1080*720 is not greater
                // than 1920*1280, so the height becomes 1080*720/1280 = 607.
                if (width * h > height * w) {
                    surfaceWidth = height * w / h;
                } else {
                    surfaceHeight = width * h / w;
                }

                surfaceView.measure(
                        MeasureSpec.makeMeasureSpec(surfaceWidth,
                                MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(surfaceHeight,
                                MeasureSpec.EXACTLY));
            }
        }

        // duration, skipOffset and progressOffset are each multiplied by the view width to give
        // the endcard's x, y and width, so the endcard scales with the view.
        if (adResult != null && endcardView != null
                && endcardView.getVisibility() == VISIBLE) {
            float rate = (float) width;
            endcardX = (int) (adResult.duration * rate);
            endcardY = (int) (adResult.skipOffset * rate);
            endcardWidth = (int) (rate * adResult.progressOffset);
            // The height keeps the bitmap's aspect ratio. imageWidth is set before the endcard
            // becomes visible, so it is non-zero here.
            endcardHeight = endcardWidth * imageHeight / imageWidth;
        }

        if (countdownView != null && skipView != null) {
            int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            countdownView.measure(spec, spec);
            skipView.measure(spec, spec);

            // On the first pass the box is sized to fit both labels plus padding. Later passes
            // only widen it when a longer skip label, such as the final skip text, needs more
            // room.
            if (skipHeight > 0 && skipWidth > 0) {
                if (skipWidth < skipView.getMeasuredWidth()
                        + skipPaddingHorizontal * 2) {
                    skipWidth = skipView.getMeasuredWidth()
                            + skipPaddingHorizontal * 2;
                }
            } else {
                skipHeight = Math.max(countdownView.getMeasuredHeight(),
                        skipView.getMeasuredHeight() + skipPaddingVertical * 2);
                skipWidth = skipView.getMeasuredWidth()
                        + skipPaddingHorizontal * 2;
            }
        }

        // The view always takes the full size from the specs, whatever their mode.
        setMeasuredDimension(width, height);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mediaPlayer != mp)
            return;

        // Cancelling the timeout and setting loaded keeps timeoutRunnable from failing an ad that
        // is already playing.
        removeCallbacks(timeoutRunnable);
        recordTiming(6);
        loaded = true;
        // startTime resets on every prepare. progressRunnable adds seekPosition/1000, so the skip
        // countdown continues across a pause and resume.
        startTime = (int) (System.currentTimeMillis() / 1000);
        prepared = true;
        // If no duration was parsed from the ad, the player's duration is used, truncated to whole
        // seconds.
        if (durationSeconds <= 0)
            durationSeconds = mediaPlayer.getDuration() / 1000;
        mediaPlayer.start();

        // A resumed player seeks to the saved position and skips the first-start reporting.
        if (seekPosition > 0) {
            mediaPlayer.seekTo(seekPosition);
        } else {
            // On a first start it sends trackShow, the errorUrls list, every wrapper's vastTagUrls
            // and the start event URLs, then calls onAdShown.
            startReported = true;
            TrackingUtils.trackShow(getContext(), vastVendor,
                    adResult.adId, adPosition);
            TrackingUtils.reportOthers(adResult.errorUrls);
            if (wrapperResults != null) {
                for (Object o : wrapperResults) {
                    ApiVastAdResult r = (ApiVastAdResult) o;
                    if (r == null || r.wrapper == null)
                        continue;

                    TrackingUtils.reportOthers(r.wrapper.vastTagUrls);
                }
            }
            TrackingUtils.reportOthers(collectTrackingUrls(0));
            if (adListener != null)
                adListener.onAdShown(adIndex);
        }
        // Both runnables reschedule themselves every second; only removeCallbacks stops them.
        post(progressRunnable);
        post(quartileRunnable);
    }

    private ImageTaskManager.LoadListener imageCallback =
        new ImageTaskManager.LoadListener() {
            @Override
            public void onLoaded(String url, Bitmap bm) {
                // The bitmap size is stored before the endcard becomes visible, because onMeasure
                // divides by imageWidth once it is visible.
                if (bm != null) {
                    imageWidth = bm.getWidth();
                    imageHeight = bm.getHeight();
                    endcardView.setImageBitmap(bm);
                    endcardView.setVisibility(VISIBLE);
                }
            }
        };

    /**
     * Running this acts like a click on the endcard, with the same tracking and close.
     */
    private Runnable closeRunnable = new Runnable() {
        @Override
        public void run() {
            handleClick(true);
        }
    };

    // Updates the countdown and the skip button once a second.
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && prepared && countdownView != null
                    && skipView != null) {
                Context c = getContext();
                // Remaining seconds, e.g. duration 30 and 12.4 s played: total is 12, so 18 is
                // shown as 0 minutes 18 seconds.
                int total = (playedBaseMillis + mediaPlayer
                        .getCurrentPosition()) / 1000;
                int ms = durationSeconds - total;
                if (ms < 0)
                    ms = 0;

                countdownView.setText(c.getString(R.string.ad_countdown,
                        ms / 60, ms % 60));
                if (!skipEnabled) {
                    // Elapsed seconds since the last prepare plus the resumed position, e.g.
                    // resumed at 7400 ms and 3 s later gives 3 + 7 = 10.
                    int seconds = (int) (System.currentTimeMillis() / 1000)
                            - startTime + seekPosition / 1000;
                    // The forced skip needs strictly more than the interval plus one, so an
                    // interval of 8 enables skipping at 10 seconds.
                    if (forceSkipInterval > 0
                            && seconds > forceSkipInterval + 1) {
                        skipEnabled = true;
                        skipView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                countdownTextSize);
                        if (TextUtils.isEmpty(skipString)) {
                            skipView.setText(
                                    R.string.ad_skip);
                        } else {
                            skipView.setText(skipString);
                        }
                        skipView.setVisibility(VISIBLE);
                        shadeView.setVisibility(VISIBLE);
                        skipIconView.setVisibility(VISIBLE);
                    } else if (skipIntervalMillis > 0
                            && (skipIntervalMillis < durationSeconds
                            || seconds > skipIntervalMillis + 1)) {
                        // With an interval of 5 and a duration of 30, elapsed 2 shows a countdown
                        // of 3, and elapsed 5 or more enables skipping. When the interval is not
                        // shorter than the duration, the box appears only after elapsed exceeds
                        // the interval plus one.
                        int left = skipIntervalMillis - seconds;
                        skipView.setVisibility(VISIBLE);
                        shadeView.setVisibility(VISIBLE);
                        if (left <= 0) {
                            skipEnabled = true;
                            skipView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    countdownTextSize);
                            if (TextUtils.isEmpty(skipString)) {
                                skipView.setText(
                                        R.string.ad_skip);
                            } else {
                                skipView.setText(skipString);
                            }
                            skipIconView.setVisibility(VISIBLE);
                        } else {
                            skipView.setText(c.getString(
                                    R.string.ad_skip_countdown, left));
                        }
                    }
                }
            }
            // The runnable reposts itself even when nothing was updated. release, pause and
            // failure stop it through removeCallbacks.
            postDelayed(this, 1000);
        }
    };

    private Runnable completeRunnable = new Runnable() {
        @Override
        public void run() {
            if (adResult != null) {
                TrackingUtils.trackCompleted(getContext(), vastVendor,
                        adResult.adId, getPlayedTime(), adPosition);
                TrackingUtils.reportOthers(collectTrackingUrls(4));
            }
            // Unlike finishAd, completion saves the last-show time without checking skipEnabled.
            AdManager.saveLastShowTime(getContext(), null,
                    3);
            if (adListener != null)
                adListener.onAdStateChanged(adIndex, true);
            recordTiming(8);
            releasePlayer();
        }
    };

    /**
     * Starts at -1, so a threshold of 0, which occurs when durationSeconds is under 4, fires on
     * the first prepared tick.
     */
    private int lastReportedSecond = -1;

    private Runnable quartileRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling once there is no player or the duration is unknown. While the
            // player is unprepared, it keeps polling without reporting.
            if (mediaPlayer != null && durationSeconds > 0) {
                if (prepared) {
                    int seconds = (playedBaseMillis + mediaPlayer
                            .getCurrentPosition()) / 1000;
                    // Thresholds use integer division, e.g. 30 seconds gives 7, 15 and 22. Each
                    // threshold is checked on its own, so a jump past two of them reports both.
                    if (crossesThreshold(lastReportedSecond, seconds,
                            durationSeconds / 4)) {
                        TrackingUtils.reportOthers(
                                collectTrackingUrls(1));
                    }
                    if (crossesThreshold(lastReportedSecond, seconds,
                            durationSeconds / 2)) {
                        TrackingUtils.reportOthers(
                                collectTrackingUrls(2));
                    }
                    if (crossesThreshold(lastReportedSecond, seconds,
                            durationSeconds * 3 / 4)) {
                        TrackingUtils.reportOthers(
                                collectTrackingUrls(3));
                    }

                    lastReportedSecond = seconds;
                }

                postDelayed(this, 1000);
            }
        }
    };

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (loaded)
                return;

            // Setting loaded means a tag response that arrives later only caches its media file.
            loaded = true;
            if (adResult != null) {
                // The failure sends adSystem, every wrapper's ad-system string and the description
                // through reportOther.
                TrackingUtils.reportOther(adResult.adSystem);
                if (wrapperResults != null) {
                    for (Object o : wrapperResults) {
                        ApiVastAdResult r = (ApiVastAdResult) o;
                        if (r == null || r.wrapper == null)
                            continue;

                        TrackingUtils.reportOther(r.wrapper.wrapperAdSystem);
                    }
                }
                TrackingUtils.reportOther(adResult.description);
            }

            if (adListener != null)
                adListener.onAdFailed(adIndex, 0);
            recordTiming(5);
            releasePlayer();
        }
    };

    private ResponseCallback tagListener = new ResponseCallback() {
        @Override
        public void onResponse(WebResponse result) {
            ApiVastAdResult payload = null;
            if (result != null && result.result instanceof ApiVastAdResult) {
                payload = (ApiVastAdResult) result.result;
                // Follow the wrapper to the next VAST tag.
                if (addWrapperIfNew(payload)) {
                    // Fetches the wrapper's tag with a 5-second timeout, and the same listener
                    // handles the reply, so the chain continues until a response has no new
                    // wrapper URL. The load timeout stays pending across these hops.
                    HttpRequest request =
                            HttpRequest.get(payload.wrapper.wrapperTagUrl);
                    request.setTimeout(5);
                    setUserAgent(request);
                    WebTasks.fetchWithCallbackFlags(request,
                            ApiVastAdResult.class, tagListener,
                            0, null);
                    return;
                }
            }
            // This is the final response: the load timeout is cancelled and the response time
            // recorded.
            removeCallbacks(timeoutRunnable);
            recordTimingDetail(2, result);

            if (payload == null || payload.creatives == null
                    || payload.creatives.length <= 0) {
                if (payload != null) {
                    TrackingUtils.reportOther(payload.adSystem);

                    if (wrapperResults != null) {
                        for (Object o : wrapperResults) {
                            ApiVastAdResult r = (ApiVastAdResult) o;
                            if (r == null || r.wrapper == null)
                                continue;

                            TrackingUtils.reportOther(r.wrapper.wrapperAdSystem);
                        }
                    }

                    TrackingUtils.reportOther(payload.description);
                }
            } else {
                final Creative creative = payload.creatives[0];
                final MediaFile mediaFile =
                        AdMediaCache.selectMediaFile(creative);

                // The load already timed out or failed. The ad is reported the same way a failure
                // is, and only its media file is cached for later use.
                if (loaded) {
                    TrackingUtils.reportOther(payload.adSystem);
                    if (wrapperResults != null) {
                        for (Object o : wrapperResults) {
                            ApiVastAdResult r = (ApiVastAdResult) o;
                            if (r == null || r.wrapper == null)
                                continue;

                            TrackingUtils.reportOther(
                                    r.wrapper.wrapperAdSystem);
                        }
                    }

                    TrackingUtils.reportOther(payload.description);

                    AdMediaCache.cacheMediaFile(mediaFile);
                    return;
                }

                // Goes on only when isCached returns false for the selected file.
                if (mediaFile != null && !AdMediaCache.isCached(mediaFile)) {
                    String mu = AdMediaCache.getLocalPath(mediaFile);
                    // Without a local copy, the remote URL is used unless cacheMediaFile is set.
                    // The file is remembered so releasePlayer caches it.
                    if (mu == null) {
                        if (!cacheMediaFile) {
                            mu = AdMediaCache.getUrl(mediaFile);
                        }
                        VastVideoView.this.mediaFile = mediaFile;
                    }

                    // mu stays null when cacheMediaFile is set and no local copy exists. The ad
                    // then fails below, and releasePlayer still caches the remembered file.
                    if (mu != null) {
                        if (adListener != null)
                            adListener.onAdReceived(adIndex);

                        adResult = payload;
                        mediaUrl = mu;
                        durationSeconds = getTotalDuration();
                        playedBaseMillis = 0;
                        seekPosition = 0;

                        // A positive interval from the ad overrides the configured skip interval;
                        // otherwise the previous value stays.
                        int skipInterval = computeSkipInterval(payload);
                        if (skipInterval > 0) {
                            setSkipInterval(skipInterval);
                        }
                        // The local variable shadows the field; setForceSkipInterval is what
                        // stores it.
                        int forceSkipInterval = payload.height;
                        if (forceSkipInterval > 0)
                            setForceSkipInterval(forceSkipInterval);

                        // With autoShow off, the ad waits for showCached.
                        if (autoShow)
                            showIfReady();
                        return;
                    }
                }
            }

            // Marking loaded makes a still-pending timeout do nothing.
            loaded = true;
            if (adListener != null)
                adListener.onAdFailed(adIndex, 0);
            releasePlayer();
        }
    };

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void setAdPosition(String adPosition) {
        this.adPosition = adPosition;
    }

    public void setAdUrl(String value) {
        adUrl = value;
    }

    /**
     * Must be set before startLoading, because it decides whether a load timeout is armed and
     * whether tagListener shows the ad at once.
     */
    public void setAutoShow(boolean value) {
        autoShow = value;
    }

    public void setCacheMediaFile(boolean value) {
        cacheMediaFile = value;
    }

    public void setForceSkipInterval(int interval) {
        forceSkipInterval = interval;
    }

    /**
     * The value is compared with whole elapsed seconds, despite the field's name.
     */
    public void setSkipInterval(int interval) {
        skipIntervalMillis = interval;
    }

    public void setSkipString(String value) {
        skipString = value;
    }

    public void setVastVendor(String vastVendor) {
        this.vastVendor = vastVendor;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public void startLoading() {
        recordTiming(1);
        HttpRequest request = HttpRequest.post(adUrl);
        request.setTimeout(5);
        String json = TrackingUtils.buildEventJson(getContext(),
                videoId, null, -1, null, adPosition);
        // The event JSON is deflate-compressed and sent as the raw request body.
        byte[] data = DeflateUtils.compress(json);
        request.setBody(data);
        setUserAgent(request);
        WebTasks.fetchWithCallbackFlags(request, ApiVastAdResult.class,
                tagListener, 0, null);
        // loaded is reset right after the request is issued, so timeoutRunnable and tagListener
        // treat this as a new load.
        loaded = false;
        removeCallbacks(timeoutRunnable);
        // Only auto-show loads get a 2-second timeout; preloads with autoShow off have none.
        if (autoShow)
            postDelayed(timeoutRunnable, 2000);
    }

    /**
     * Fully releases the player rather than keeping it paused; resumePlayback builds a new one and
     * seeks to seekPosition.
     */
    public void pausePlayback() {
        removeCallbacks(quartileRunnable);
        removeCallbacks(progressRunnable);
        removeCallbacks(timeoutRunnable);
        // With prepared false, the played-time getters return only the base and the runnables stop
        // reporting.
        prepared = false;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.pause();
                seekPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.setOnErrorListener(null);
                mediaPlayer.setOnCompletionListener(null);
                mediaPlayer.setOnPreparedListener(null);
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (IllegalStateException e) {
            }
        }

        // Pause tracking sends the saved position in whole seconds, and only after a start was
        // reported.
        if (adResult != null && startReported) {
            TrackingUtils.trackPause(getContext(), vastVendor,
                    adResult.adId, seekPosition / 1000, adPosition);
        }
        recordTiming(11);
        TrackingUtils.reportOthers(collectTrackingUrls(5));
    }

    public void resumePlayback() {
        // Resume tracking is sent before the guard below, so it goes out even when there is no ad
        // to resume or a player already exists.
        recordTiming(10);
        TrackingUtils.reportOthers(collectTrackingUrls(6));
        if (adResult != null && startReported) {
            TrackingUtils.trackResume(getContext(), vastVendor,
                    adResult.adId, seekPosition / 1000, adPosition);
        }

        if (adResult == null || mediaPlayer != null)
            return;

        prepared = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(
                new OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp,
                            int width, int height) {
                        videoWidth = width;
                        videoHeight = height;
                        requestLayout();
                    }
                });

        // Same attach-or-defer logic as setupPlayer; onPrepared then seeks to the saved
        // seekPosition.
        if (surfaceHolder != null) {
            displayPending = false;
            try {
                mediaPlayer.setDisplay(surfaceHolder);
            } catch (IllegalStateException e) {
            }

            boolean success = setDataSourceAndPrepare(mediaPlayer,
                    mediaUrl);
            if (!success) {
                handleFailedMedia();
            }
        } else {
            displayPending = true;
        }
    }

    public void showSkipButton() {
        if (skipEnabled) {
            return;
        }
        // Posted so the views change on the UI thread. Unlike the automatic path, this also hides
        // the countdown.
        post(new Runnable() {
            @Override
            public void run() {
                skipEnabled = true;
                skipView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        countdownTextSize);
                if (TextUtils.isEmpty(skipString)) {
                    skipView.setText(
                            R.string.ad_skip);
                } else {
                    skipView.setText(skipString);
                }
                skipView.setVisibility(VISIBLE);
                shadeView.setVisibility(VISIBLE);
                skipIconView.setVisibility(VISIBLE);
                countdownView.setVisibility(INVISIBLE);
            }
        });
    }
}
