/*
 * Shows a comic's evaluation row with a title label, an optional score label, a star rating and
 * two tappable areas. Both click listeners are passed in from outside. On each bind the holder
 * tags both areas with the current ComicDetail, so a listener can read the comic from the clicked
 * view's tag. A full bind runs bindEvaluation, which sets the content and then applies the colour
 * scheme. A "payload_change_text_color" payload runs only applyColorScheme, so text, rating and
 * tags keep their values.
 */
package app.comic.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.sysato.comic.base.ui.R
import com.sysato.comic.view.ComicRatingBar
import typeregistry.BindViewAdapter

/**
 * itemClickListener is attached to the whole evaluation layout and actionClickListener to the
 * inner action layout. Each one receives the tapped view, and that view's tag holds the
 * ComicDetail.
 */
class EvaluationAdapter(private val actionClickListener: View.OnClickListener,
                        private val itemClickListener: View.OnClickListener
) : BindViewAdapter<EvaluationAdapter.EvaluationViewHolder, EvaluationData2>() {

    override fun onCreatePlainViewHolder(inflater: LayoutInflater, parent: ViewGroup): EvaluationViewHolder {
        val root = inflater.inflate(R.layout.K, parent, false)
        return EvaluationViewHolder(root)
    }

    override fun onBindItem(holder: EvaluationViewHolder, item: EvaluationData2) {
        holder.bindEvaluation(item)
    }

    /**
     * Only the first payload is inspected, and any other first payload leaves the row untouched.
     * An empty list goes to the base class's bind.
     */
    override fun onBindPayloadsItem(holder: EvaluationViewHolder, item: EvaluationData2, payloads: List<Any>) {
        if (payloads.isNotEmpty()) {
            if (payloads[0] == "payload_change_text_color") {
                holder.applyColorScheme(item)
            }
        } else {
            super.onBindPayloadsItem(holder, item, payloads)
        }
    }

    /**
     * The five views are looked up once, when the holder is created, and are reused on every bind.
     * They are non-null properties, so the inflated layout must contain each of these ids.
     */
    inner class EvaluationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val itemLayout: ConstraintLayout = itemView.findViewById(R.id.A)
        private val actionLayout: ConstraintLayout = itemView.findViewById(R.id.z)
        private val titleView: TextView = itemView.findViewById(R.id.k1)
        private val subtitleView: TextView = itemView.findViewById(R.id.v1)
        private val ratingBar: ComicRatingBar = itemView.findViewById(R.id.E0)

        fun bindEvaluation(item: EvaluationData2) {
            val comic = item.comicDetail
            val info = comic.evaluationInfo
            // With no evaluation info, only itemLayout is hidden. Tags, listeners, text and
            // colours are not touched on this branch.
            if (info != null) {
                itemLayout.visibility = View.VISIBLE
                // Tags and listeners are set again on every bind because holders are recycled.
                // Without this, a tap could report the comic this holder showed earlier.
                itemLayout.tag = comic
                itemLayout.setOnClickListener(itemClickListener)
                actionLayout.tag = comic
                actionLayout.setOnClickListener(actionClickListener)
                titleView.text = info.extraLabel
                // The subtitle's visibility is set in both branches. A recycled holder may still
                // show a score label from an earlier, scored comic.
                if (info.scored) {
                    subtitleView.visibility = View.VISIBLE
                    subtitleView.text = info.scoreLabel
                } else {
                    subtitleView.visibility = View.GONE
                }
                // getScoreRatio() is a 0..1 fraction of the five-star scale
                ratingBar.setRating(info.getScoreRatio() * 5f)
                // Colours are applied last, so a freshly bound row already matches colorIndex.
                // This call only runs when info is present, but the payload path calls
                // applyColorScheme whether info is present or not.
                applyColorScheme(item)
            } else {
                itemLayout.visibility = View.GONE
            }
        }

        /**
         * Indices 0 to 3 share drawable o0 and title colour R.color.m and differ only in the row
         * background. Index 4 switches to drawable n0 and the base-res colour m. R.color.m and
         * com.bravovio.comic.base.res.R.color.m come from different R classes and are separate
         * resources. Backgrounds match the other detail adapters for the same index. Indices
         * outside 0 to 4 throw.
         */
        fun applyColorScheme(item: EvaluationData2) {
            when (item.colorIndex) {
                0 -> {
                    // Each branch replaces itemLayout's whole background, title colour and row
                    // background. This way a holder moved from one index to another carries no
                    // leftover styling.
                    itemLayout.background = ContextCompat.getDrawable(
                        itemView.context,
                        R.drawable.o0
                    )
                    titleView.setTextColor(
                        ContextCompat.getColor(itemView.context, R.color.m)
                    )
                    itemView.setBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context,
                            com.bravovio.comic.base.res.R.color.m
                        )
                    )
                }
                1 -> {
                    itemLayout.background = ContextCompat.getDrawable(
                        itemView.context,
                        R.drawable.o0
                    )
                    titleView.setTextColor(
                        ContextCompat.getColor(itemView.context, R.color.m)
                    )
                    itemView.setBackgroundColor(
                        ContextCompat.getColor(itemView.context, R.color.s)
                    )
                }
                2 -> {
                    itemLayout.background = ContextCompat.getDrawable(
                        itemView.context,
                        R.drawable.o0
                    )
                    titleView.setTextColor(
                        ContextCompat.getColor(itemView.context, R.color.m)
                    )
                    itemView.setBackgroundColor(
                        ContextCompat.getColor(itemView.context, R.color.t)
                    )
                }
                3 -> {
                    itemLayout.background = ContextCompat.getDrawable(
                        itemView.context, R.drawable.o0
                    )
                    titleView.setTextColor(
                        ContextCompat.getColor(itemView.context, R.color.m)
                    )
                    itemView.setBackgroundColor(
                        ContextCompat.getColor(itemView.context, R.color.y)
                    )
                }
                4 -> {
                    itemLayout.background = ContextCompat.getDrawable(
                        itemView.context, R.drawable.n0
                    )
                    titleView.setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            com.bravovio.comic.base.res.R.color.m
                        )
                    )
                    itemView.setBackgroundColor(
                        ContextCompat.getColor(itemView.context, R.color.z)
                    )
                }
                else -> {
                    // The bad index goes into the message. For example, colorIndex 5 throws "error
                    // color index: 5" from inside the bind.
                    throw RuntimeException("error color index: " + item.colorIndex)
                }
            }
        }
    }
}
