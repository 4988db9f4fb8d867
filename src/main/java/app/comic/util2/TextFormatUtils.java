/*
 * Builds display strings from string resources: content type names, time left, durations, counts
 * with a unit label, and episode or page numbers. Several setters branch on
 * LanguageUtils.helper.isDefaultLanguage, which changes which format arguments are used or their
 * order. The time, episode and page setters turn a zero-based index into index + 1 for display.
 * Public methods that take a Context return early, or show an empty string, when it is null.
 */
package app.comic.util2;

import android.content.Context;
import android.widget.TextView;

import app.font.LanguageUtils;

import com.sysato.comic.bookcase.R;

public abstract class TextFormatUtils {
    /**
     * Any code other than -1 and 1 to 4 maps to "unknown".
     */
    public static String getContentTypeName(int contentType) {
        switch (contentType) {
            case -1: {
                return "url_action";
            }
            case 1: {
                return "comic";
            }
            case 2: {
                return "video";
            }
            case 3: {
                return "fiction";
            }
            case 4: {
                return "sound_fiction";
            }
            default: {
                return "unknown";
            }
        }
    }

    /**
     * Negative millis always gives the expired string. Otherwise whole minutes are split into
     * hours and minutes and the seconds are dropped. For example, 5,400,000 ms is 90 minutes,
     * which shows as 1 hour 30 minutes, and 59,999 ms falls to the zero-minute string.
     */
    private static String formatTimeLeft(final Context context, final int count, final int millis) {
        final boolean expired = millis < 0;
        final int totalMinutes = millis / 60000;
        final int hours = totalMinutes / 60;
        final int minutes = totalMinutes % 60;
        if (expired) {
            return context.getString(R.string.time_left_expired);
        }
        if (hours > 0) {
            return context.getString(R.string.time_left_hours_minutes, new Object[] { count, hours, minutes });
        }
        if (minutes > 0) {
            return context.getString(R.string.time_left_minutes, new Object[] { count, minutes });
        }
        return context.getString(R.string.time_left_zero, new Object[] { count });
    }

    /**
     * Uses the same split as formatTimeLeft but has no expired case. Negative millis divide toward
     * zero, so -120,000 gives 0 hours and -2 minutes and falls through to the zero string.
     */
    public static String formatDuration(final Context context, final int count, final int millis) {
        if (context == null) {
            return "";
        }
        final int totalMinutes = millis / 60000;
        final int hours = totalMinutes / 60;
        final int minutes = totalMinutes % 60;
        if (hours > 0) {
            return context.getString(R.string.duration_hours_minutes, new Object[] { count, hours, minutes });
        }
        if (minutes > 0) {
            return context.getString(R.string.duration_minutes, new Object[] { count, minutes });
        }
        return context.getString(R.string.duration_zero, new Object[] { count });
    }

    public static void setDurationText(final Context context, final TextView textView, final int count, final int millis) {
        // With a null Context the view is set to an empty string rather than left unchanged.
        textView.setText(formatDuration(context, count, millis));
    }

    public static void setTimeRemainingText(final Context context, final TextView textView, final int index, final int millis) {
        if (context == null) {
            return;
        }
        final int number = index + 1;
        final String timeLeft = formatTimeLeft(context, number, millis);
        String text;
        // Outside the default language the computed time-left text is not shown. The page number
        // format with an empty suffix is used instead.
        if (!LanguageUtils.helper.isDefaultLanguage()) {
            text = context.getResources().getString(com.bravovio.comic.base.res.R.string.page_number_format, number, "");
        }
        else {
            text = timeLeft;
        }
        textView.setText(text);
    }

    public static void setVolumeText(final Context context, final TextView textView, final int count, final int state, final int contentType) {
        if (context == null) {
            return;
        }
        String firstArg;
        // Chooses the unit label by content type: 1 uses the comic unit, 3 and 4 the fiction unit,
        // and 2 or any other type the video unit.
        if (contentType != 1) {
            if (contentType != 2) {
                if (contentType != 3) {
                    if (contentType != 4) {
                        firstArg = context.getResources().getString(com.sysato.comic.base.ui.R.string.unit_video);
                    }
                    else {
                        firstArg = context.getResources().getString(com.sysato.comic.base.ui.R.string.unit_fiction);
                    }
                }
                else {
                    firstArg = context.getResources().getString(com.sysato.comic.base.ui.R.string.unit_fiction);
                }
            }
            else {
                firstArg = context.getResources().getString(com.sysato.comic.base.ui.R.string.unit_video);
            }
        }
        else {
            firstArg = context.getResources().getString(com.sysato.comic.base.ui.R.string.unit_comic);
        }
        String secondArg;
        // Argument order depends on the language: the default language formats (count, unit) and
        // others (unit, count). For a comic with count 12 in the default language, the arguments
        // are "12" and the comic unit.
        if (!LanguageUtils.helper.isDefaultLanguage()) {
            secondArg = String.valueOf(count);
        }
        else {
            secondArg = firstArg;
            firstArg = String.valueOf(count);
        }
        String text;
        // State 0 switches to the zero format. Outside the default language, its arguments become
        // the count and the zero-count label instead of the unit.
        if (state == 0) {
            if (!LanguageUtils.helper.isDefaultLanguage()) {
                firstArg = String.valueOf(count);
                secondArg = context.getResources().getString(com.sysato.comic.base.ui.R.string.zero_count_label);
            }
            text = context.getResources().getString(com.sysato.comic.base.ui.R.string.count_format_zero, new Object[]{firstArg, secondArg});
        }
        else {
            text = context.getResources().getString(com.sysato.comic.base.ui.R.string.count_format, new Object[]{firstArg, secondArg});
        }
        textView.setText(text);
    }

    public static void setEpisodeText(final Context context, final TextView textView, final int number, final int index) {
        if (context == null) {
            return;
        }
        String suffix;
        // Only the default language appends index + 1 as a suffix to the episode number; other
        // languages pass an empty suffix.
        if (!LanguageUtils.helper.isDefaultLanguage()) {
            suffix = "";
        }
        else {
            suffix = String.valueOf(index + 1);
        }
        textView.setText(context.getResources().getString(com.bravovio.comic.base.res.R.string.episode_number_format, number, suffix));
    }

    public static void setPageText(final Context context, final TextView textView, final int number, final int index) {
        if (context == null) {
            return;
        }
        String suffix;
        // Same language rule as setEpisodeText, applied to the page number format.
        if (!LanguageUtils.helper.isDefaultLanguage()) {
            suffix = "";
        }
        else {
            suffix = String.valueOf(index + 1);
        }
        textView.setText(context.getResources().getString(com.bravovio.comic.base.res.R.string.page_number_format, number, suffix));
    }
}
