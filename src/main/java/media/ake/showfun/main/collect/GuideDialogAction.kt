/*
 * Marks the edit guide as shown, so CollectFragment stops scheduling it.
 */
package media.ake.showfun.main.collect

import app.storage.Preferences

object GuideDialogAction : () -> Unit {
    override fun invoke() {
        Preferences.putBoolean(key = "collect_edit_guide_show_key", value = true)
    }

}
