/*
 * Binds ApiForumSpecialPostsItem entries of a MultiType list to a forum post card. Every full bind
 * and every partial rebind ends in PostViewHolder.bind, which reads the item's post and does
 * nothing when it is null. Clickable views get the post, or a special, as their tag just before
 * their listener is set. Each click hands the view to one of the constructor's callbacks, so a
 * callback reads its data from that tag. Payload rebinds with PAYLOAD_LIKE or PAYLOAD_FOLLOW
 * redraw only those views and leave the rest of the card as last bound.
 */
package app.community.forum

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.base.ui.R as BaseUiR
import com.sysato.comic.community.R
import com.sysato.comic.community.model.ApiForumSpecialPostsItem
import com.sysato.comic.community.model.ForumPost
import com.sysato.comic.community.view.ImageContainer
import com.sysato.comic.view.FlowLayout
import com.bravovio.comic.base.res.R as BaseResR

import app.account2.UserSession
import app.comic.util2.DraweeStyleUtils
import app.model.CommentInfo.ImageUrl
import com.drakeet.multitype.ItemViewBinder

/**
 * Each callback receives the clicked view, tagged with the post or, for specialItemClickCallback,
 * with the special. When ownerActionCallback is null, bindOwner hides the owner icon on every
 * card.
 */
