/*
 * Holds static runtime switches: level starts at 4 and tag empty; enable sets the flag and level
 * 3, disable clears it and sets 7.
 */
package app.runtime;

public abstract class RuntimeState {
    private static boolean enabled;
    private static int level = 4;
    private static String tag = "";

    public static void enable() {
        enabled = true;
        setLevel(3);
    }

    public static void setLevel(int level) {
        RuntimeState.level = level;
    }

    public static void setTag(String tag) {
        RuntimeState.tag = tag;
    }

    public static void disable() {
        enabled = false;
        setLevel(7);
    }
}
