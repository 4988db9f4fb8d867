/*
 * Runs ffprobe through a native library to check whether a media URL can be probed and to read its
 * duration. A static initializer loads the native libraries once and records the result in loaded.
 * Every public method checks that flag first and returns a fallback when loading failed. execute
 * turns an argument list into a full ffprobe argv. The two query methods build quiet, compact,
 * key-less argument lists, so the native output is a bare value that can be compared or parsed.
 */
package com.bravovio.player;

import android.text.TextUtils;

import java.io.File;
import java.util.Map;

public class FFProbe {

    /**
     * Public and writable; true only when both libraries below loaded, so a failure on probe after
     * ijkffmpeg succeeded still leaves it false.
     */
    public static boolean loaded;

    static {
        try {
            System.loadLibrary("ijkffmpeg");
            System.loadLibrary("probe");
            loaded = true;
        } catch (UnsatisfiedLinkError error) {
            loaded = false;
        }
    }

    private static native String native_ffprobe(String[] argv);

    public static String execute(String[] argv) {
        if (!loaded)
            return "";
        // Prepends the program name as argv[0], as a command-line entry point expects; e.g. {"-i",
        // "a.mp4"} becomes {"ffprobe", "-i", "a.mp4"}.
        String[] ffmpeg_cmd = new String[argv.length + 1];
        ffmpeg_cmd[0] = "ffprobe";
        System.arraycopy(argv, 0, ffmpeg_cmd, 1, argv.length);
        return native_ffprobe(ffmpeg_cmd);
    }

    public static boolean isValidMedia(String url) {
        if (!loaded)
            return false;
        if (TextUtils.isEmpty(url))
            return false;
        // Absolute local paths are checked on disk first so a missing file fails without probing;
        // other strings, such as http URLs, go straight to the probe.
        if (url.startsWith("/") && !new File(url).exists())
            return false;
        String[] cmds = {
                "-v", "quiet",
                "-print_format", "compact=print_section=0:nokey=1:escape=csv",
                "-show_entries", "format=start_time",
                "-i", url };
        String result = execute(cmds);
        if (TextUtils.isEmpty(result))
            return false;
        // Any output starting with "-" is treated as invalid media.
        return !result.startsWith("-");
    }

    public static int getDurationMillis(String url, Map<String, String> headers) {
        if (!loaded)
            return 0;
        if (TextUtils.isEmpty(url))
            return -1;
        if (url.startsWith("/") && !new File(url).exists())
            return -1;
        String headerString = null;
        // Each entry becomes "key:value\r\n", and an empty value gives just "key:"; {"Referer":
        // "x"} yields "Referer:x\r\n". The string is rebuilt on each pass, so it ends up holding
        // all entries.
        if (headers != null && !headers.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> header: headers.entrySet()) {
                builder.append(header.getKey());
                builder.append(":");
                if (!TextUtils.isEmpty(header.getValue()))
                    builder.append(header.getValue());
                builder.append("\r\n");
                headerString = builder.toString();
            }
        }
        String[] cmds;
        if (!TextUtils.isEmpty(headerString)) {
            cmds = new String[] {
                    "-v", "quiet",
                    "-print_format", "compact=print_section=0:nokey=1:escape=csv",
                    "-show_entries", "format=duration",
                    "-headers", headerString,
                    "-i", url
            };
        } else {
            cmds = new String[] {
                    "-v", "quiet",
                    "-print_format", "compact=print_section=0:nokey=1:escape=csv",
                    "-show_entries", "format=duration",
                    "-i", url
            };
        }
        String result = execute(cmds);
        // Seconds are truncated before scaling: "12.7" gives 12 and so 12000 ms, while an empty or
        // non-numeric result parses to -1 and comes back as -1000.
        int sec = parseDurationSeconds(result);
        return sec * 1000;
    }

    private static int parseDurationSeconds(String result) {
        if (TextUtils.isEmpty(result))
            return -1;
        if (!result.matches("[.0-9]*"))
            return -1;
        return result.contains(".") ? Integer.parseInt(result.substring(0, result.indexOf("."))) : Integer.parseInt(result);
    }
}
