/*
 * Renders one comment row in a multitype RecyclerView list. A full bind fills in the avatar, name,
 * linkified content, time and like state. A partial bind with an Int payload only animates a like
 * toggle. Taps on the row or on a linked name go to clickCallback with an id and a reply hint.
 * Taps on the like area go to likeClickCallback with 0 to like or -1 to unlike, the same values
 * updateLikeState accepts as payloads.
 */
package media.ake.showfun.comment.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.shared.core.comment.data.CommentItem
import app.shared.core.text.ContentLinkifier
import app.shared.core.text.CountFormatter
import app.common.core.util.ImageUtils
import android.text.method.LinkMovementMethod
import com.airbnb.lottie.LottieAnimationView
import com.facebook.drawee.view.SimpleDraweeView
import com.drakeet.multitype.ItemViewBinder
import media.ake.showfun.comment.R

class CommentItemViewBinder(
    private val clickCallback: (commentId: Int, replyHint: String) -> Unit,
    private val likeClickCallback: (commentId: Int, status: Int) -> Unit
) :
    ItemViewBinder<CommentItem, CommentItemViewBinder.CommentItemViewHolder>() {


    override fun onBindViewHolder(holder: CommentItemViewHolder, item: CommentItem) {
        holder.bindData(item)
    }

    override fun onBindViewHolder(
        holder: CommentItemViewHolder,
        item: CommentItem,
        payloads: List<Any>
    ) {
        // An Int payload carries a like state change: 0 = like, -1 = unlike
        if (payloads.isNotEmpty()) {
            // Only the first payload is looked at, and a non-Int first payload leaves the row as
            // it is instead of doing a full rebind.
            val payload = payloads[0]
            if (payload is Int) {
                holder.updateLikeState(payload, item)
            }
        } else {
            // With no payloads, the base class routes to the two-argument overload, which does the
            // full bindData.
            super.onBindViewHolder(holder, item, payloads)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): CommentItemViewHolder {
        val view = inflater.inflate(R.layout.layout_comment_item, parent, false)
        return CommentItemViewHolder(view)
    }

    inner class CommentItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val headImage = view.findViewById<SimpleDraweeView>(R.id.comment_head_image)
        private val likeView = view.findViewById<View>(R.id.comment_like)
        private val likeLottie = view.findViewById<LottieAnimationView>(R.id.comment_like_lottie)
        private val likeNum = view.findViewById<TextView>(R.id.comment_like_num)
        private val nameText = view.findViewById<TextView>(R.id.comment_name)
        private val contentText = view.findViewById<TextView>(R.id.comment_content)
        private val timeText = view.findViewById<TextView>(R.id.comment_time)

        fun bindData(item: CommentItem) {
            // A null or empty head URL shows the bundled default avatar instead of loading a URI.
            item.headUrl.run {
                if (isNullOrEmpty()) {
                    ImageUtils.setImageRes(headImage, R.drawable.ic_user_head_image_default)
                } else {
                    headImage.setImageURI(item.headUrl)
                }
            }
            // Holders are reused across items, so the previous item's listener must be dropped, or
            // it would keep writing that item's count into this row.
            likeLottie.removeAllUpdateListeners()
            likeNum.isSelected = item.isLiked
            // Jumping straight to the last or first frame shows the settled liked or unliked icon
            // without playing anything.
            likeLottie.progress = if (item.isLiked) 1f else 0f
            likeNum.text = CountFormatter.format(item.likeCount.toLong())
            // Refresh the like count once the animation passes its midpoint
            likeLottie.addAnimatorUpdateListener {
                likeNum?:return@addAnimatorUpdateListener
                val progress = it.animatedValue as? Float ?: 0f
                if (item.isLiked && progress > 0.5f && !likeNum.isSelected || !item.isLiked && progress < 0.5f && likeNum.isSelected) {
                    likeNum.text = CountFormatter.format(item.likeCount.toLong())
                    likeNum.isSelected = item.isLiked
                }
            }

            nameText.text = item.name
            // A tapped link inside the content uses the linked user's id and name for the reply
            // hint, not the comment author's.
            contentText.text = ContentLinkifier.linkify(item.content) { clickData ->
                clickCallback(clickData.id, itemView.context.getString(R.string.comment_reply_hint, clickData.name))
            }
            contentText.movementMethod = LinkMovementMethod.getInstance()

            timeText.text = item.time
            likeView.setOnClickListener {
                // The status sent reflects the current state: -1 when already liked, 0 otherwise.
                likeClickCallback(item.id, if (item.isLiked) -1 else 0)
            }

            itemView.setOnClickListener {
                clickCallback(item.id, it.context.getString(R.string.comment_reply_hint, item.name))
            }
        }

        fun updateLikeState(status: Int, item: CommentItem) {
            when (status) {
                0 -> {
                    // item.like() runs before the posted animation starts, so the update listener,
                    // which reads item.isLiked and item.likeCount, sees whatever like() changed.
                    item.like()
                    likeLottie.post {
                        likeLottie.progress = 0f
                        likeLottie.speed = 1f
                        likeLottie.playAnimation()
                    }
                }
                -1 -> {
                    item.unlike()
                    likeLottie.post {
                        likeLottie.progress = 1f
                        // A negative speed plays the animation backwards from the full frame to
                        // the empty heart.
                        likeLottie.speed = -1f
                        likeLottie.playAnimation()
                    }
                }
            }

        }
    }
}
