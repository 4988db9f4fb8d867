package prefs;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists of ids kept as one comma-separated string.
 */
public final class IdListUtils {
    private IdListUtils() {
    }

    public static String join(List<String> ids) {
        return TextUtils.join(",", ids);
    }

    /** The ids of a joined string, or null for an empty one. */
    public static List<String> split(String joined) {
        if (TextUtils.isEmpty(joined)) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        for (String id : joined.split(",")) {
            if (!id.isEmpty()) {
                ids.add(id);
            }
        }
        return ids;
    }
}
