/*
 * Binds LoadingItem to a LoadingView that is created directly in onCreateViewHolder, with params
 * that fill the parent. In a staggered grid the row spans all columns.
 */
package app.ui.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.sysato.comic.layouts.LoadingView
import com.drakeet.multitype.ItemViewBinder

class LoadingItemAdapter : ItemViewBinder<LoadingItem, LoadingItemAdapter.LoadingViewHolder>() {
    class LoadingViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onBindViewHolder(holder: LoadingViewHolder, data: LoadingItem) {
        /**
         * The cast holds because onCreateViewHolder only creates LoadingView items.
         */
        val self = holder.itemView as LoadingView
        /**
         * resetMeasuredHeight runs on every bind, before the params are replaced.
         */
        self.resetMeasuredHeight()
        /**
         * In a staggered grid, full-span params stretch the row across every column; otherwise
         * plain match-parent params are used.
         */
        if (data.isStaggeredGrid) {
            val params = StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            params.setFullSpan(true)
            holder.itemView.layoutParams = params
        } else {
            holder.itemView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): LoadingViewHolder = LoadingViewHolder(LoadingView(inflater.context))
}
