/*
 * Accumulates audio listening time in two independent static timers, one per title and one per
 * episode, each driven by start, pause and stop calls. Start records the wall-clock start only
 * when not already timing, so a repeated start doesn't reset the running segment. Pause adds the
 * whole seconds elapsed since that start to the totals. Stop pauses if needed and reports the
 * total through SpmReporter and ShareTrackerHub when both the total and the id are positive. It
 * then zeroes the state so the next session starts fresh; all of this state is shared static data
 * with no locking.
 */
package app.audio;

import android.os.Bundle;

import app.analytics.ShareTrackerHub;
import app.comic.util2.Logger;
import app.comic.util2.SpmReporter;
import app.context.AppContext;

import payinfo.PayInfoLoader;

/**
 * 有声收听时长计时：
 * 持有有声收听时长的累加字段（{@code allPlaySeconds}、{@code episodeAllPlaySeconds} 等）、
 * 计时起点与 timing 标记，并把"暂停、汇总、重置、上报"组成一组完整操作。
 *
 * 计时时间戳（{@code timingStartMillis}、{@code episodeTimingStartMillis}）由本类在
 * start/pause 时自行更新。
 */
public abstract class PlayTimeTracker {
    private static final String TAG = Logger.buildTag("AudioPlayTimeUploadUtil");

    /**
     * Title-level total in seconds, kept across pauses until stopTiming clears it.
     */
    private static long   allPlaySeconds        = 0;
    private static long   timingStartMillis     = 0;
    private static boolean timing               = false;

    /**
     * Seconds not yet sent to PayInfoLoader; reportEpisodePlay sends and clears them, while
     * episodeAllPlaySeconds keeps the full episode total for the stop event.
     */
    private static int  pendingEpisodeSeconds = 0;
    private static int  episodeAllPlaySeconds = 0;
    /**
     * Millis of the first start in this episode session; kept across pauses until
     * resetEpisodeState and sent as start_at.
     */
    private static long episodeStartTime         = 0;
    private static long episodeTimingStartMillis = 0;
    private static boolean episodeTiming          = false;

    private static void resetEpisodeState() {
        episodeAllPlaySeconds    = 0;
        pendingEpisodeSeconds    = 0;
        episodeTimingStartMillis = 0;
        episodeStartTime         = 0;
        episodeTiming            = false;
    }

    /**
     * Integer division truncates to whole seconds, so each pause drops the remainder; e.g. 2,999
     * ms counts as 2 s.
     */
    private static long getTimingElapsedSeconds() {
        return (System.currentTimeMillis() - timingStartMillis) / 1000L;
    }

    private static long getEpisodeElapsedSeconds() {
        return (System.currentTimeMillis() - episodeTimingStartMillis) / 1000L;
    }
    public static boolean isEpisodeTiming(){
       return episodeTiming;
    }
    public static boolean isTiming(){
       return timing;
    }
    /**
     * Adds the elapsed span to both the episode total and the pending counter; when not timing
     * nothing is added, so a second pause doesn't count twice.
     */
    public static void pauseEpisodeTiming() {
        if (episodeTiming) {
            episodeAllPlaySeconds = (int) (episodeAllPlaySeconds + getEpisodeElapsedSeconds());
            pendingEpisodeSeconds = (int) (pendingEpisodeSeconds + getEpisodeElapsedSeconds());
            episodeTiming = false;        }
        Logger.debug(TAG, "pauseEpisodeTiming: sEpisodeAllPlaySeconds = " + episodeAllPlaySeconds);
    }

    public static void pauseTiming() {
        Logger.debug(TAG, "pauseTiming: isTiming = " + timing);
        if (timing) {
            allPlaySeconds += getTimingElapsedSeconds();
            timing = false;
        }
        Logger.debug(TAG, "pauseTiming: sAllPlaySeconds = " + allPlaySeconds);
    }

    private static void resetTiming() {
        allPlaySeconds    = 0;
        timingStartMillis = 0;
    }

    public static void startEpisodeTiming() {
        Logger.debug(TAG, "startEpisodeTiming: sEpisodeAllPlaySeconds = " + episodeAllPlaySeconds);
        if (!episodeTiming) {
            episodeTimingStartMillis = System.currentTimeMillis();
            // Only the first start sets this, so start_at reflects when the session began rather
            // than the latest resume.
            if (episodeStartTime == 0) {
                episodeStartTime = System.currentTimeMillis();
            }
            episodeTiming = true;        }
    }

    public static void startTiming() {
        Logger.debug(TAG, "startTiming: isTiming = " + timing + ", sAllPlaySeconds = " + allPlaySeconds);
        if (!timing) {
            timingStartMillis = System.currentTimeMillis();
            timing = true;
        }
    }

    /**
     * The event goes out only when at least one second was counted and episodeId is positive; the
     * state is cleared either way, so a second stop reports nothing.
     */
    public static void stopEpisodeTiming(int cartoonId, int episodeId, int playPosition) {
        if (episodeTiming) {
            pauseEpisodeTiming();
        }

        if (episodeAllPlaySeconds > 0 && episodeId > 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("track_id", episodeId);
            bundle.putInt("duration", episodeAllPlaySeconds);
            bundle.putInt("played_secs", playPosition);
            bundle.putLong("start_at", episodeStartTime);
            bundle.putInt("play_type", 0);
            SpmReporter.reportEvent("player_audio.sound_fiction_play_track.0", bundle);

            ShareTrackerHub.trackSoundFictionPlayTrack(
                    AppContext.getApplication(), episodeId,
                    episodeAllPlaySeconds, playPosition, episodeStartTime, 0);
             // Must run before resetEpisodeState, which would zero pendingEpisodeSeconds before it
             // is sent.
             PlayTimeTracker.reportEpisodePlay(cartoonId, episodeId);
        }

        Logger.debug(TAG, "stopEpisodeTiming: episodeId = " + episodeId
                + ", sEpisodeAllPlaySeconds = " + episodeAllPlaySeconds
                + ", playPosition = " + playPosition
                + ", sEpisodeStartTime = " + episodeStartTime);

        resetEpisodeState();
    }

    /**
     * Same pattern for title-level time; allPlaySeconds is a long, so duration is put as a long
     * here.
     */
    public static void stopTiming(int cartoonId) {
        Logger.debug(TAG, "stopTiming: cartoonId = " + cartoonId + ", isTiming = " + timing);
        if (timing) {
            pauseTiming();
        }

        Logger.debug(TAG, "stopTiming: sAllPlaySeconds = " + allPlaySeconds);
        if (allPlaySeconds > 0 && cartoonId > 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("cartoon_id", cartoonId);
            bundle.putLong("duration", allPlaySeconds);
            SpmReporter.reportEvent("player_audio.play_duration.0", bundle);

            ShareTrackerHub.trackSoundFictionPlayDuration(AppContext.getApplication(), cartoonId, allPlaySeconds);
        }

        // The timing flag is already false at this point because pauseTiming cleared it, so only
        // the counters need resetting.
        resetTiming();
    }

    /**
     * Sends pendingEpisodeSeconds and then clears it, so consecutive calls never resend the same
     * span; a zero value is passed through unchanged.
     */
    public static void reportEpisodePlay(int cartoonId, int episodeId) {
        PayInfoLoader.reportPlayDuration(cartoonId, episodeId, 4, pendingEpisodeSeconds);        pendingEpisodeSeconds = 0;
    }

}
