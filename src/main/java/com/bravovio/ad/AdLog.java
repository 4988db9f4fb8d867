/*
 * Thin wrapper over android.util.Log. logError prints at ERROR level, logDebug prints nothing, and
 * logPrint joins its arguments and an optional stack trace into one line. buildTag adds the qx_ad_
 * prefix and truncates long names so that tags stay short.
 */
package com.bravovio.ad;

public abstract class AdLog {

    private static final int logLevel=android.util.Log.ERROR;

    public  static void logDebug(String tag, Object... arr) {
        // debug output is disabled
    }

    public static void logError(String tag, Object... arr) {
        logPrint(tag, android.util.Log.ERROR, null, arr);
    }

    /**
     * Arguments are concatenated with no separator, and a throwable adds a newline followed by its
     * stack trace. A null array with no throwable prints an empty line.
     */
    public static void logPrint(String tag, int level, Throwable th, Object... arr) {
        String line;
        // A single argument with no throwable is printed via String.valueOf without a builder.
        if (th == null && arr != null && arr.length == 1) {
            line = String.valueOf(arr[0]);
        } else {
            StringBuilder builder = new StringBuilder();
            if (arr != null) {
                for (Object obj : arr) {
                    builder.append(obj);
                }
            }
            if(th!=null) {
                builder.append("\n");
                builder.append(android.util.Log.getStackTraceString(th));
            }
            line = builder.toString();
        }
        android.util.Log.println(level, tag, line);
    }

    public static String tagFor(Class t) {
        return buildTag(t.getSimpleName());
    }

    public static String buildTag(String t) {
        // logLevel is Log.ERROR (6), so tagMax is 17. A longer name keeps its first 16 characters:
        // a 20-character name gives qx_ad_ plus 16 characters, 22 in all, while the 14-character
        // AdCacheManager gives 20.
        int tagMax = 23 - logLevel;
        int length = t.length();
        if (length > tagMax) {
            StringBuilder builder = new StringBuilder();
            builder.append("qx_ad_");
            builder.append(t.substring(0, tagMax - 1));
            return builder.toString();
        }
        StringBuilder builder = new StringBuilder();
        builder.append("qx_ad_");
        builder.append(t);
        return builder.toString();
    }

}
