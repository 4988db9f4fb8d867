package app.share

import android.os.Bundle

/**
 * A screen that opens its share sheet for a work's share data (the detail page's info tab asks its
 * activity, the player, to show it).
 */
interface ShareDialogHost {
    fun showShareDialog(bundle: Bundle)
}
