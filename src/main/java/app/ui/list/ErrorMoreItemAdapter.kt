/*
 * A MultiType binder shows ErrorMoreItem as a retry row inflated from R.layout.B. Any tap on the
 * row calls the constructor listener with no arguments.
 */
package app.ui.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.sysato.comic.base.ui.R
import com.drakeet.multitype.ItemViewBinder

class ErrorMoreItemAdapter(private val listener: () -> Unit) : ItemViewBinder<ErrorMoreItem, ErrorMoreItemAdapter.ErrorMoreViewHolder>() {
    class ErrorMoreViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onBindViewHolder(holder: ErrorMoreViewHolder, data: ErrorMoreItem) {
        /**
         * The click listener is set again on each bind, because holders are recycled between rows.
         */
        holder.itemView.setOnClickListener(this@ErrorMoreItemAdapter::onRetryClick)
        /**
         * Layout params are replaced on every bind, since a recycled holder may carry another
         * row's params. In a staggered grid, full-span StaggeredGridLayoutManager params stretch
         * the row across all columns; otherwise plain params apply, full width and wrap-content
         * height.
         */
        if (data.isStaggeredGrid) {
            val params = StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.setFullSpan(true)
            holder.itemView.layoutParams = params
        } else {
            holder.itemView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun onRetryClick(v: View?) {
        listener()
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ErrorMoreViewHolder = ErrorMoreViewHolder(inflater.inflate(R.layout.B, parent, false))
}
