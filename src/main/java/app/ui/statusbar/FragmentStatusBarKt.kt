package app.ui.statusbar

import androidx.fragment.app.Fragment
import com.gyf.immersionbar.l_2

/**
 * Does nothing when the fragment is not attached to an activity.
 */
fun Fragment.hideStatusBar() {
    activity?.let { l_2.G(it.window) }
}

fun Fragment.showStatusBar() {
    activity?.let { l_2.j0(it.window) }
}
