package app.time;

/**
 * Wall-clock time in milliseconds, as the first-open time and the sync stamps store it.
 */
public final class Clock {
    private Clock() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }
}
