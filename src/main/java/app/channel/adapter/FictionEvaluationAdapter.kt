/*
 * Binds a FictionEvaluationData to a rating card that shows a score label, an extra label and a
 * star rating, coloured by one of three EvaluationStyle palettes. onCreateViewHolder inflates the
 * layout with the parent's layout params. The holder then forces full height, caches its child
 * views, and fills them from comicDetail.evaluationInfo, or hides the card when that is null. The
 * holder is also the click listener for two regions: the card opens the evaluation list, and the
 * action region opens the send-evaluation screen or a login prompt. Both regions read the
 * ComicDetail stored in the view's tag, and both report a click event.
 */
package app.channel.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import app.account2.UserSession
import app.comic.util2.SpmReporter
import app.navigation.ReviewRouter
import com.sysato.comic.apps.BaseActivity
import com.sysato.comic.fiction.R
import com.sysato.comic.models.ComicDetailResult.ComicDetail
import com.sysato.comic.view.ComicRatingBar
import com.drakeet.multitype.ItemViewBinder

class FictionEvaluationAdapter : ItemViewBinder<FictionEvaluationData, FictionEvaluationAdapter.EvaluationViewHolder>() {
    /**
     * Each palette pairs title and detail colours for the scored (selected) and unscored
     * (unselected) states with a background drawable. bind picks the pair from
     * evaluationInfo.scored.
     */
    enum class EvaluationStyle(
        @ColorRes
        val selectedTitleColor: Int,
        @ColorRes
        val selectedDetailColor: Int,
        @ColorRes
        val unselectedTitleColor: Int,
        @ColorRes
        val unselectedDetailColor: Int,
        @DrawableRes
        val backgroundRes: Int
    ) {
        BLACK_WHITE(
            selectedTitleColor = R.color.evaluation_black_white_selected_title,
            selectedDetailColor = R.color.evaluation_black_white_selected_detail,
            unselectedTitleColor = R.color.evaluation_black_white_unselected_title,
            unselectedDetailColor = R.color.evaluation_black_white_unselected_detail,
            backgroundRes = R.drawable.evaluation_black_white_background
        ),
        BLACK_BROWN_BLUE_GREEN(
            selectedTitleColor = R.color.evaluation_black_brown_blue_green_selected_title,
            selectedDetailColor = R.color.evaluation_black_brown_blue_green_selected_detail,
            unselectedTitleColor = R.color.evaluation_black_brown_blue_green_unselected_title,
            unselectedDetailColor = R.color.evaluation_black_brown_blue_green_unselected_detail,
            backgroundRes = R.drawable.evaluation_black_brown_blue_green_background
        ),
        WHITE_GREY(
            selectedTitleColor = R.color.evaluation_white_grey_selected_title,
            selectedDetailColor = R.color.evaluation_white_grey_selected_detail,
            unselectedTitleColor = R.color.evaluation_white_grey_unselected_title,
            unselectedDetailColor = R.color.evaluation_white_grey_unselected_detail,
            backgroundRes = R.drawable.evaluation_white_grey_background
        )
    }

    class EvaluationViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val itemLayout: ConstraintLayout = itemView.findViewById(R.id.evaluation_item_layout)
        private val actionLayout: ConstraintLayout = itemView.findViewById(R.id.evaluation_action_layout)
        private val titleView: TextView = itemView.findViewById(R.id.evaluation_title)
        private val subtitleView: TextView = itemView.findViewById(R.id.evaluation_subtitle)
        private val ratingBar: ComicRatingBar = itemView.findViewById(R.id.evaluation_rating_bar)

        /**
         * The view was inflated with its parent and attachToRoot false, so it already carries
         * layout params that can be changed in place. -1 is the value of
         * ViewGroup.LayoutParams.MATCH_PARENT, so the row fills the parent's height.
         */
        init {
            val layoutParams = itemView.layoutParams
            layoutParams.height = -1
        }

