/*
 * Records an analytics event when the cancel button of the delete-confirmation dialog is pressed.
 */
package media.ake.showfun.main.collect

import android.view.View
import media.ake.showfun.analytics.Analytics

object CancelDialogClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        Analytics.trackEvent("collect_list.edit_delete_dialog.cancel")
    }

}
