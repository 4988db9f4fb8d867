/*
 * Stores the time the rating dialog was first shown, and treats any stored value as already shown.
 * The prompt is therefore asked at most once per install.
 */
package app.common.core.main.praise

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.common.storage.getString
import com.common.storage.putString
import media.ake.showfun.main.R

/**
 * The "rate this app" prompt, asked once per install.
 */
object PraiseHelper {
    private const val KEY_SHOWN = "praise_dialog_shown"

    fun shouldShowPraiseDialog(): Boolean = getString(KEY_SHOWN) == null

    fun showPraiseDialog(activity: Activity) {
        // The key is written before the dialog shows, so dismissing it or choosing later still
        // counts as asked.
        putString(KEY_SHOWN, System.currentTimeMillis().toString())
        AlertDialog.Builder(activity)
            .setMessage(R.string.main_praise_dialog_content)
            .setPositiveButton(R.string.main_praise_dialog_rate) { _, _ ->
                val uri = Uri.parse("market://details?id=${activity.packageName}")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // If no activity can open the market link, the tap does nothing instead of
                // throwing.
                if (intent.resolveActivity(activity.packageManager) != null) activity.startActivity(intent)
            }
            .setNegativeButton(R.string.main_praise_dialog_later, null)
            .show()
    }
}
