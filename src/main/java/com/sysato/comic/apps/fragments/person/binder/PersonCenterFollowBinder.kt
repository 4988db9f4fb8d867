/*
 * Fills follow-list rows from FollowUserItem data: an avatar, an optional avatar frame, the
 * nickname, a level label colored by threshold, a description and a follow button. The full bind
 * sets every view. The payload bind changes only the follow state, and it also writes that state
 * back into the item. ViewHolder looks up its views lazily and owns the follow button's selected
 * flag and label. Both bind paths change the button only through setFollowState.
 */
package com.sysato.comic.apps.fragments.person.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.exoplayer2.ui.j_2
import com.sysato.comic.account.model.AccountManager
import com.sysato.comic.mine.R

import image.DraweeViewHelper

import binder.ListItemBinder
import listener.FollowButtonClickListener
import model.FollowUserItem

class PersonCenterFollowBinder(val followClick: (isFollow: Boolean, pos: Int) -> Unit) :
    ListItemBinder() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val view =
            inflater.inflate(
                R.layout.mine_fragment_person_center_follow_item_layout,
                parent,
                false
            )

        return ViewHolder(view)
    }

    /**
     * Rows are recycled, so each view is set on both branches of every check; skipping one branch
     * would leave the previous user's frame, color or button visibility showing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        val holder = holder as ViewHolder
        val item = item as FollowUserItem
        holder.userImage.setImageURI(item.avatar)
        val coverFrameUrl = item.avatarFrame
        if (coverFrameUrl != null) {
            holder.userImageCoverFrame.visibility = View.VISIBLE
            holder.userImageCoverFrame.setImageURI(coverFrameUrl)
        } else {
            // INVISIBLE hides the frame but keeps the space it takes in the layout.
            holder.userImageCoverFrame.visibility = View.INVISIBLE
        }
        holder.userName.text = item.nickname
        // A null level is shown as 0. Levels from 5 up use the level-5 color, so level 7 gets it
        // and level 3 gets the level-0 color.
        val level = item.level ?: 0
        holder.userLevel.text = holder.itemView.resources.getString(
            R.string.base_res_cmui_all_person_lv, level
        )
        if (level >= 5) {
            holder.userLevel.setTextColor(holder.itemView.resources.getColor(R.color.base_ui_cmui_person_level_5))
        } else {
            holder.userLevel.setTextColor(holder.itemView.resources.getColor(R.color.base_ui_cmui_person_level_0))
        }
        holder.userDes.text = item.description
        val isFollow = item.followed ?: false
        holder.setFollowState(isFollow)
        // The button is hidden only when the item's user id equals the signed-in account's id.
        val userId = AccountManager.getInstance().userId
        if (item.userId == userId) {
            holder.followButton.visibility = View.GONE
        } else {
            holder.followButton.visibility = View.VISIBLE
        }
        // The listener is built from the item, this binder and 0.
        holder.followButton.setOnClickListener(FollowButtonClickListener(item, this, 0))
        holder.itemView.setOnClickListener(j_2(item, 4))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any, payloads: List<Any>) {
        val holder = holder as ViewHolder
        val item = item as FollowUserItem
        // With no payloads the superclass bind handles the row; otherwise only the follow button
        // is touched.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, item, payloads)
        } else {
            // payload 1: now followed, payload 2: no longer followed
            if (payloads.contains(1)) {
                item.followed = true
                holder.setFollowState(true)
            } else if (payloads.contains(2)) {
                item.followed = false
                holder.setFollowState(false)
            }
        }
    }

    /**
     * Each view is found on first access and then cached. The init block reads userImage at
     * construction so that DraweeViewHelper sets it up.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val userImage: SimpleDraweeView by lazy {
            view.findViewById(R.id.user_head_img)
        }
        val userImageCoverFrame: SimpleDraweeView by lazy {
            view.findViewById(R.id.user_head_cover_frame)
        }
        val userName: TextView by lazy {
            view.findViewById(R.id.user_name)
        }
        val userLevel: TextView by lazy {
            view.findViewById(R.id.user_level)
        }
        val userDes: TextView by lazy {
            view.findViewById(R.id.user_des)
        }
        val followButton: TextView by lazy {
            view.findViewById(R.id.follow_user)
        }

        init {
            DraweeViewHelper.setup(userImage)
        }

        /**
         * The selected flag and the followed or follow label always change together here.
         */
        fun setFollowState(isFollow: Boolean) {
            followButton.isSelected = isFollow
            followButton.text = if (isFollow) {
                itemView.resources.getString(R.string.mine_person_center_followed)
            } else {
                itemView.resources.getString(R.string.mine_person_center_follow_user)
            }
        }
    }
}
