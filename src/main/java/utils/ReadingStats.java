package utils;

import app.storage.Preferences;

/**
 * Counts the chapters the novel reader has shown, kept in the app's preferences.
 * No file of the tree reads the count (under this key or another name): it is kept, not shown.
 */
public final class ReadingStats {
    private ReadingStats() {
    }

    public static void onChapterShown() {
        Preferences.putInt("read_chapter_count", Preferences.getInt("read_chapter_count", 0) + 1);
    }
}
