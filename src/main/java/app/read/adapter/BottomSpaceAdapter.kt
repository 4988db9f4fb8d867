/*
 * Renders a BottomSpaceData item as a plain full-width View, 16dp tall, whose background colour
 * comes from one of five colour resources picked by the item's colorIndex. The view holder sets
 * the size once, when it is constructed. bindData applies the colour on a full bind and again when
 * a "payload_change_text_color" payload arrives. This lets a colour change be applied as a partial
 * update.
 */
package app.read.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.util2.DensityUtil
import app.text.BottomSpaceData
import com.sysato.comic.base.ui.R
import com.bravovio.comic.base.res.R as TrueColorR
import com.drakeet.multitype.ItemViewBinder

class BottomSpaceAdapter : ItemViewBinder<BottomSpaceData, BottomSpaceAdapter.BottomSpaceViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): BottomSpaceViewHolder {
        // Nothing is inflated here; the height comes from the layout params set in the holder's
        // constructor.
        return BottomSpaceViewHolder(View(parent.context))
    }

    override fun onBindViewHolder(holder: BottomSpaceViewHolder, item: BottomSpaceData) {
        holder.bindData(item)
    }

    override fun onBindViewHolder(holder: BottomSpaceViewHolder, item: BottomSpaceData, payloads: List<Any>) {
        // An empty payload list goes to the base class, which calls the two-argument
        // onBindViewHolder. Payloads are otherwise checked only at index 0, and any value there
        // other than the colour string leaves the view unchanged.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, item, payloads)
        } else if (payloads[0] == "payload_change_text_color") {
            holder.bindData(item)
        }
    }

    inner class BottomSpaceViewHolder : RecyclerView.ViewHolder {
        constructor(itemView: View) : super(itemView) {
            itemView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(16f))
        }

        fun bindData(readBottomSpaceData: BottomSpaceData) {
            // Only indices 0 to 4 are accepted. For example, a colorIndex of 5 reaches the else
            // branch and throws, failing the bind.
            when (readBottomSpaceData.colorIndex) {
                0 -> {
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, TrueColorR.color.m))
                }

                1 -> {
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, com.sysato.comic.base.ui.R.color.s))
                }

                2 -> {
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, com.sysato.comic.base.ui.R.color.t))
                }

                3 -> {
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, com.sysato.comic.base.ui.R.color.y))
                }

                4 -> {
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, com.sysato.comic.base.ui.R.color.z))
                }

                else -> {
                    throw RuntimeException("error color index: " + readBottomSpaceData.colorIndex)
                }
            }
        }
    }

    companion object
}
