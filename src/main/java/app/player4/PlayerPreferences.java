/*
 * Reads and writes player settings in the "truecolor_player_preference" store, one key per
 * setting; unset integers read as 0 and unset flags as false.
 */
package app.player4;

import app.storage.Preferences;

public abstract class PlayerPreferences {
    public static int getDecoder() {
        return Preferences.getInt("truecolor_player_preference", "player_decoder", 0);
    }

    public static int getDefinition() {
        return Preferences.getInt("truecolor_player_preference", "player_definition", 0);
    }

    public static boolean isGaplessEnabled() {
        return Preferences.getBoolean("truecolor_player_preference", "player_gapless", false);
    }

    /**
     * Written under the same key getDefinition reads.
     */
    public static void setDefinition(int definition) {
        Preferences.putInt("truecolor_player_preference", "player_definition", definition);
    }

    /** How the full-screen player opens a play script's urls: 0 and 1 by segments, 2 and 3 whole. */
    public static int getPlayMode() {
        return Preferences.getInt("truecolor_player_preference", "player_play_mode", 0);
    }

    public static boolean isSegmentPreferred() {
        return Preferences.getBoolean("truecolor_player_preference", "player_prefer_segments", false);
    }

    /**
     * Stores player_play_option, a key separate from player_play_mode.
     */
    public static void setPlayOption(int option) {
        Preferences.putInt("truecolor_player_preference", "player_play_option", option);
    }
}
