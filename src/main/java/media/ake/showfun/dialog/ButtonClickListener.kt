/*
 * Closes the alert when a button view is tapped, then runs that Button's own listener with the
 * tapped view.
 */
package media.ake.showfun.dialog

import android.view.LayoutInflater
import android.view.View

internal class ButtonClickListener(
    private val button: AppAlertDialogFragment.Button,
    private val view: View,
    private val fragment: AppAlertDialogFragment,
    inflater: LayoutInflater
) : View.OnClickListener {
    override fun onClick(v: View?) {
        try {
            fragment.dismissAllowingStateLoss()
            button.listener?.onClick(v)
        } catch (e: Exception) {
            // Failures while dismissing or running the button's listener are ignored.
        }
    }

}
