package scroll

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

/** Scrolls a list to a row at its top, once its fragment's list is laid out, while the fragment is still added. */
class ScrollToPositionRunnable(
    private val layoutManager: LinearLayoutManager,
    private val fragment: Fragment,
    private val position: Int
) : Runnable {
    override fun run() {
        if (fragment.isAdded) {
            layoutManager.scrollToPositionWithOffset(position, 0)
        }
    }
}
