/*
 * Static helpers for the comic screens. They parse an int with a fallback, sort episodes by index
 * in either direction and turn a status code into display text. They also build range labels such
 * as "1~10" that split episodes into groups of a fixed size. splitRangeLabel reverses
 * buildRangeLabels by cutting a label at "~", giving two parts for a range and one for a single
 * episode.
 */
package app.comic.util;

import android.content.Context;

import com.sysato.comic.models.ComicDetailEpisodesResult;
import com.bravovio.comic.base.utils.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class ComicUtils {

    /**
     * 将字符串转换成 int，如果转换失败，则使用 defaultValue
     */
    public static int parseIntOrDefault(String value, int defaultValue) {
        try {
            // A null value or text such as "12a" throws NumberFormatException and yields
            // defaultValue.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * 将 episodes 排序，order 为 0 时升序，否则降序
     */
    public static ArrayList sortEpisodes(ArrayList episodes, final int order) {
        // The list is sorted in place and the same reference is returned; null comes back
        // unchanged. The raw list must hold only Episode objects, or compare throws
        // ClassCastException.
        if (episodes != null) {
            // 对 episodes 排序
            Collections.sort(episodes, new Comparator<ComicDetailEpisodesResult.Episode>() {

                @Override
                public int compare(ComicDetailEpisodesResult.Episode lhs, ComicDetailEpisodesResult.Episode rhs) {

                    // 获得需要比较的排序变量
                    final int i;
                    final int j;
                    // Order 0 compares lhs to rhs for ascending index; any other value swaps them,
                    // giving descending.
                    if (order == 0) {
                        i = lhs.index;
                        j = rhs.index;
                    } else {
                        i = rhs.index;
                        j = lhs.index;
                    }

                    // Comparing instead of subtracting keeps the sign right even where i - j would
                    // overflow.
                    return (i < j) ? -1 : ((i == j) ? 0 : 1);
                }
            });
        }

        return episodes;
    }

    /**
     * Only status 1 and 2 map to resource strings; any other value gives an empty string.
     */
    public static String getStatusText(Context context, int status) {
        if (status == 1) {
            return context.getResources().getString(R.string.comic_status_serial);
        } else if (status == 2) {
            return context.getResources().getString(R.string.comic_status_finished);
        }

        return "";
    }

    public static String[] buildRangeLabels(int episodeCount, int step, int order) {
        // Float division then ceil rounds up: 25 episodes with step 10 give 2.5, so 3 groups.
        final int groupCount = (int) Math.ceil((float) episodeCount / step);

        final String[] labels;
        if (groupCount > 0) {
            labels = new String[groupCount];
            for (int index = 0; index < groupCount; index++) {
                int range_start;
                int range_end;
                // Ascending: group 2 of 25 by 10 starts at 21 and would end at 30, which is
                // clamped to give "21~25".
                if (order == 0) {
                    range_start = index * step + 1;
                    range_end = range_start + step - 1;
                    if (range_end > episodeCount) {
                        range_end = episodeCount;
                    }
                } else {
                    // Descending counts down from the last episode: group 0 is "25~16", and group
                    // 2 starts at 5 and would end at -4, which is clamped to give "5~1".
                    range_start = episodeCount - index * step;
                    range_end = range_start - step + 1;
                    if (range_end < 1) {
                        range_end = 1;
                    }
                }
                // A one-episode group gets a bare number: 21 episodes by 10 ascending end with the
                // group 21 to 21, labelled "21".
                if (range_start == range_end) {
                    labels[index] = String.valueOf(range_start);
                } else {
                    labels[index] = range_start + "~" + range_end;
                }
            }
        } else {
            // Zero episodes give zero groups and a null array, not an empty one.
            labels = null;
        }
        return labels;
    }

    public static String[] splitRangeLabel(String label) {
        if (label != null) {
            // "21~25" splits into {"21", "25"}; a bare "21" gives {"21"}.
            return label.split("~");
        }
        return null;
    }
}
