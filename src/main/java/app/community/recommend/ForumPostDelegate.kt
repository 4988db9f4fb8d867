/*
 * Binds a post card in the recommend grid: cover image, title, author avatar and nickname, like
 * count, and an optional report overlay. The caller supplies all click handling. The holder puts
 * the bound item in the tag of each clickable view, so one shared listener can find which post was
 * tapped. A bind with payload 1 redraws only the report overlay, while a bind with no payloads
 * runs the full bind.
 */
package app.community.recommend

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.comic.util2.DraweeStyleUtils
import app.comic.util2.NumberFormatter
import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.community.R
import com.sysato.comic.community.recommend.model.BaseForumCard
import com.drakeet.multitype.ItemViewBinder

/**
 * The four listeners are shared by every holder; the inner PostViewHolder attaches them during
 * bind.
 */
class ForumPostDelegate(
    val itemClickListener: View.OnClickListener,
    val itemLongClickListener: View.OnLongClickListener,
    val reportCloseClickListener: View.OnClickListener,
    val reportClickListener: View.OnClickListener,
) : ItemViewBinder<BaseForumCard.ForumPostItemCard, ForumPostDelegate.PostViewHolder>() {
    override fun onBindViewHolder(
        holder: PostViewHolder,
        item: BaseForumCard.ForumPostItemCard,
    ) {
        holder.bind(item)
    }

    override fun onBindViewHolder(
        holder: PostViewHolder,
        item: BaseForumCard.ForumPostItemCard,
        payloads: List<Any>,
    ) {
        if (payloads.isEmpty()) {
            // ItemViewBinder's default payload handling calls the full onBindViewHolder above, so
            // a bind without payloads redraws everything.
            super.onBindViewHolder(holder, item, payloads)
            return
        }
        // Payload 1 refreshes only the report state
        if (payloads[0] == 1) {
            holder.bindReportState(item)
        } else {
            // Only the first payload is read, and any value other than 1 throws, so callers that
            // notify this item with a payload must pass 1.
            throw IllegalArgumentException("Un handle payload " + payloads[0])
        }
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
    ): PostViewHolder {
        val itemView = inflater.inflate(R.layout.community_recommend_post_item, parent, false)
        return PostViewHolder(itemView)
    }

    inner class PostViewHolder(
        itemView: View,
    ) : RecyclerView.ViewHolder(itemView) {
        private val headImageView = itemView.findViewById<SimpleDraweeView>(R.id.post_image)
        private val titleView = itemView.findViewById<TextView>(R.id.post_title)
        private val avatarView = itemView.findViewById<SimpleDraweeView>(R.id.post_avatar)
        private val nicknameView = itemView.findViewById<TextView>(R.id.post_nickname)
        private val likeCountView = itemView.findViewById<TextView>(R.id.post_like_count)

        private val reportContainer = itemView.findViewById<ConstraintLayout>(R.id.post_report_layout)
        private val reportCloseView = itemView.findViewById<ImageView>(R.id.post_report_close)

        init {
            // Rounding is applied once per holder, since it is a view style and does not depend on
            // the item.
            DraweeStyleUtils.applyRoundedImageStyle(avatarView)
        }

        fun bind(item: BaseForumCard.ForumPostItemCard) {
            if (item.imageUrl == null || item.imageUrl!!.isEmpty()) {
                headImageView.setImageURI("res://drawable/" + R.drawable.post_default_image)
            } else {
                headImageView.setImageURI(item.imageUrl)
            }

            titleView.text = item.title
            avatarView.setImageURI(item.headImageUrl)
            nicknameView.text = item.nickname
            // The like count is passed through NumberFormatter with the context instead of being
            // shown raw.
            likeCountView.text = NumberFormatter.formatCount(itemView.context, item.likeN)

            bindReportState(item)

            // The tag lets the shared click and long-click listeners tell which post this view
            // holds.
            itemView.tag = item
            itemView.setOnClickListener(itemClickListener)
            itemView.setOnLongClickListener(itemLongClickListener)
        }

        fun bindReportState(item: BaseForumCard.ForumPostItemCard) {
            // Both report views get the item as their tag, so the report and close listeners can
            // find the post they act on.
            if (item.isReportStatus) {
                reportContainer.visibility = View.VISIBLE
                reportContainer.tag = item
                reportContainer.setOnClickListener(reportClickListener)
                reportCloseView.tag = item
                reportCloseView.setOnClickListener(reportCloseClickListener)
            } else {
                // Hiding leaves the old tags and listeners in place; the next bind that shows the
                // overlay replaces them.
                reportContainer.visibility = View.GONE
            }
        }
    }
}
