/*
 * Hides or shows the host activity's status bar through ImmersionBar; without an attached
 * activity, nothing happens.
 */
package app.ui.statusbar

import androidx.fragment.app.Fragment
import com.gyf.immersionbar.ImmersionBar

fun Fragment.hideStatusBar() {
    activity?.let { ImmersionBar.hideStatusBar(it.window) }
}

fun Fragment.showStatusBar() {
    activity?.let { ImmersionBar.showStatusBar(it.window) }
}
