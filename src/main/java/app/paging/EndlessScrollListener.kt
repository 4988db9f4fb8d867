/*
 * Calls the subclass's onLoadMore when scrolling brings the list near its end. onScrolled reads
 * the last visible position from the attached layout manager and compares it with the adapter's
 * item count minus a margin. It returns early while the end is still farther away. Nothing here
 * blocks repeats, so onLoadMore can run again on every later scroll event that still passes the
 * check.
 */
package app.paging

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

abstract class EndlessScrollListener(
    private val visibleThreshold: Int = 1,
) : RecyclerView.OnScrollListener() {
    init {
        // A negative threshold throws IllegalArgumentException at construction. Zero means loading
        // starts only once the last item is visible.
        require(visibleThreshold >= 0) { "$visibleThreshold < 0" }
    }

    private fun findMax(ints: IntArray): Int {
        // The first element replaces the starting 0, so a lone -1 stays -1. For example, [3, 7, 5]
        // gives 7, and an empty array gives 0.
        return ints.foldIndexed(0) { index, acc, i ->
            if (index == 0) {
                i
            } else {
                if (i > acc) i else acc
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val layoutManager = recyclerView.layoutManager
        // GridLayoutManager extends LinearLayoutManager, so it is checked first
        if (layoutManager is GridLayoutManager) {
            // For grids the margin counts whole rows. With 20 items, spanCount 4 and threshold 1,
            // the limit is 15, so last visible 14 returns and 15 loads.
            if (layoutManager.findLastVisibleItemPosition()
                < recyclerView.adapter!!.itemCount - 1 - layoutManager.spanCount * visibleThreshold
            ) {
                return
            }
        } else if (layoutManager is LinearLayoutManager) {
            if (layoutManager.findLastVisibleItemPosition()
                < recyclerView.adapter!!.itemCount - 1 - visibleThreshold
            ) {
                return
            }
        } else if (layoutManager is StaggeredGridLayoutManager) {
            val lastVisibleItemPosition =
                layoutManager.findLastVisibleItemPositions(null)!!
            val max = findMax(lastVisibleItemPosition)
            if (max < recyclerView.adapter!!.itemCount - 1 - visibleThreshold) {
                return
            }
        } else {
            // Layout managers of any other type never trigger a load.
            return
        }
        onLoadMore()
    }

    abstract fun onLoadMore()
}
