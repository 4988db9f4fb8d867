package media.ake.showfun.recycler

import androidx.recyclerview.widget.RecyclerView

/**
 * Asks [onLoadMore] for the next page when a list can't scroll further on (down, or right for a
 * horizontal one).
 */
abstract class RecyclerScrollListener : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if ((dy > 0 && !recyclerView.canScrollVertically(1)) || (dx > 0 && !recyclerView.canScrollHorizontally(1))) {
            onLoadMore()
        }
    }

    abstract fun onLoadMore()
}
