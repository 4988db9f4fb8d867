/*
 * Shows an update-tip row: a line of text and a divider over a themed background. A full bind sets
 * the text and then the theme. A "payload_change_text_color" payload reapplies only the theme, so
 * the text stays as it was.
 */
package app.comic.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.sysato.comic.base.ui.R
import typeregistry.BindViewAdapter

class ReadUpdateTipAdapter :
    BindViewAdapter<ReadUpdateTipAdapter.ReadUpdateTipViewHolder, ReadUpdateTipData>() {

    /**
     * The passed inflater is not used; the layout is inflated from the parent's context with
     * attachToRoot false, since RecyclerView attaches the view.
     */
    override fun onCreatePlainViewHolder(inflater: LayoutInflater, parent: ViewGroup): ReadUpdateTipViewHolder {
        val root =
            LayoutInflater.from(parent.context).inflate(R.layout.N, parent, false)
        return ReadUpdateTipViewHolder(root)
    }

    override fun onBindItem(holder: ReadUpdateTipViewHolder, item: ReadUpdateTipData) {
        // Text is set only on full binds. Colour-only payload updates keep whatever text the row
        // already shows.
        holder.titleView.setText(item.text)
        holder.applyTheme(item)
    }

    /**
     * Only the first payload is checked, and any other first payload changes nothing. An empty
     * list goes to the base class's bind.
     */
    override fun onBindPayloadsItem(holder: ReadUpdateTipViewHolder, item: ReadUpdateTipData, payloads: List<Any>) {
        if (payloads.isNotEmpty()) {
            if (payloads[0] == "payload_change_text_color") {
                holder.applyTheme(item)
            }
        } else {
            super.onBindPayloadsItem(holder, item, payloads)
        }
    }

    inner class ReadUpdateTipViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * titleView is public because the adapter writes the text directly. The divider stays
         * private, and only applyTheme touches it.
         */
        val titleView: TextView
        private val divider: View

        init {
            titleView = itemView.findViewById(R.id.a1)
            divider = itemView.findViewById(R.id.h)
        }

        fun applyTheme(item: ReadUpdateTipData) {
            // The title is n for indices 0 to 3 and base-res m for 4. The divider takes C, D, E, F
            // and G in index order. Backgrounds follow the same per-index colours as the other
            // detail rows. For example, index 2 gives title n, divider E and background t.
            when (item.colorIndex) {
                0 -> {
                    titleView.setTextColor(
                        ContextCompat.getColor(itemView.context, R.color.n)
                    )
                    divider.setBackgroundColor(
                        ContextCompat.getColor(itemView.context, R.color.C)
                    )
                    itemView.setBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context,
                            com.bravovio.comic.base.res.R.color.m
                        )
                    )
                }
                1 -> {
                    titleView.setTextColor(
                        ContextCompat.getColor(itemView.context, R.color.n)
                    )
                    divider.setBackgroundColor(
                        ContextCompat.getColor(itemView.context, R.color.D)
                    )
                    itemView.setBackgroundColor(
                        ContextCompat.getColor(itemView.context, R.color.s)
                    )
                }
                2 -> {
                    titleView.setTextColor(
                        ContextCompat.getColor(itemView.context, R.color.n)
                    )
                    divider.setBackgroundColor(
                        ContextCompat.getColor(itemView.context, R.color.E)
                    )
                    itemView.setBackgroundColor(
                        ContextCompat.getColor(itemView.context, R.color.t)
                    )
                }
                3 -> {
                    titleView.setTextColor(
                        ContextCompat.getColor(itemView.context, R.color.n)
                    )
                    divider.setBackgroundColor(
                        ContextCompat.getColor(itemView.context, R.color.F)
                    )
                    itemView.setBackgroundColor(
                        ContextCompat.getColor(itemView.context, R.color.y)
                    )
                }
                4 -> {
                    titleView.setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            com.bravovio.comic.base.res.R.color.m
                        )
                    )
                    divider.setBackgroundColor(
                        ContextCompat.getColor(itemView.context, R.color.G)
                    )
                    itemView.setBackgroundColor(
                        ContextCompat.getColor(itemView.context, R.color.z)
                    )
                }
                else -> {
                    // Indices outside 0 to 4 throw during binding, and the message carries the bad
                    // value.
                    throw RuntimeException("error color index: " + item.colorIndex)
                }
            }
        }
    }
}
