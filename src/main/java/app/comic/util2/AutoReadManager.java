/*
 * Holds the reader's auto-read state in static fields that every caller of the INSTANCE singleton
 * shares: an active flag, a paused flag, a speed, a start time and a read level. Only the read
 * level is persisted. It is loaded from PreferenceStore when the class initializes and saved again
 * each time switchReadLevel advances it. The other fields live only in memory, so they start over
 * when the process restarts. Call markAutoReadStart before asking for the elapsed time.
 */
package app.comic.util2;

import app.prefs.PreferenceStore;

public final class AutoReadManager {

    public static final AutoReadManager INSTANCE = new AutoReadManager();

    /**
     * Static initializers run in textual order, so INSTANCE must be declared above this line;
     * otherwise loadReadLevel would be called on null.
     */
    private static UserLevel readLevel = INSTANCE.loadReadLevel();

    private static boolean autoReadActive;

    private static boolean autoReadPaused;

    private static int autoReadSpeed;

    private static long autoReadStartTime;

    private AutoReadManager() {
    }

    private final void setReadLevel(UserLevel readLevel) {
        AutoReadManager.readLevel = readLevel;
        saveReadLevel(readLevel);
    }

    /**
     * A stored value that matches none of the three levels yields LEVEL_1, and so does a missing
     * entry, because the default is LEVEL_1's value.
     */
    private final UserLevel loadReadLevel() {
        UserLevel readLevel = UserLevel.LEVEL_1;
        int i = PreferenceStore.getInt(null, "comic_auto_read_level", readLevel.getValue());
        if (i != readLevel.getValue()) {
            readLevel = UserLevel.LEVEL_2;
            if (i != readLevel.getValue()) {
                readLevel = UserLevel.LEVEL_3;
                if (i != readLevel.getValue()) {
                    readLevel = UserLevel.LEVEL_1;
                }
            }
        }
        return readLevel;
    }

    private final void saveReadLevel(UserLevel readLevel) {
        PreferenceStore.putInt(null, "comic_auto_read_level", readLevel.getValue());
    }

    public final UserLevel getReadLevel() {
        return readLevel;
    }

    public final boolean isAutoReadActive() {
        return autoReadActive;
    }

    public final boolean isAutoReadPaused() {
        return autoReadPaused;
    }

    public final int getAutoReadSpeed() {
        return autoReadSpeed;
    }

    /**
     * Measured from the last markAutoReadStart call. Before any such call the start time is 0, so
     * the result equals the current epoch time in milliseconds.
     */
    public final long getAutoReadElapsedMillis() {
        return System.currentTimeMillis() - autoReadStartTime;
    }

    public final void setAutoReadActive(boolean active) {
        autoReadActive = active;
    }

    public final void setAutoReadPaused(boolean paused) {
        autoReadPaused = paused;
    }

    public final void setAutoReadSpeed(int speed) {
        autoReadSpeed = speed;
    }

    public final void markAutoReadStart() {
        autoReadStartTime = System.currentTimeMillis();
    }

    /**
     * Cycles LEVEL_1 to LEVEL_2 to LEVEL_3 and back to LEVEL_1, saving the new level. For LEVEL_3
     * the case falls through into default, which saves LEVEL_1 at once. The check below then finds
     * readLevel already equal to the target and does not save a second time.
     */
    public final void switchReadLevel() {
        UserLevel targetLevel = null;
        switch (readLevel) {
            case LEVEL_1:
                targetLevel = UserLevel.LEVEL_2;
                break;
            case LEVEL_2:
                targetLevel = UserLevel.LEVEL_3;
                break;
            case LEVEL_3:
                targetLevel = UserLevel.LEVEL_1;
            default:
                if (targetLevel != null) {
                    setReadLevel(targetLevel);
                    break;
                }
                break;
        }
        if (targetLevel != null && readLevel != targetLevel) {
            setReadLevel(targetLevel);
        }
    }
}
