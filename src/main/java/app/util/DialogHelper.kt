package app.util

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

/** Shows and dismisses a page's child dialogs by tag. */
object DialogHelper {
    @JvmStatic
    fun showDialog(host: Fragment, dialog: DialogFragment, tag: String) {
        if (host.isAdded && !host.childFragmentManager.isStateSaved) {
            dialog.show(host.childFragmentManager, tag)
        }
    }

    @JvmStatic
    fun dismissDialog(host: Fragment, tag: String) {
        if (host.isAdded) {
            (host.childFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dismissAllowingStateLoss()
        }
    }
}
