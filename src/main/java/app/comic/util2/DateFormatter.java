/*
 * Formats a Unix time in seconds as a yyyy-MM-dd string in the default time zone.
 */
package app.comic.util2;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class DateFormatter {
    public static String formatTimestamp(long timestamp) {
        Date date = new Date(timestamp * 1000L);
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
