package app.util

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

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

    /** Closes every dialog the screen shows (a reader's menus before its pay panel). */
    @JvmStatic
    fun dismissAll(manager: FragmentManager) {
        manager.fragments.filterIsInstance<DialogFragment>().forEach { it.dismissAllowingStateLoss() }
    }
}
