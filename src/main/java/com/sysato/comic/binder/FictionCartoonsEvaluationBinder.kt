/*
 * Shows a comic's evaluation block in a RecyclerView row: it hides the whole block when the detail
 * has no evaluation info, and otherwise fills in the labels, the star rating and the colours.
 * onCreateViewHolder inflates the layout, and EvaluationViewHolder caches its views. bind puts the
 * ComicDetail in the tag of both clickable views and makes the holder their listener. The holder's
 * onClick reads the tag back to open the detail or the evaluation screen and reports the click.
 * The evaluation screen is opened only for a logged-in account. EvaluationStyle holds the resource
 * sets that bind picks its colours and background from.
 */
package com.sysato.comic.binder

import analytics.AnalyticsTracker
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
import com.sysato.comic.account.model.AccountManager
import com.sysato.comic.apps.BaseActivity
import com.sysato.comic.fiction.R
import com.sysato.comic.models.ComicDetailResult.ComicDetail
import com.sysato.comic.view.ComicRatingBar
import evaluation.FictionEvaluationItem
import itembinder.BaseItemBinder
import navigation.CartoonNavigator

/**
 * Expects holders made by its own onCreateViewHolder and items that are FictionEvaluationItem.
 * Either cast fails with a ClassCastException otherwise.
 */
class FictionCartoonsEvaluationBinder : BaseItemBinder() {
    override fun bind(holder: RecyclerView.ViewHolder, item: Any) {
        val vh = holder as EvaluationViewHolder
        val evaluationItem = item as FictionEvaluationItem

        val detailInfo = evaluationItem.detail
        // Without evaluation info the row is only hidden. The tags and listeners set by an earlier
        // bind of a recycled holder are left in place.
        if (detailInfo.evaluationInfo == null) {
            vh.containerView.visibility = View.GONE
        } else {
            val evaluationInfo = detailInfo.evaluationInfo!!
            vh.containerView.visibility = View.VISIBLE
            // The tag is how onClick finds the detail, since one listener (the holder) serves both
            // views and tells them apart by id.
            vh.containerView.tag = detailInfo
            vh.containerView.setOnClickListener(vh)

            vh.actionView.tag = detailInfo
            vh.actionView.setOnClickListener(vh)

            // A null or empty extraLabel hides the view. This matters on recycled rows, which
            // could otherwise keep an old label visible.
            if (!evaluationInfo.extraLabel.isNullOrEmpty()) {
                vh.extraLabelView.visibility = View.VISIBLE
                vh.extraLabelView.text = evaluationInfo.extraLabel
            } else {
                vh.extraLabelView.visibility = View.GONE
            }
            vh.scoreLabelView.text = evaluationInfo.scoreLabel

            // The fraction is scaled to five stars, so a percent of 0.6 gives a rating of 3.0.
            vh.ratingBar.rating = evaluationInfo.percent * 5f

            val evaluationStyle = evaluationItem.style
            vh.containerView.setBackgroundResource(evaluationStyle.containerBg)
            // A scored evaluation uses the normal colour pair and an unscored one uses the
            // un_scored pair. The background is the same in both cases.
            if (evaluationInfo.scored) {
                vh.extraLabelView.setTextColor(ContextCompat.getColor(vh.itemView.context, evaluationStyle.extraLabelColor))
                vh.scoreLabelView.setTextColor(ContextCompat.getColor(vh.itemView.context, evaluationStyle.scoreLabelColor))
            } else {
                vh.extraLabelView.setTextColor(ContextCompat.getColor(vh.itemView.context, evaluationStyle.unScoredExtraLabelColor))
                vh.scoreLabelView.setTextColor(ContextCompat.getColor(vh.itemView.context, evaluationStyle.unScoredScoreLabelColor))
            }
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.fiction_evaluation_binder, parent, false)
        return EvaluationViewHolder(view)
    }

    /**
     * Acts as the click listener for its own views, so bind can attach it without creating a new
     * listener for each row.
     */
    class EvaluationViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {

        val containerView: ConstraintLayout =
            itemView.findViewById(R.id.evaluation_container)
        val actionView: ConstraintLayout =
            itemView.findViewById(R.id.evaluation_action)
        val extraLabelView: TextView =
            itemView.findViewById(R.id.tv_evaluation_label)
        val scoreLabelView: TextView =
            itemView.findViewById(R.id.tv_score_label)
        val ratingBar: ComicRatingBar =
            itemView.findViewById(R.id.ratingbar)

        init {
            // Replaces the height taken from the parent's layout params at inflate time, so the
            // row fills the parent's height.
            itemView.layoutParams.height = RecyclerView.LayoutParams.MATCH_PARENT
        }

        /**
         * A null view is ignored. Both branches expect the tag set by bind to be a ComicDetail.
         */
        override fun onClick(v: View?) {
            if (v != null) {
                when (v.id) {
                    R.id.evaluation_container -> {
                        val detailInfo = v.tag as ComicDetail
                        CartoonNavigator.openDetail(itemView.context, detailInfo.id)
                        AnalyticsTracker.reportClick(
                            "player_fiction.evaluation_item.item",
                            bundleOf("cartoon_id" to detailInfo.id)
                        )
                    }
                    R.id.evaluation_action -> {
                        // The cast requires the view's context to be a BaseActivity. Otherwise it
                        // throws a ClassCastException before the login prompt is shown.
                        if (!AccountManager.isLogin()) {
                            (v.context as BaseActivity).showLoginPrompt()
                        } else {
                            val detailInfo = v.tag as ComicDetail
                            CartoonNavigator.openEvaluation(itemView.context, detailInfo.id)
                            AnalyticsTracker.reportClick(
                                "player_fiction.evaluation_item.action",
                                bundleOf("cartoon_id" to detailInfo.id)
                            )
                        }
                    }
                    else -> {
                        // Any view other than the two bound ids that gets this listener makes the
                        // click crash.
                        throw IllegalStateException("Must handle click event.")
                    }
                }
            }
        }

    }

    /**
     * Each constant bundles five resource ids: a label/score colour pair for scored evaluations, a
     * pair for unscored ones, and the container background.
     */
    enum class EvaluationStyle(
        @ColorRes val extraLabelColor: Int,
        @ColorRes val scoreLabelColor: Int,
        @ColorRes val unScoredExtraLabelColor: Int,
        @ColorRes val unScoredScoreLabelColor: Int,
        @DrawableRes val containerBg: Int
    ) {
        BLACK_WHITE(
            R.color.fiction_evaluation_extra_label_color_white,
            R.color.fiction_evaluation_score_label_color_white,
            R.color.fiction_evaluation_extra_label_color_white_un_scored,
            R.color.fiction_evaluation_score_label_color_white_un_scored,
            R.drawable.fiction_evaluation_container_bg
        ),
        BLACK_BROWN_BLUE_GREEN(
            R.color.fiction_evaluation_extra_label_color_brown,
            R.color.fiction_evaluation_score_label_color_brown,
            R.color.fiction_evaluation_extra_label_color_brown_un_scored,
            R.color.fiction_evaluation_score_label_color_brown_un_scored,
            R.drawable.fiction_evaluation_container_brown_bg
        ),
        WHITE_GREY(
            R.color.fiction_evaluation_extra_label_color_grey,
            R.color.fiction_evaluation_score_label_color_grey,
            R.color.fiction_evaluation_extra_label_color_grey_un_scored,
            R.color.fiction_evaluation_score_label_color_grey_un_scored,
            R.drawable.fiction_evaluation_container_dark_bg
        )
    }
}
