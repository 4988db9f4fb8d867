/*
 * Thin wrapper over android.util.Log: tags get a "comic_" prefix and a length cap, and the varargs
 * messages are joined into one string. Levels 4, 5 and 6 are Log's INFO, WARN and ERROR, and debug
 * output is discarded.
 */
package app.comic.util2;

import android.util.Log;

public abstract class Logger {
    /**
     * Six, the length of the tag prefix.
     */
    private static final int PREFIX_LENGTH = "comic_".length();

    /**
     * Empty body, so debug calls produce no log output and their arguments are ignored.
     */
    public static void debug(String tag, Object... msgs) {
    }

    public static void error(String tag, Throwable e, Object... msgs) {
        print(tag, 6, e, msgs);
    }

    public static void errorMessage(String tag, Object... msgs) {
        print(tag, 6, null, msgs);
    }

    public static void info(String tag, Object... msgs) {
        print(tag, 4, null, msgs);
    }

    /**
     * Message parts are concatenated with no separators; a null msgs array yields an empty
     * message.
     */
    public static void print(String tag, int level, Throwable e, Object... msgs) {
        String fullMsg;

        // A single message with no throwable is printed via String.valueOf without building a
        // string.
        if (e != null || msgs == null || msgs.length != 1) {
            StringBuilder msgBuilder = new StringBuilder();
            if (msgs != null) {
                for (Object msg : msgs) {
                    msgBuilder.append(msg);
                }
            }

            // The stack trace goes on a new line after the joined message.
            if (e != null) {
                msgBuilder.append("\n");
                msgBuilder.append(Log.getStackTraceString(e));
            }

            fullMsg = msgBuilder.toString();
        } else {
            fullMsg = String.valueOf(msgs[0]);
        }

        Log.println(level, tag, fullMsg);
    }

    public static String getTag(Class cls) {
        return buildTag(cls.getSimpleName());
    }

    /**
     * Names over 17 characters are cut to their first 16. Example: "GoodCommentUtils" (16) stays
     * whole as "comic_GoodCommentUtils", while a 20-character name becomes the prefix plus 16
     * characters, 22 in all.
     */
    public static String buildTag(String name) {
        return name.length() > 23 - PREFIX_LENGTH ? "comic_" + name.substring(0,
                22 - PREFIX_LENGTH
        ) : "comic_" + name;
    }

    public static void warn(String tag, Object... msgs) {
        print(tag, 5, null, msgs);
    }
}