        fun bind(data: FictionEvaluationData) {
            val comicDetail = data.comicDetail
            val evaluationInfo = comicDetail.evaluationInfo

            if (evaluationInfo != null) {
                itemLayout.visibility = View.VISIBLE
                // The ComicDetail is stored as the tag of both clickable regions so onClick can
                // read it back without a reference to the bound item.
                itemLayout.tag = comicDetail
                itemLayout.setOnClickListener(this)
                actionLayout.tag = comicDetail
                actionLayout.setOnClickListener(this)

                val str = evaluationInfo.scoreLabel
                // A null or empty score label hides the title instead of showing blank text.
                // VISIBLE is restored in the other branch because holders are reused.
                if (str.isNullOrEmpty()) {
                    titleView.visibility = View.GONE
                } else {
                    titleView.visibility = View.VISIBLE
                    titleView.setText(evaluationInfo.scoreLabel)
                }

                subtitleView.text = evaluationInfo.extraLabel
                // The ratio is multiplied by five: a scoreRatio of 0.8 gives a rating of 4.0.
                ratingBar.setRating(evaluationInfo.scoreRatio * 5)
                val style = data.style
                itemLayout.setBackgroundResource(style.backgroundRes)
                // Colours are resolved against the item view's context on every bind. A scored
                // evaluation uses the selected pair and an unscored one the unselected pair; both
                // text views get a colour either way, so none is left over from a previous item.
                if (evaluationInfo.scored) {
                    titleView.setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            style.selectedTitleColor
                        )
                    )
                    subtitleView.setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            style.selectedDetailColor
                        )
                    )
                } else {
                    titleView.setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            style.unselectedTitleColor
                        )
                    )
                    subtitleView.setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            style.unselectedDetailColor
                        )
                    )
                }
            } else {
                // With no evaluation info, only the card's visibility changes. Tags, listeners and
                // colours from any earlier bind remain on the hidden views.
                itemLayout.visibility = View.GONE
            }
        }

        /**
         * Only the two regions registered in bind use this listener, so the when matches their
         * ids. v is nullable in the interface signature, and a null view is ignored.
         */
        override fun onClick(v: View?) {
            if (v == null) return
            when (v.id) {
                R.id.evaluation_item_layout -> {
                    // The cast depends on bind having set the ComicDetail tag before attaching the
                    // listener.
                    val comicDetail = v.tag as ComicDetail
                    ReviewRouter.openEvaluationList(itemView.context, comicDetail.id)
                    SpmReporter.reportClick(
                        "player_fiction.evaluation_item.item",
                        bundleOf(
                            Pair(
                                "cartoon_id",
                                comicDetail.id
                            )
                        )
                    )
                }

                R.id.evaluation_action_layout -> {
                    // Without an access token, no screen opens and no click is reported. The
                    // view's context is cast to BaseActivity to show the login prompt, so the list
                    // must be hosted in such an activity.
                    if (!UserSession.hasAccessToken()) {
                        (v.context as BaseActivity).showLoginPrompt()
                    } else {
                        val comicDetail = v.tag as ComicDetail
                        ReviewRouter.openSendEvaluation(itemView.context, comicDetail.id)
                        SpmReporter.reportClick(
                            "player_fiction.evaluation_item.action", bundleOf(
                                Pair(
                                    "cartoon_id",
                                    comicDetail.id
                                )
                            )
                        )
                    }
                }

                else -> {
                    // This branch runs only if the listener is attached to a view whose id has no
                    // case here. Any new clickable region needs a matching branch.
                    throw IllegalStateException("Must handle click event.")
                }
            }
        }
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): EvaluationViewHolder {
        // Passing the parent with attachToRoot false gives the view the parent's layout params
        // without adding it, and the holder's init relies on that.
        return EvaluationViewHolder(
            inflater.inflate(
                R.layout.fiction_evaluation_item,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(
        holder: EvaluationViewHolder,
        item: FictionEvaluationData
    ) {
        bindItem(holder, item)
    }

    /**
     * Public entry point that forwards to the holder's bind. onBindViewHolder goes through it.
     */
    fun bindItem(
        holder: EvaluationViewHolder,
        item: FictionEvaluationData
    ) {
        holder.bind(item)
    }
}
