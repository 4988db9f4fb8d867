package app.settings

import app.prefs.PreferenceStore

/**
 * Where the first-time guide of the inline player stands: 1 shows its top step, 2 its bottom step,
 * 0 means it was seen and playback starts at once.
 */
object GuideSettings {
    var state: Int
        get() = PreferenceStore.getInt("video_preferences", "inline_guide_state", 1)
        set(value) = PreferenceStore.putInt("video_preferences", "inline_guide_state", value)
}
