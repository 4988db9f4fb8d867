/*
 * Persists the danmu on/off state as an int in the video_preferences store, where 1 means enabled
 * and is also the default when unset.
 */
package app.player3;

import app.prefs.PreferenceStore;

public final class DanmuSwitch {
    public static final DanmuSwitch INSTANCE = new DanmuSwitch();

    private DanmuSwitch() {
    }

    private final void setDanmuSwitchState(int state) {
        PreferenceStore.putInt("video_preferences", "video_danmu_switch_state", state);
    }

    public final int getDanmuSwitchState() {
        return PreferenceStore.getInt("video_preferences", "video_danmu_switch_state", 1);
    }

    public final boolean isDanmuEnabled() {
        return getDanmuSwitchState() == 1;
    }

    public final void toggleDanmuSwitch() {
        int state = getDanmuSwitchState();
        // Only 0 and 1 flip; any other stored value is left untouched, so toggling never repairs
        // it.
        if (state == 0) {
            setDanmuSwitchState(1);
        } else if (state == 1) {
            setDanmuSwitchState(0);
        }
    }
}
