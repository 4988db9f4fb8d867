package danmaku;

import app.storage.Preferences;

/** Whether the viewer shows danmaku over the full-screen player: mode 1 on, 0 off; kept in the player's preferences. */
public class DanmakuSettings {
    private static final String FILE = "truecolor_player_preference";
    private static final String KEY = "player_danmaku_mode";

    public static int getMode() {
        return Preferences.getInt(FILE, KEY, 1);
    }

    public static void setMode(int mode) {
        Preferences.putInt(FILE, KEY, mode);
    }
}
