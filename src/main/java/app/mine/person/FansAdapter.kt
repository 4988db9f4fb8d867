/*
 * Renders one user row per PersonCenterFollowItem in a MultiType list: avatar, optional cover
 * frame, name, level, description and a follow button. Tapping the button passes the wanted follow
 * state and the user id to followClick, and tapping the row opens that user's person center. A
 * change notified with PAYLOAD_FOLLOW or PAYLOAD_FOLLOW_CANCEL updates the stored item's follow
 * flag and redraws only the button, without a full rebind.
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

class FansAdapter(private val followClick: (Boolean, Int) -> Unit) :
    ItemViewBinder<PersonCenterFollowItem, FansAdapter.FanViewHolder>() {

    companion object {
        /**
         * Partial-rebind markers, read only by the three-argument onBindViewHolder below.
         */
        const val PAYLOAD_FOLLOW = 0x01
        const val PAYLOAD_FOLLOW_CANCEL = 0x02
    }

    inner class FanViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val avatarView by lazy { itemView.findViewById<SimpleDraweeView>(R.id.j2) }
        private val coverFrameView by lazy { itemView.findViewById<SimpleDraweeView>(R.id.i2) }
        private val nameView by lazy { itemView.findViewById<TextView>(R.id.l2) }
        private val levelView by lazy { itemView.findViewById<TextView>(R.id.k2) }
        private val descView by lazy { itemView.findViewById<TextView>(R.id.h2) }
        private val followButton by lazy { itemView.findViewById<TextView>(R.id.C) }

        /**
         * Reading avatarView here resolves its lazy lookup at construction, so the rounded style
         * is applied once per holder rather than on every bind.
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
                // INVISIBLE rather than GONE keeps the frame's space, so rows with and without a
                // frame lay out alike.
                coverFrameView.isInvisible = true
            }
            nameView.text = item.user_name
            // A missing level shows as 0, and the high colour starts at 5: level 5 gets
            // mine_level_high, level 4 gets mine_level_low.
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
            // When user_id is null the right side is null, so the button is hidden only if the
            // session userId is null too.
            if (currentUserId == item.user_id?.toInt()) {
                followButton.isVisible = false
            } else {
                followButton.isVisible = true
            }
            followButton.setOnClickListener {
                val userId = item.user_id
                if (userId != null) {
                    // item.follow is read at tap time, so once a payload has updated it, the next
                    // tap asks for the opposite state; null or false asks for true.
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

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): FanViewHolder {
        return FanViewHolder(inflater.inflate(R.layout.person_follow_item, parent, false))
    }

    override fun onBindViewHolder(holder: FanViewHolder, item: PersonCenterFollowItem) {
        holder.bind(item)
    }

    override fun onBindViewHolder(holder: FanViewHolder, item: PersonCenterFollowItem, payloads: List<Any>) {
        if (payloads.isNotEmpty()) {
            // when takes the first match, so PAYLOAD_FOLLOW wins if both markers are present, and
            // payloads holding neither change nothing. Setting item.follow keeps the click lambda
            // and later full binds in step with the button.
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
            // Empty payloads go to the base method, which in MultiType routes to the two-argument
            // full bind above.
            super.onBindViewHolder(holder, item, payloads)
        }
    }
}
