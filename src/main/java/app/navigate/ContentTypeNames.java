package app.navigate;

import app.comic.util2.BatteryMonitor;

/**
 * The name a content type code is reported under ("comic", "video", "fiction", "sound_fiction",
 * "url_action" for -1, else "unknown"); each name its callers use gives the same answer.
 */
public final class ContentTypeNames {
    private ContentTypeNames() {
    }

    public static String toContentType(int type) {
        return BatteryMonitor.getTypeName(type);
    }

    public static String getName(int type) {
        return BatteryMonitor.getTypeName(type);
    }

    public static String nameOf(int type) {
        return BatteryMonitor.getTypeName(type);
    }

    public static String getContentTypeName(int type) {
        return BatteryMonitor.getTypeName(type);
    }

    public static String toName(int type) {
        return BatteryMonitor.getTypeName(type);
    }
}
