/*
 * Shows a ComicListTask as a three-column grid of recommendation items nested inside the outer
 * list. Each holder owns its own MultiTypeAdapter, which is backed by a list that bindData clears
 * and refills before forcing a full refresh. The same RecommendItemDelegate renders the
 * ApiAlsoLikesResult items and receives the task's model before the items are swapped.
 */
package app.task.base

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util2.DensityUtil
import app.recommend.RecommendItemDelegate
import app.task.ComicListTask
import com.sysato.comic.detail.R
import com.drakeet.multitype.MultiTypeAdapter
import com.sysato.comic.models.ApiCartoonContentAlsoLikesResult
import com.drakeet.multitype.ItemViewBinder

class DetailGridAdapter : ItemViewBinder<ComicListTask, DetailGridAdapter.DetailGridHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): DetailGridHolder {
        return DetailGridHolder(inflater.inflate(R.layout.detail_info_grid, parent, false))
    }

    override fun onBindViewHolder(holder: DetailGridHolder, item: ComicListTask) {
        holder.bindData(item)
    }

    class DetailGridHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val mRecyclerView: RecyclerView
        private val mAdapter: MultiTypeAdapter
        private val mItems: MutableList<Any>
        private val mItemDelegate: RecommendItemDelegate
        fun bindData(data: ComicListTask) {
            val detail = data.model
            mItemDelegate.bind(detail)
            mItems.clear()
            // Null entries are dropped so that the inner adapter only sees real items.
            mItems.addAll(data.items.filterNotNull())
            mAdapter.notifyDataSetChanged()
        }

        init {
            mRecyclerView = itemView.findViewById(R.id.o0)
            mAdapter = MultiTypeAdapter()
            mItems = ArrayList()
            mItemDelegate = RecommendItemDelegate()
            // The adapter keeps this same list instance, so the clear and addAll in bindData are
            // what change the displayed grid.
            mAdapter.items = mItems
            mAdapter.register(ApiCartoonContentAlsoLikesResult.ApiAlsoLikesResult::class.java, mItemDelegate)
            mRecyclerView.adapter = mAdapter
            mRecyclerView.layoutManager = GridLayoutManager(itemView.context, 3)
            mRecyclerView.isFocusableInTouchMode = false
            mRecyclerView.addItemDecoration(object: RecyclerView.ItemDecoration() {
                private val sideGap = DensityUtil.dpToPx(8f).toInt()
                private val bottomGap = DensityUtil.dpToPx(20f).toInt()
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    // The offsets give every column the same total horizontal inset, so item
                    // widths stay equal. If sideGap is 24 px, column 0 gets 0/16, column 1 gets
                    // 8/8 and column 2 gets 16/0, which leaves a 24 px gap between neighbours.
                    // Integer division truncates when sideGap is not a multiple of 3.
                    when (mRecyclerView.getChildAdapterPosition(view) % 3) {
                        0 -> {
                            outRect.left = 0
                            outRect.right = sideGap * 2 / 3
                        }
                        1 -> {
                            outRect.left = sideGap / 3
                            outRect.right = sideGap / 3
                        }
                        2 -> {
                            outRect.left = sideGap * 2 / 3
                            outRect.right = 0
                        }
                    }
                    outRect.top = 0
                    // Only a bottom gap separates rows; the top inset is always zero.
                    outRect.bottom = bottomGap
                }
            })
        }
    }
}
