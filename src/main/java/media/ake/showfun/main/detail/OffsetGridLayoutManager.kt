/*
 * Lets a grid report a vertical scroll offset built from item heights. After each layout pass,
 * onLayoutCompleted records the heights of the on-screen items in heightMap by adapter position.
 * computeVerticalScrollOffset then adds up the cached heights of every position above the first
 * visible one, plus how far that item's top sits above the view. Positions never laid out on
 * screen count as 0, so the offset covers only the rows already scrolled into view.
 */
package media.ake.showfun.main.detail

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.HashMap

class OffsetGridLayoutManager(context: Context?, spanCount: Int, orientation: Int, reverseLayout: Boolean) :
    GridLayoutManager(context, spanCount, orientation, reverseLayout) {

    /**
     * Keyed by adapter position; later layouts overwrite entries and nothing is ever removed.
     */
    private val heightMap: HashMap<Int, Int> = HashMap()

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        // Both calls return -1 when no item is visible, which the checks below skip.
        val firstVisibleItemPosition = findFirstVisibleItemPosition()
        val lastVisibleItemPosition = findLastVisibleItemPosition()

        //遍历屏幕内的item，将这些item的高度缓存到HashMap中
        if (firstVisibleItemPosition >= 0 && lastVisibleItemPosition >= 0) {
            if (lastVisibleItemPosition >= firstVisibleItemPosition) {
                var index = firstVisibleItemPosition
                while (index <= lastVisibleItemPosition) {
                    val view: View? = findViewByPosition(index)
                    if (view != null) {
                        val params = view.layoutParams as GridLayoutManager.LayoutParams
                        // Only views whose span index is 0 keep their real height. All others are
                        // cached as 0 and add nothing to the sum.
                        if (params.spanIndex == 0) {
                            heightMap[index] = view.height
                        } else {
                            heightMap[index] = 0
                        }
                    }
                    index++
                }
            }
        }
    }

    //根据缓存的item高度计算滚动偏移量
    override fun computeVerticalScrollOffset(state: RecyclerView.State): Int {
        // Example: rows start at items 0 and 3, each 200 tall, and the first visible position is 6
        // with its top at -50, so the sum is 400 and the result is 400 - (-50) = 450.
        if (childCount == 0) {
            return 0
        }
        return try {
            val firstVisibleItemPosition = findFirstVisibleItemPosition()
            val firstVisibleItemView: View? = findViewByPosition(firstVisibleItemPosition)
            var pos = 0
            var itemTop = 0
            while (pos < firstVisibleItemPosition) {
                itemTop += heightMap[pos] ?: 0
                pos++
            }
            val itemOffset = (if (firstVisibleItemView != null) firstVisibleItemView.top else 0)
            itemTop - itemOffset
        } catch (e: Exception) {
            0
        }
    }
}