class SpecialPostsAdapter(
    val likeClickCallback: (View) -> Unit,
    val followClickCallback: (View) -> Unit,
    val headCoverClickCallback: (View) -> Unit,
    val specialItemClickCallback: (View) -> Unit,
    val itemClickListener: (View) -> Unit,
    val ownerActionCallback: ((View) -> Unit)? = null
) : ItemViewBinder<ApiForumSpecialPostsItem, SpecialPostsAdapter.PostViewHolder>() {

    /**
     * Matched with List.contains, so a rebind must pass exactly these Int values as its payload;
     * any other payload falls back to a full bind.
     */
    companion object {
        // Payloads that rebind only the like or the follow views
        private const val PAYLOAD_LIKE = 1
        private const val PAYLOAD_FOLLOW = 2
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): PostViewHolder {
        val itemView = inflater.inflate(R.layout.item_special_post, parent, false)
        return PostViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: PostViewHolder, item: ApiForumSpecialPostsItem) {
        bindItem(holder, item)
    }

    /**
     * Called by the list for rebinds; an empty payload list means a full bind.
     */
    override fun onBindViewHolder(holder: PostViewHolder, item: ApiForumSpecialPostsItem, payloads: List<Any>) {
        bindItemWithPayloads(holder, item, payloads)
    }

    fun bindItem(holder: PostViewHolder, item: ApiForumSpecialPostsItem) {
        holder.bind(item)
    }

    /**
     * PAYLOAD_LIKE is tested first, so a list holding both 1 and 2 redraws only the like views.
     * Any other payload, or an empty list, goes to the MultiType default, which performs the full
     * two-argument bind. Example: payloads [2] calls bind(item, followOnly = true) and leaves
     * cover, title and images untouched.
     */
    fun bindItemWithPayloads(holder: PostViewHolder, item: ApiForumSpecialPostsItem, payloads: List<Any>) {
        if (payloads.isNotEmpty()) {
            when {
                payloads.contains(PAYLOAD_LIKE) -> holder.bind(item, likeOnly = true)
                payloads.contains(PAYLOAD_FOLLOW) -> holder.bind(item, followOnly = true)
                else -> super.onBindViewHolder(holder, item, payloads)
            }
        } else {
            super.onBindViewHolder(holder, item, payloads)
        }
    }

    /**
     * Inner so its listeners can reach the adapter's callbacks. The child views are looked up
     * once, when the holder is created, and are reused by every bind of a recycled row, so each
     * bind sets both the shown and the hidden case of the visibilities it changes.
     */
    inner class PostViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val coverImage = itemView.findViewById<SimpleDraweeView>(R.id.post_cover)
        private val avatarImage = itemView.findViewById<SimpleDraweeView>(R.id.post_avatar)
        private val nicknameText = itemView.findViewById<TextView>(R.id.post_nickname)
        private val levelText = itemView.findViewById<TextView>(R.id.post_level)
        private val roleIcon = itemView.findViewById<ImageView>(R.id.post_role)
        private val medalView1 = itemView.findViewById<SimpleDraweeView>(R.id.post_medal_1)
        private val medalView2 = itemView.findViewById<SimpleDraweeView>(R.id.post_medal_2)
        private val medalView3 = itemView.findViewById<SimpleDraweeView>(R.id.post_medal_3)
        private val followButton = itemView.findViewById<TextView>(R.id.post_follow)
        private val statusBadge = itemView.findViewById<TextView>(R.id.post_status)
        private val titleText = itemView.findViewById<TextView>(R.id.post_title)
        private val introText = itemView.findViewById<TextView>(R.id.post_intro)
        private val bottomText = itemView.findViewById<TextView>(R.id.post_bottom)
        private val commentCountText = itemView.findViewById<TextView>(R.id.post_comment_count)
        private val likeLayout = itemView.findViewById<ConstraintLayout>(R.id.post_like_layout)
        private val likeIcon = itemView.findViewById<ImageView>(R.id.post_like_icon)
        private val likeCountText = itemView.findViewById<TextView>(R.id.post_like_count)
        private val lotteryIcon = itemView.findViewById<ImageView>(R.id.post_lottery_icon)
        private val lotteryText = itemView.findViewById<TextView>(R.id.post_lottery_text)
        private val imageLayout = itemView.findViewById<ConstraintLayout>(R.id.post_images_layout)
        private val singleImage = itemView.findViewById<SimpleDraweeView>(R.id.post_single_image)
        private val imageContainer = itemView.findViewById<ImageContainer>(R.id.post_image_container)
        private val specialsLayout = itemView.findViewById<FlowLayout>(R.id.post_specials)
        private val ownerIcon = itemView.findViewById<ImageView>(R.id.post_owner_action)

        /**
         * Runs once per holder, not per bind, so the avatar style stays as the holder is recycled.
         */
        init {
            DraweeStyleUtils.applyRoundedImageStyle(avatarImage)
        }

        /**
         * The button shows only when follow_user is exactly 0; any other value hides it. Example:
         * follow_user 1 gives GONE.
         */
        private fun bindFollow(post: ForumPost) {
            val showFollow = post.follow_user == 0
            if (showFollow) {
                followButton.visibility = View.VISIBLE
                // Tagged before the listener so followClickCallback can read the post from the
                // clicked view.
                followButton.tag = post
                followButton.setOnClickListener { followClickCallback(it) }
            } else {
                followButton.visibility = View.GONE
            }
        }

        /**
         * A null liked hides the icon, while true and false pick the liked and not-liked
         * drawables. The like area stays clickable in all three cases, and a null likeN hides the
         * count rather than showing zero.
         */
        private fun bindLike(post: ForumPost) {
            if (post.liked != null) {
                likeIcon.visibility = View.VISIBLE
                if (post.liked == true) {
                    likeIcon.setImageResource(BaseUiR.drawable.ic_liked)
                } else {
                    likeIcon.setImageResource(BaseResR.drawable.ic_not_liked)
                }
            } else {
                likeIcon.visibility = View.GONE
            }

            likeLayout.tag = post
            likeLayout.setOnClickListener { likeClickCallback(it) }

            if (post.likeN != null) {
                likeCountText.visibility = View.VISIBLE
                likeCountText.text = post.likeN.toString()
            } else {
                likeCountText.visibility = View.GONE
            }
        }

        /**
         * The icon shows only when an owner callback was given and the post's user_id equals the
         * session's userId; the early return skips the hide at the end. With no callback the
         * session is not read.
         */
        private fun bindOwner(post: ForumPost) {
            if (ownerActionCallback != null) {
                if (post.user_id == UserSession.getInstance().userId) {
                    ownerIcon.visibility = View.VISIBLE
                    ownerIcon.tag = post
                    ownerIcon.setOnClickListener { ownerActionCallback.invoke(it) }
                    return
                }
            }

            ownerIcon.visibility = View.GONE
        }

        /**
         * likeOnly and followOnly serve payload rebinds: each redraws one area and returns before
         * the full bind below. A full bind sets the content or visibility of each card area in
         * turn, so a recycled holder does not keep the previous post's state. A null item.post
         * returns before any view is touched.
         */
        fun bind(item: ApiForumSpecialPostsItem, likeOnly: Boolean = false, followOnly: Boolean = false) {
            val post = item.post ?: return

            if (likeOnly) {
                bindLike(post)
                return
            }

            if (followOnly) {
                bindFollow(post)
                return
            }

            if (!post.coverFrameUrl.isNullOrEmpty()) {
                coverImage.visibility = View.VISIBLE
                coverImage.setImageURI(post.coverFrameUrl)
            } else {
                // INVISIBLE rather than GONE keeps the cover's space, so the rest of the card does
                // not move when a post has no cover.
                coverImage.visibility = View.INVISIBLE
            }

            avatarImage.setImageURI(post.icon)
            avatarImage.tag = post
            avatarImage.setOnClickListener { headCoverClickCallback(it) }

            nicknameText.text = post.nickname

            // A null level counts as 0. Level 5 and above use the high-level text colour; example:
            // level_n 7 gives the high colour, level_n 4 the normal one.
            val levelValue = post.level_n ?: 0
            levelText.text = itemView.resources.getString(BaseResR.string.level_format, levelValue)
            if (levelValue >= 5) {
                levelText.setTextColor(itemView.resources.getColor(BaseUiR.color.level_high_text))
            } else {
                levelText.setTextColor(itemView.resources.getColor(BaseUiR.color.level_text))
            }

            val medals = post.medals
            // Up to three medals are shown in order and unused slots are hidden. Example: five
            // medal URLs fill the three views with medals[0], medals[1] and medals[2] and ignore
            // the rest, while one URL shows only the first view.
            if (!medals.isNullOrEmpty()) {
                when (medals.size) {
                    1 -> {
                        medalView1.visibility = View.VISIBLE
                        medalView1.setImageURI(medals[0])
                        medalView2.visibility = View.GONE
                        medalView3.visibility = View.GONE
                    }
                    2 -> {
                        medalView1.visibility = View.VISIBLE
                        medalView1.setImageURI(medals[0])
                        medalView2.visibility = View.VISIBLE
                        medalView2.setImageURI(medals[1])
                        medalView3.visibility = View.GONE
                    }
                    else -> {
                        medalView1.visibility = View.VISIBLE
                        medalView1.setImageURI(medals[0])
                        medalView2.visibility = View.VISIBLE
                        medalView2.setImageURI(medals[1])
                        medalView3.visibility = View.VISIBLE
                        medalView3.setImageURI(medals[2])
                    }
                }
            } else {
                medalView1.visibility = View.GONE
                medalView2.visibility = View.GONE
                medalView3.visibility = View.GONE
            }

            // Roles 1, 2 and 3 each have their own icon; any other role hides it.
            when (post.role) {
                1 -> {
                    roleIcon.visibility = View.VISIBLE
                    roleIcon.setImageDrawable(itemView.context.resources.getDrawable(BaseUiR.drawable.ic_role_1))
                }
                2 -> {
                    roleIcon.visibility = View.VISIBLE
                    roleIcon.setImageDrawable(itemView.context.resources.getDrawable(BaseUiR.drawable.ic_role_2))
                }
                3 -> {
                    roleIcon.visibility = View.VISIBLE
                    roleIcon.setImageDrawable(itemView.context.resources.getDrawable(BaseUiR.drawable.ic_role_3))
                }
                else -> roleIcon.visibility = View.GONE
            }

            bindFollow(post)

            titleText.text = post.title

            // Status 1 and 2 set icon, label text and label background together; any other value
            // hides both icon and label.
            when (post.lottery_status) {
                1 -> {
                    lotteryIcon.visibility = View.VISIBLE
                    lotteryIcon.setImageDrawable(itemView.context.resources.getDrawable(R.drawable.ic_lottery_status_1))
                    lotteryText.visibility = View.VISIBLE
                    lotteryText.text = itemView.context.resources.getString(R.string.lottery_status_1)
                    lotteryText.background = itemView.context.resources.getDrawable(R.drawable.bg_lottery_status_1)
                }
                2 -> {
                    lotteryIcon.visibility = View.VISIBLE
                    lotteryIcon.setImageDrawable(itemView.context.resources.getDrawable(R.drawable.ic_lottery_status_2))
                    lotteryText.visibility = View.VISIBLE
                    lotteryText.text = itemView.context.resources.getString(R.string.lottery_status_2)
                    lotteryText.background = itemView.context.resources.getDrawable(BaseUiR.drawable.bg_lottery_status_2)
                }
                else -> {
                    lotteryIcon.visibility = View.GONE
                    lotteryText.visibility = View.GONE
                }
            }

            introText.text = post.intro

            // One image goes to the single image view; two or more are wrapped as ImageUrl entries
            // and given to the image container. A null or empty list hides the whole image area,
            // and the inner views, whatever their last visibility, are hidden with their parent.
            if (post.images != null) {
                if (post.images.size > 0) {
                    imageLayout.visibility = View.VISIBLE
                    if (post.images.size == 1) {
                        singleImage.visibility = View.VISIBLE
                        imageContainer.visibility = View.GONE
                        singleImage.setImageURI(post.images[0].url)
                    } else {
                        singleImage.visibility = View.GONE
                        imageContainer.visibility = View.VISIBLE
                        val urls = ArrayList<ImageUrl>()
                        for (image in post.images) {
                            urls.add(ImageUrl(image.url))
                        }
                        imageContainer.setImages(urls)
                    }
                } else {
                    imageLayout.visibility = View.GONE
                }
            } else {
                imageLayout.visibility = View.GONE
            }

            if (post.specials != null) {
                if (post.specials.size > 0) {
                    specialsLayout.visibility = View.VISIBLE
                    // A recycled holder still holds the previous post's tag views, so they are
                    // cleared before new ones are added.
                    specialsLayout.removeAllViews()
                    for (special in post.specials) {
                        // Inflated against specialsLayout for its layout params but not attached,
                        // then added explicitly below.
                        val specialItem = LayoutInflater.from(itemView.context)
                            .inflate(R.layout.item_post_special, specialsLayout, false)
                        val nameText = specialItem.findViewById<TextView>(R.id.special_name)
                        nameText.text = special.name
                        // The special, not the post, is the tag, so specialItemClickCallback reads
                        // the tapped special from the view.
                        specialItem.tag = special
                        specialItem.setOnClickListener { specialItemClickCallback(it) }
                        specialsLayout.addView(specialItem)
                    }
                } else {
                    specialsLayout.visibility = View.GONE
                }
            } else {
                specialsLayout.visibility = View.GONE
            }

            // Null and empty strings both hide the bottom line.
            if (!post.bottom_str.isNullOrEmpty()) {
                bottomText.visibility = View.VISIBLE
                bottomText.text = post.bottom_str
            } else {
                bottomText.visibility = View.GONE
            }

            bindLike(post)
            bindOwner(post)

            commentCountText.text = post.commentN.toString()

            // The whole card carries the post as its tag for itemClickListener.
            itemView.tag = post
            itemView.setOnClickListener { itemClickListener(it) }
            // Status 1 and -1 each get their own background, text colour and label; any other
            // status hides the badge.
            statusBadge.apply {
                when (post.status) {
                    1 -> {
                        visibility = View.VISIBLE
                        setBackgroundResource(R.drawable.bg_post_status_1)
                        setTextColor(itemView.resources.getColor(BaseUiR.color.post_status_1_text))
                        setText(BaseUiR.string.post_status_1)
                    }
                    -1 -> {
                        visibility = View.VISIBLE
                        setBackgroundResource(R.drawable.bg_post_status_minus_1)
                        setTextColor(itemView.resources.getColor(BaseResR.color.post_status_minus_1_text))
                        setText(BaseUiR.string.post_status_minus_1)
                    }
                    else -> {
                        visibility = View.GONE
                    }
                }
            }
        }
    }
}
