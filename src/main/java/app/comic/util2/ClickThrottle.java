/*
 * Reports whether a click comes within 500 ms of the last accepted click, using one static
 * timestamp that all callers share.
 */
package app.comic.util2;

public abstract class ClickThrottle {
    private static long lastClickTime;

    public static boolean isRapidClick() {
        final long currentTimeMillis = System.currentTimeMillis();
        final long lastClickTime = ClickThrottle.lastClickTime;
        boolean rapid = false;
        // Only accepted clicks refresh the timestamp, so the window counts from the last accepted
        // one. For example, after a click accepted at 1000, a click at 1300 is rapid and one at
        // 1600 is accepted.
        if (currentTimeMillis - lastClickTime > 500L) {
            ClickThrottle.lastClickTime = System.currentTimeMillis();
        }
        else {
            rapid = true;
        }
        return rapid;
    }
}
