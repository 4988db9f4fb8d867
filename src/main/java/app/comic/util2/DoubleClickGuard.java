/*
 * Flags a second click that arrives within 500 ms of the last recorded one, sharing one static
 * timestamp across all callers.
 */
package app.comic.util2;

public abstract class DoubleClickGuard {
    private static long lastClickTime;

    public static boolean isDoubleClick() {
        final long currentTimeMillis = System.currentTimeMillis();
        final long lastClickTime = DoubleClickGuard.lastClickTime;
        // The gap must be strictly positive. A click in the same millisecond, or one after the
        // clock was set back, is recorded as a new first click and returns false. A detected
        // double click does not move the timestamp.
        if (0L < currentTimeMillis - lastClickTime && currentTimeMillis - lastClickTime < 500L) {
            return true;
        }
        DoubleClickGuard.lastClickTime = currentTimeMillis;
        return false;
    }
}
