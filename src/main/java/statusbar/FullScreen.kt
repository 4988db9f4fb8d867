package statusbar

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment

/** Hides the status and navigation bars while the fragment plays full screen. */
fun Fragment.enterFullScreen() {
    val decor = activity?.window?.decorView ?: return
    ViewCompat.getWindowInsetsController(decor)?.hide(WindowInsetsCompat.Type.systemBars())
}

/** Shows the status and navigation bars again. */
fun Fragment.exitFullScreen() {
    val decor = activity?.window?.decorView ?: return
    ViewCompat.getWindowInsetsController(decor)?.show(WindowInsetsCompat.Type.systemBars())
}
