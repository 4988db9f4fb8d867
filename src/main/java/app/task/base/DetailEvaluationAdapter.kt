/*
 * Binds a ComicSyncTask's ComicDetail into one detail-page section. The section holds an optional
 * evaluation card, a description with a highlighted #…# span, split tags, an optional cover and
 * title block for isType2 items, and counters for likes, favorites and rewards. The holder wires
 * the four tab lambdas once in init, and sets data-dependent tags and listeners again on every
 * bind. Partial rebinds through payloads refresh only the favorite or like state. The
 * evaluation-card click reads back the ComicDetail that bind stored as the view's tag, so bind
 * must run before that click can be handled.
 */
package app.task.base

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import app.dormenix.FavoriteManager
import app.evaluation.ComicRouter
import app.comic.util2.NumberFormatter
import app.comic.util2.SpmReporter
import app.task.ComicSyncTask
import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.detail.R
import com.sysato.comic.layouts.detail.DetailInfoTagView
import com.sysato.comic.models.ComicDetailResult.ComicDetail
import com.sysato.comic.view.ComicRatingBar
import java.util.Collections
import com.drakeet.multitype.ItemViewBinder

/**
 * Each lambda receives the clicked view. evaluationActionClickListener is attached in bind to
 * comicEvaluationActionLayout, whose tag holds the current ComicDetail.
 */
