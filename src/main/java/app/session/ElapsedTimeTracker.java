package app.session;

import android.os.SystemClock;

/**
 * Records the time of the last mark using {@link SystemClock#elapsedRealtime()}; compare with
 * {@link #isWithinSeconds(long)}.
 */
public abstract class ElapsedTimeTracker {
    public static long lastMarkTime = -1L;
    public static boolean isLoading = false;
    public static boolean isCached = false;
    public static boolean isEnabled = true;

    public static void markStart() {
        lastMarkTime = SystemClock.elapsedRealtime();
    }

    public static void markRefresh() {
        lastMarkTime = SystemClock.elapsedRealtime();
    }

    /**
     * @return whether at most {@code seconds} whole seconds have elapsed since the last mark
     */
    public static boolean isWithinSeconds(long seconds) {
        // Before any mark, lastMarkTime is -1, so delta covers the whole uptime plus one
        // millisecond.
        long delta = SystemClock.elapsedRealtime() - lastMarkTime;
        // Integer division truncates: a delta of 1999 ms gives 1, so isWithinSeconds(1) is still
        // true.
        return seconds >= delta / 1000L;
    }
}
