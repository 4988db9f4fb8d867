/*
 * Shows an EndItem as a full-size empty-state view in a RecyclerView, with the item's text.
 * onCreateViewHolder inflates the shared empty layout. onBindViewHolder fills the text and
 * replaces the view's layout params with MATCH_PARENT ones, using staggered-grid params when the
 * item asks for fullSpan.
 */
package com.sysato.comic.multiTypeAdapter.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import binder.BaseItemBinder
import com.sysato.comic.base.ui.R
import item.EndItem

class EmptyItemBinder : BaseItemBinder<EndItem, EmptyItemBinder.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Looked up on first access and cached, so findViewById runs once per holder.
         */
        val mEmptyText: TextView by lazy {
            itemView.findViewById(R.id.loading_empty_text)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.base_ui_loading_empty_view, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: EndItem) {
        holder.itemView.layoutParams.height = -1

        holder.mEmptyText.text = item.text

        if (item.fullSpan) {
            // Take the whole row in a staggered grid
            val lp = StaggeredGridLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            lp.f = true
            holder.itemView.layoutParams = lp
        } else {
            // Plain params are set when fullSpan is false, so a reused holder does not keep
            // staggered params from an earlier bind.
            holder.itemView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }
}
