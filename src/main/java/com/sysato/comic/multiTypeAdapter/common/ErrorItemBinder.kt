/*
 * Shows an ErrorItem as a full-size network-error view whose tap calls the listener given at
 * construction. onBindViewHolder sets the item's message only when it has text and wires the
 * click. It then sets MATCH_PARENT layout params, using staggered-grid ones when fullSpan is set.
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
import item.ErrorItem

class ErrorItemBinder(val listener: () -> Unit) : BaseItemBinder<ErrorItem, ErrorItemBinder.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val mErrorMessage: TextView by lazy {
            itemView.findViewById(R.id.error_text)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.base_ui_network_error_layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ErrorItem) {
        val errorMessage = item.message
        // A null or empty message leaves the TextView as it is, so it shows the layout's text or,
        // on a reused holder, the message from an earlier bind.
        if (!errorMessage.isNullOrEmpty()) {
            holder.mErrorMessage.text = errorMessage
        }

        // The whole row is the tap target; the listener takes no arguments, so it cannot tell
        // which error item was tapped.
        holder.itemView.setOnClickListener {
            listener()
        }

        if (item.fullSpan) {
            // Take the whole row in a staggered grid
            val lp = StaggeredGridLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            lp.f = true
            holder.itemView.layoutParams = lp
        } else {
            holder.itemView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

}
