/*
 * Shows a list of users from PersonCenterFollowItem entries, each with avatar, optional cover
 * frame, name, level, description and a follow toggle. Button taps report the requested follow
 * state plus the user id through followClick, while row taps open that user's person center.
 * Notifying with PAYLOAD_FOLLOW or PAYLOAD_FOLLOW_CANCEL flips the item's stored follow flag and
 * redraws just the button instead of the whole row.
 */
package app.mine.person

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.account2.UserSession
import app.api.AppRouter
import app.comic.util2.DraweeStyleUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.apps.fragments.person.entity.PersonCenterFollowItem
import com.sysato.comic.mine.R
import com.drakeet.multitype.ItemViewBinder

class FollowAdapter(private val followClick: (Boolean, Int) -> Unit) :
    ItemViewBinder<PersonCenterFollowItem, FollowAdapter.FollowViewHolder>() {

    companion object {
        /**
         * Partial-rebind markers, checked only in the payload overload of onBindViewHolder.
         */
        const val PAYLOAD_FOLLOW = 0x01
        const val PAYLOAD_FOLLOW_CANCEL = 0x02
    }

    inner class FollowViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val avatarView by lazy { itemView.findViewById<SimpleDraweeView>(R.id.j2) }
        private val coverFrameView by lazy { itemView.findViewById<SimpleDraweeView>(R.id.i2) }
        private val nameView by lazy { itemView.findViewById<TextView>(R.id.l2) }
        private val levelView by lazy { itemView.findViewById<TextView>(R.id.k2) }
        private val descView by lazy { itemView.findViewById<TextView>(R.id.h2) }
        private val followButton by lazy { itemView.findViewById<TextView>(R.id.C) }

        /**
         * Touching avatarView forces its lazy findViewById now, so the rounded style is set once
         * when the holder is created, not per bind.
         */
        init {
            DraweeStyleUtils.applyRoundedImageStyle(avatarView)
        }

        fun bind(item: PersonCenterFollowItem) {
            avatarView.setImageURI(item.user_image)
            val coverFrameUrl = item.cover_frame_url
            if (coverFrameUrl != null) {
                coverFrameView.isVisible = true
                coverFrameView.setImageURI(coverFrameUrl)
            } else {
                // Hidden as INVISIBLE, which keeps the frame's space, so rows with and without a
                // frame line up the same.
                coverFrameView.isInvisible = true
            }
            nameView.text = item.user_name
            // A null level counts as 0; levels of 5 and above use mine_level_high, so 5 is high
            // and 4 is low.
            val levelInt = item.level ?: 0
            levelView.text = itemView.resources.getString(R.string.mine_level_format, levelInt)
            if (levelInt >= 5) {
                levelView.setTextColor(itemView.resources.getColor(R.color.mine_level_high))
            } else {
                levelView.setTextColor(itemView.resources.getColor(R.color.mine_level_low))
            }
            descView.text = item.user_des
            setFollowState(item.follow ?: false)

            // 判断是否为当前登录用户
            val currentUserId = UserSession.getInstance().userId
            // A null user_id makes the right side null, so the button hides only when the session
            // userId is also null.
            if (currentUserId == item.user_id?.toInt()) {
                followButton.isVisible = false
            } else {
                followButton.isVisible = true
            }
            followButton.setOnClickListener {
                val userId = item.user_id
                if (userId != null) {
                    // Reads item.follow when tapped, not when bound, so after a payload update the
                    // next tap requests the reverse; null or false requests true.
                    followClick(item.follow != true, userId.toInt())
                }
            }
            itemView.setOnClickListener {
                val userId = item.user_id
                if (userId != null) {
                    AppRouter.openPersonCenter(it.context, userId.toInt())
                }
            }
        }

        fun setFollowState(follow: Boolean) {
            followButton.isSelected = follow
            followButton.text =
                if (follow) itemView.resources.getString(R.string.mine_followed) else itemView.resources.getString(R.string.mine_follow)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): FollowViewHolder {
        return FollowViewHolder(inflater.inflate(R.layout.person_follow_item, parent, false))
    }

    override fun onBindViewHolder(holder: FollowViewHolder, item: PersonCenterFollowItem) {
        holder.bind(item)
    }

    override fun onBindViewHolder(holder: FollowViewHolder, item: PersonCenterFollowItem, payloads: List<Any>) {
        if (payloads.isNotEmpty()) {
            // The first matching branch wins, so PAYLOAD_FOLLOW beats PAYLOAD_FOLLOW_CANCEL when
            // both arrive, and payloads with neither do nothing. Writing item.follow keeps later
            // taps and full binds consistent with the button.
            when {
                payloads.contains(PAYLOAD_FOLLOW) -> {
                    item.follow = true
                    holder.setFollowState(true)
                }
                payloads.contains(PAYLOAD_FOLLOW_CANCEL) -> {
                    item.follow = false
                    holder.setFollowState(false)
                }
            }
        } else {
            // With no payloads the base method runs, which in MultiType falls back to the
            // two-argument full bind above.
            super.onBindViewHolder(holder, item, payloads)
        }
    }
}
