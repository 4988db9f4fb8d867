/*
 * Binds EvaluationListItem rows for a MultiType list: the binder inflates each row and its view
 * holder caches the row's views once. A full bind sets every view from the item and ends by
 * refreshing the like state. A payload bind containing 1 refreshes only that like state. The three
 * click callbacks come from the constructor and receive the clicked view, whose tag carries the
 * data: the item id on the report button, the user id on the cover image, and the whole item on
 * the like count.
 */
package app.evaluation.ui

import app.account2.UserSession
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.evaluation.R
import com.sysato.comic.evaluation.list.model.EvaluationListItem
import me.zhanghai.android.materialratingbar.MaterialRatingBar
import app.util2.ColorResolver
import app.util2.ResourceStrings
import com.drakeet.multitype.ItemViewBinder
import app.comic.util2.NumberFormatter
import app.comic.util2.TimeFormatUtils

class EvaluationListAdapter(
    private val coverClickListener: (View) -> Unit,
    private val likeClickListener: (View) -> Unit,
    private val reportClickListener: (View) -> Unit
) : ItemViewBinder<EvaluationListItem, EvaluationListAdapter.EvaluationViewHolder>() {

    override fun onCreateViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): EvaluationViewHolder {
        // attachToRoot is false because the RecyclerView adds the row view to the parent itself.
        return EvaluationViewHolder(
            itemView = layoutInflater.inflate(R.layout.itemEvaluationList, parent, false)
        )
    }

    override fun onBindViewHolder(holder: EvaluationViewHolder, item: EvaluationListItem) {
        bindItem(holder, item)
    }

    /**
     * Called for partial updates; the payload list decides whether a full or a like-only bind
     * happens.
     */
    override fun onBindViewHolder(holder: EvaluationViewHolder, item: EvaluationListItem, payloads: List<Any>) {
        bindItemWithPayloads(holder, item, payloads)
    }

    fun bindItem(holder: EvaluationViewHolder, item: EvaluationListItem) {
        holder.bind(item)
    }

    fun bindItemWithPayloads(
        holder: EvaluationViewHolder,
        item: EvaluationListItem,
        payloads: List<Any>
    ) {
        if (payloads.isEmpty()) {
            // An empty payload list means a normal bind, so this falls back to the base class
            // handling, which performs the full bind.
            super.onBindViewHolder(
                holder,
                item,
                payloads
            )
            return
        }

        // Payload 1 refreshes only the like state.
        if (payloads.contains(1)) {
            // Payloads that are non-empty but do not contain 1 change nothing, so a payload list
            // of [2] leaves the row as it was.
            holder.bindLikeState(item)
        }
    }

    /**
     * Declared inner so the holder can reach the adapter's three click callbacks.
     */
    inner class EvaluationViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        private val coverFrameImage: SimpleDraweeView =
            itemView.findViewById(R.id.coverFrameImage)

        private val coverImage: SimpleDraweeView =
            itemView.findViewById(R.id.coverImage)

        private val roleBadge: ImageView =
            itemView.findViewById(R.id.roleBadge)

        private val nicknameText: TextView =
            itemView.findViewById(R.id.nicknameText)

        private val levelText: TextView =
            itemView.findViewById(R.id.levelText)

        private val medalImageFirst: SimpleDraweeView =
            itemView.findViewById(R.id.medalImageFirst)

        private val medalImageSecond: SimpleDraweeView =
            itemView.findViewById(R.id.medalImageSecond)

        private val medalImageThird: SimpleDraweeView =
            itemView.findViewById(R.id.medalImageThird)

        private val createdAtText: TextView =
            itemView.findViewById(R.id.createdAtText)

        private val contentText: TextView =
            itemView.findViewById(R.id.contentText)

        private val likeCountText: TextView =
            itemView.findViewById(R.id.likeCountText)

        private val ratingBar: MaterialRatingBar =
            itemView.findViewById(R.id.ratingBar)

        private val reportButton: ImageView =
            itemView.findViewById(R.id.reportButton)

        /**
         * Rows are recycled, so every branch below sets both states: visibility, tag and listener.
         * A row must not keep values left from the item it showed before.
         */
        fun bind(item: EvaluationListItem) {
            // -1 marks a row without an id. Such a row has its report tag and listener cleared in
            // this bind.
            if (item.id != -1) {
                reportButton.setTag(item.id)
                val reportListener = reportClickListener
                reportButton.setOnClickListener {
                    reportListener(it)
                }
            } else {
                reportButton.setTag(null)
                reportButton.setOnClickListener(null)
            }

            val currentUserId = UserSession.getInstance().userId
            val rowUserId = item._user_id
            // The highlight applies only when the row's user id equals the session's user id. A
            // null row user id always gets the plain white background.
            if (rowUserId == null || currentUserId != rowUserId) {
                itemView.setBackgroundColor(Color.WHITE)
            } else {
                itemView.setBackgroundColor(Color.parseColor("#FFF5F8FC"))
            }

            // A null or empty URL shows the default avatar instead of leaving the previous row's
            // image.
            if (item.imageUrl.isNullOrEmpty()) {
                coverImage.setActualImageResource(com.sysato.comic.base.ui.R.drawable.defaultAvatar)
            } else {
                coverImage.setImageURI(item.imageUrl)
            }

            if (item.coverFrameUrl.isNullOrEmpty()) {
                // INVISIBLE keeps the frame's space in the layout, while the badge and medals
                // below use GONE and give theirs up.
                coverFrameImage.visibility = View.INVISIBLE
            } else {
                coverFrameImage.visibility = View.VISIBLE
                coverFrameImage.setImageURI(item.coverFrameUrl)
            }

            // -1 marks a missing user id. The cover click then has its tag and listener cleared in
            // this bind.
            if (item.userId != -1) {
                coverImage.tag = item.userId
                val coverClickListener = coverClickListener
                coverImage.setOnClickListener {
                    coverClickListener(it)
                }
            } else {
                coverImage.tag = null
                coverImage.setOnClickListener(null)
            }

            nicknameText.text = item.nickname
            contentText.text = item.content
            // The rating bar shows five stars, so a percent of 0.8 is drawn as 4.0 stars.
            ratingBar.rating = item.percent * 5.0f

            createdAtText.text = TimeFormatUtils.formatRelativeTime(
                itemView.context,
                item.createdAt
            )

            levelText.text = ResourceStrings.getString(
                com.bravovio.comic.base.res.R.string.levelFormat,
                item.level
            )

            // Level 5 or higher gets the high colour. A null level, or level 4 or below, gets the
            // normal colour.
            levelText.setTextColor(
                if (item.level != null && item.level >= 5) {
                    ColorResolver.getColor(com.sysato.comic.base.ui.R.color.levelHighText)
                } else {
                    ColorResolver.getColor(com.sysato.comic.base.ui.R.color.levelNormalText)
                }
            )

            // Only roles 1, 2 and 3 show a badge. Any other value hides it with GONE.
            when (item.role) {
                1 -> {
                    roleBadge.visibility = View.VISIBLE
                    roleBadge.setImageResource(com.sysato.comic.base.ui.R.drawable.roleBadge1)
                }
                2 -> {
                    roleBadge.visibility = View.VISIBLE
                    roleBadge.setImageResource(com.sysato.comic.base.ui.R.drawable.roleBadge2)
                }
                3 -> {
                    roleBadge.visibility = View.VISIBLE
                    roleBadge.setImageResource(com.sysato.comic.base.ui.R.drawable.roleBadge3)
                }
                else -> {
                    roleBadge.visibility = View.GONE
                }
            }

            // Null or empty medal lists hide all three slots. With one or two medals, only those
            // slots show. Three or more fill all three slots and ignore any extra entries.
            if (item.medals.isNullOrEmpty()) {
                medalImageFirst.visibility = View.GONE
                medalImageSecond.visibility = View.GONE
                medalImageThird.visibility = View.GONE
            } else {
                when (item.medals.size) {
                    1 -> {
                        medalImageFirst.visibility = View.VISIBLE
                        medalImageSecond.visibility = View.GONE
                        medalImageThird.visibility = View.GONE
                        medalImageFirst.setImageURI(item.medals[0])
                    }

                    2 -> {
                        medalImageFirst.visibility = View.VISIBLE
                        medalImageSecond.visibility = View.VISIBLE
                        medalImageThird.visibility = View.GONE
                        medalImageFirst.setImageURI(item.medals[0])
                        medalImageSecond.setImageURI(item.medals[1])
                    }

                    else -> {
                        medalImageFirst.visibility = View.VISIBLE
                        medalImageSecond.visibility = View.VISIBLE
                        medalImageThird.visibility = View.VISIBLE
                        medalImageFirst.setImageURI(item.medals[0])
                        medalImageSecond.setImageURI(item.medals[1])
                        medalImageThird.setImageURI(item.medals[2])
                    }
                }
            }

            // Ends with the same method the payload-1 path uses, so full and partial binds draw
            // the like state the same way.
            bindLikeState(item)
        }

        fun bindLikeState(item: EvaluationListItem) {
            likeCountText.text = NumberFormatter.formatCount(
                itemView.context,
                item.likeCount
            )

            // The selected style needs both a like and a positive count: a liked item with a count
            // of 0 is drawn in the normal style.
            if (item.isLiked() && item.likeCount > 0) {
                likeCountText.isSelected = true
                likeCountText.setTextColor(
                    ColorResolver.getColor(com.sysato.comic.base.ui.R.color.likeSelectedText)
                )
            } else {
                likeCountText.isSelected = false
                likeCountText.setTextColor(
                    ColorResolver.getColor(com.bravovio.comic.base.res.R.color.likeNormalText)
                )
            }

            // The item is stored as the tag so the like callback can read it from the clicked
            // view. The listener is set again on every like-state bind, including payload-only
            // refreshes.
            likeCountText.tag = item
            val likeListener = likeClickListener
            likeCountText.setOnClickListener {
                likeListener(it)
            }
        }
    }
}
