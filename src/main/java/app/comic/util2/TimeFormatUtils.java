/*
 * Formats times for display. It turns milliseconds into a signed clock string, seconds into whole
 * hours, and an epoch-seconds timestamp into a localized "ago" phrase, and it gives the current
 * time in the default locale's short style.
 */
package app.comic.util2;

import android.content.Context;

import com.bravovio.comic.base.utils.R;

import java.text.DateFormat;
import java.util.Date;

public abstract class TimeFormatUtils {
    /**
     * Zero gives "00:00". Other values use the absolute number of seconds, with a leading minus
     * for negatives, and show hours only when they are non-zero. For example, 3,725,000 gives
     * "01:02:05" and -65,000 gives "-01:05". Hours do not wrap at 24, so 90,000,000 gives
     * "25:00:00".
     */
    public static String formatClock(final long millis) {
        String format = "00:00";
        String clock = null;
        if (millis != 0L) {
            final boolean negative = millis < 0L;
            final int totalSeconds = (int)((negative ? (-millis) : millis) / 1000L);
            final int hours = totalSeconds / 3600;
            final int minutes = totalSeconds % 3600 / 60;
            final int seconds = totalSeconds % 60;
            if (negative) {
                if (hours != 0) {
                    format = String.format("-%02d:%02d:%02d", hours, minutes, seconds);
                }
                else {
                    format = String.format("-%02d:%02d", minutes, seconds);
                }
                clock = format;
            }
            else if (hours != 0) {
                clock = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            }
            else {
                clock = String.format("%02d:%02d", minutes, seconds);
            }
            return clock;
        }
        return format;
    }

    public static String formatHours(final long seconds) {
        // Truncates toward zero, so 7,199 seconds gives "1".
        return String.valueOf(seconds / 3600L);
    }

    public static String formatRelativeTime(final Context context, final long timestampSeconds) {
        // A timestamp in the future gives a negative elapsed value and reads as just now. Months
        // count as 30 days and years as 365 days; for example, 90,000 seconds ago reads as 1 day.
        final int elapsed = (int)(System.currentTimeMillis() / 1000L - timestampSeconds);
        if (elapsed < 60) {
            return context.getResources().getString(R.string.time_just_now);
        }
        if (elapsed < 3600) {
            return context.getResources().getString(R.string.time_minutes_ago, new Object[] { elapsed / 60 });
        }
        if (elapsed < 86400) {
            return context.getResources().getString(R.string.time_hours_ago, new Object[] { elapsed / 3600 });
        }
        if (elapsed < 2592000) {
            return context.getResources().getString(R.string.time_days_ago, new Object[] { elapsed / 86400 });
        }
        if (elapsed < 31536000) {
            return context.getResources().getString(R.string.time_months_ago, new Object[] { elapsed / 2592000 });
        }
        return context.getResources().getString(R.string.time_years_ago, new Object[] { elapsed / 31536000 });
    }

    public static String getCurrentTime() {
        // Style 3 is DateFormat.SHORT, formatted in the default locale.
        return DateFormat.getTimeInstance(3).format(new Date(System.currentTimeMillis()));
    }
}
