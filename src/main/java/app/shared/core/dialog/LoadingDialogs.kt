/*
 * Shows a dialog in a fragment's child manager under a tag, and dismisses the dialog found by that
 * tag.
 */
package app.shared.core.dialog

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

/**
 * Shows and dismisses a page's loading dialog by its tag.
 */
object LoadingDialogs {
    fun show(fragment: Fragment, dialog: DialogFragment, tag: String) {
        // Skips the show when the fragment is detached or the tag is already taken in its child
        // manager.
        if (fragment.isAdded && fragment.childFragmentManager.findFragmentByTag(tag) == null) {
            dialog.show(fragment.childFragmentManager, tag)
        }
    }

    fun dismiss(fragment: Fragment, tag: String) {
        if (!fragment.isAdded) return
        (fragment.childFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dismissAllowingStateLoss()
    }
}
