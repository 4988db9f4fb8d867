package media.ake.showfun.ext

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

/** Shows [dialog] over this screen under [tag], unless one with that tag shows already. */
fun Fragment.showDialog(dialog: DialogFragment, tag: String) {
    if (childFragmentManager.findFragmentByTag(tag) == null) {
        dialog.show(childFragmentManager, tag)
    }
}

/** Closes the dialog shown under [tag], if any. */
fun Fragment.dismissDialog(tag: String) {
    (childFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dismissAllowingStateLoss()
}