class DetailEvaluationAdapter(private val tabLikeClickListener: (View) -> Unit,
                              private val tabRewardClickListener: (View) -> Unit,
                              private val tabFavoriteClickListener: (View) -> Unit,
                              private val tabShareClickListener: (View) -> Unit,
                              private val evaluationActionClickListener: (View) -> Unit)
    : ItemViewBinder<ComicSyncTask, DetailEvaluationAdapter.DetailEvaluationHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): DetailEvaluationHolder {
        return DetailEvaluationHolder(inflater.inflate(R.layout.detail_info_evaluation, parent, false))
    }

    override fun onBindViewHolder(holder: DetailEvaluationHolder, item: ComicSyncTask) {
        holder.bind(item)
    }

    /**
     * Only the first payload is examined, and any value other than the two keys throws. An empty
     * payload list is passed to the base class, which does a full bind through the two-argument
     * overload.
     */
    override fun onBindViewHolder(holder: DetailEvaluationHolder, item: ComicSyncTask, payloads: List<Any>) {
        if (payloads.isNotEmpty()) {
            when (payloads[0]) {
                // The favorite payload touches only the favorite icon and the left counter; the
                // rest of the section keeps its earlier state.
                PAYLOAD_FAVORITE_KEY -> holder.bindFavorite(item.model)
                PAYLOAD_LIKE_KEY -> holder.bindLike(item)
                else -> {
                    throw IllegalStateException("Must use supported payload")
                }
            }
        } else {
            super.onBindViewHolder(holder, item, payloads)
        }
    }

    /**
     * The holder is inner so that init can reach the adapter's constructor lambdas.
     */
    inner class DetailEvaluationHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val cover: SimpleDraweeView = itemView.findViewById(R.id.i0)
        private val flag: TextView = itemView.findViewById(R.id.y0)
        private val hashTags: TextView = itemView.findViewById(R.id.u0)
        private val mDescription: TextView = itemView.findViewById(R.id.D)
        private val mExpandButton: ImageView = itemView.findViewById(R.id.E)
        private val mTagInfo: DetailInfoTagView = itemView.findViewById(R.id.G)
        private val mAuthor: TextView = itemView.findViewById(R.id.F)

        private val tvThreeTabLeft: TextView = itemView.findViewById(R.id.B0)
        private val tvThreeTabMiddle: TextView = itemView.findViewById(R.id.C0)
        private val tvThreeTabRight: TextView = itemView.findViewById(R.id.D0)
        private val likeTab: RelativeLayout = itemView.findViewById(R.id.q0)
        private val rewardTab: RelativeLayout = itemView.findViewById(R.id.r0)
        private val favoriteTab: RelativeLayout = itemView.findViewById(R.id.p0)
        private val shareTab: RelativeLayout = itemView.findViewById(R.id.s0)
        private val ivFavoriteIcon: ImageView = itemView.findViewById(R.id.k0)
        private val ivLikeIcon: ImageView = itemView.findViewById(R.id.l0)

        private val clEvaluation: ConstraintLayout = itemView.findViewById(R.id.h0)
        private val comicEvaluationActionLayout: ConstraintLayout = itemView.findViewById(R.id.g0)
        private val tvComic: TextView = itemView.findViewById(R.id.x0)
        private val tvComicHot: TextView = itemView.findViewById(R.id.z0)
        private val ratingBar: ComicRatingBar = itemView.findViewById(R.id.n0)

        init {
            likeTab.setOnClickListener {
                tabLikeClickListener.invoke(it)
            }
            rewardTab.setOnClickListener {
                tabRewardClickListener.invoke(it)
            }
            favoriteTab.setOnClickListener {
                tabFavoriteClickListener.invoke(it)
            }
            shareTab.setOnClickListener {
                tabShareClickListener.invoke(it)
            }

            // Only the expand button uses this holder as a listener here; the evaluation card is
            // registered in bind, and onClick handles both ids.
            mExpandButton.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            if (v == null) return
            when (v.id) {
                R.id.E -> {
                    // Expanding allows up to 100 lines rather than removing the limit, and hiding
                    // the button leaves no way to collapse again.
                    mDescription.maxLines = 100
                    mExpandButton.visibility = View.GONE
                }
                R.id.h0 -> {
                    // This cast depends on bind having stored the ComicDetail as this view's tag.
                    val detail: ComicDetail = v.tag as ComicDetail
                    ComicRouter.openComicDetail(itemView.context, detail.id)
                    // isType2 selects which click key is reported; both keys carry the same
                    // cartoon_id.
                    if (detail.isType2) {
                        SpmReporter.reportClick("player_video.evaluation.item", bundleOf("cartoon_id" to detail.id))
                    } else {
                        SpmReporter.reportClick("detail.evaluation.item", bundleOf("cartoon_id" to detail.id))
                    }
                }
                else -> {
                    // Any view other than the expand button or the evaluation card that routes
                    // here throws.
                    error("Must handle click event.")
                }
            }
        }

        fun bind(data: ComicSyncTask) {
            val detail = data.model
            // 评价部分start
            if (detail.evaluationInfo != null) {
                clEvaluation.apply {
                    visibility = View.VISIBLE
                    tag = detail
                    setOnClickListener(this@DetailEvaluationHolder)
                }
                comicEvaluationActionLayout.tag = detail
                comicEvaluationActionLayout.setOnClickListener(evaluationActionClickListener)
                detail.evaluationInfo.run {
                    if (!scoreLabel.isNullOrEmpty()) {
                        tvComic.apply {
                            visibility = View.VISIBLE
                            tvComic.text = detail.evaluationInfo.scoreLabel
                        }
                    } else {
                        tvComic.visibility = View.GONE
                    }
                    if (!detail.evaluationInfo.extraLabel.isNullOrEmpty()) {
                        tvComicHot.apply {
                            visibility = View.VISIBLE
                            text = detail.evaluationInfo.extraLabel
                        }
                    } else {
                        tvComicHot.visibility = View.GONE
                    }
                    // The ratio is multiplied by 5 before it reaches the bar, e.g. a scoreRatio of
                    // 0.8 gives a rating of 4.0.
                    ratingBar.setRating(detail.evaluationInfo.scoreRatio * 5)
                }
            } else {
                clEvaluation.visibility = View.GONE
            }
            // 评价部分end

            if (!TextUtils.isEmpty(detail.description)) {
                mDescription.visibility = View.VISIBLE
                // Removing CR and LF first keeps the span indices found below aligned with the
                // text that is displayed.
                var description = detail.description.replace("[\\r\\n]".toRegex(), "")
                val stIndex: Int = description.indexOf("#", startIndex = 0, ignoreCase = false)
                // The span runs from the first '#' through the next one. For "ab#tag#cd", stIndex
                // is 2 and the second '#' is at 6, so edIndex is 7 and "#tag#" is colored. With no
                // '#' or only one, edIndex becomes 0, the range check fails and the plain text is
                // shown.
                val edIndex: Int = description.indexOf("#", startIndex = stIndex + 1, ignoreCase = false) + 1
                if (stIndex in 0..(edIndex - 1)) {
                    val spannableString = SpannableStringBuilder()
                    spannableString.append(description)
                    val flagSpan = ForegroundColorSpan(itemView.context.resources.getColor(com.bravovio.comic.base.res.R.color.i))
                    // The end index is exclusive, which is why edIndex was bumped by one to
                    // include the closing '#'.
                    spannableString.setSpan(flagSpan, stIndex, edIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    mDescription.text = spannableString
                } else {
                    mDescription.text = description
                }

            } else {
                mDescription.visibility = View.GONE
            }

            val tagName = detail.tagName
            val tags: MutableList<String>
            if (!tagName.isNullOrEmpty()) {
                mTagInfo.visibility = View.VISIBLE
                tags = ArrayList()
                // Splitting "A/B" yields two tags; empty segments such as those in "A//B" are kept
                // as empty titles.
                Collections.addAll(tags, *tagName.split("/").toTypedArray())
                mTagInfo.setTagTitles(tags.toTypedArray())
            } else {
                mTagInfo.visibility = View.GONE
            }
            // For isType2 items the extra block shows the cover image, the title in flag, the
            // author in hashTags and the formatted watch count in mAuthor; otherwise all four are
            // hidden.
            if (detail.isType2) {
                cover.apply {
                    visibility = View.VISIBLE
                    setImageURI(detail.imgUrl)
                }
                flag.apply {
                    visibility = View.VISIBLE
                    text = detail.title
                }
                hashTags.apply {
                    visibility = View.VISIBLE
                    text = detail.author
                }
                mAuthor.apply {
                    visibility = View.VISIBLE
                    text = NumberFormatter.formatCount(itemView.context, detail.watchCount)
                }
            } else {
                cover.visibility = View.GONE
                flag.visibility = View.GONE
                hashTags.visibility = View.GONE
                mAuthor.visibility = View.GONE
            }
            // The middle tab shows likes, the left tab shows favorites through bindFavorite, and
            // the right tab shows rewardRice.
            ivLikeIcon.isSelected = detail.liked
            tvThreeTabMiddle.text = NumberFormatter.formatCount(itemView.context, detail.likeCount)
            bindFavorite(detail)
            tvThreeTabRight.text = NumberFormatter.formatCount(itemView.context, detail.rewardRice)
        }

        /**
         * Favorite state comes from FavoriteManager rather than from the model. The left counter
         * shows collectCount only when favorited; otherwise it shows a fixed string resource.
         */
        fun bindFavorite(comicDetail: ComicDetail) {
            if (FavoriteManager.isFavorited(ivFavoriteIcon.context, comicDetail)) {
                ivFavoriteIcon.isSelected = true
                tvThreeTabLeft.text = NumberFormatter.formatCount(itemView.context, comicDetail.collectCount)
            } else {
                ivFavoriteIcon.isSelected = false
                tvThreeTabLeft.setText(com.bravovio.comic.base.res.R.string.c0)
            }
        }

        fun bindLike(item: ComicSyncTask) {
            // bindLike reads liked and likeCount from the model, so the model must be updated
            // before the like payload is sent.
            ivLikeIcon.isSelected = item.model.liked
            tvThreeTabMiddle.text = NumberFormatter.formatCount(itemView.context, item.model.likeCount)
        }
    }

    companion object {
        /**
         * These keys are compared by equality against the first payload in the payload overload of
         * onBindViewHolder.
         */
        private const val PAYLOAD_FAVORITE_KEY = "payload_favorite_key"
        private const val PAYLOAD_LIKE_KEY = "payload_like_key"
    }
}
