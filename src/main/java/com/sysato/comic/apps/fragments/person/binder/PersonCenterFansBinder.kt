/*
 * Binds a FansItem to a row with an avatar, an optional cover frame, a name, a level, a
 * description and a follow button. The full bind fills every view and sends follow taps to
 * followClick with the item's followed flag and user id at the time of the tap. The payload bind
 * changes only the follow state, chosen by payload values 1 and 2, and writes that state back into
 * the item so that later taps report it. ViewHolder looks up its views lazily, and
 * updateFollowState keeps the button's selected flag and label in step.
 */
package com.sysato.comic.apps.fragments.person.binder

import adapter.BaseItemBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.account.model.AccountManager
import com.sysato.comic.mine.R
import fans.FansItem
import image.setupAvatar

class PersonCenterFansBinder(val followClick:(Boolean,Int)->Unit) : BaseItemBinder<FansItem, PersonCenterFansBinder.ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val itemView = inflater.inflate(R.layout.mine_fragment_person_center_fans_item_layout, parent,false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: FansItem) {
        holder.mUserImage.setImageURI(item.avatar)
        val avatarCoverFrame = item.coverFrame
        avatarCoverFrame?.let {
            holder.mUserImageCoverFrame.visibility = View.VISIBLE
            holder.mUserImageCoverFrame.setImageURI(it)
        } ?: kotlin.run {
            // INVISIBLE rather than GONE, so the frame keeps its space and the rest of the layout
            // does not shift.
            holder.mUserImageCoverFrame.visibility = View.INVISIBLE
        }
        holder.mUserName.setText(item.name)
        // A missing level counts as 0. Levels of 5 and above get the level-5 color and lower ones
        // the level-0 color: 7 gets the level-5 color, 3 the level-0 color.
        val level = item.level?:0
        holder.mUserLevel.text = holder.itemView.resources.getString(R.string.base_res_cmui_all_person_lv,level)
        if(level >= 5) {
            holder.mUserLevel.setTextColor(holder.itemView.resources.getColor(R.color.base_ui_cmui_person_level_5))
        }else {
            holder.mUserLevel.setTextColor(holder.itemView.resources.getColor(R.color.base_ui_cmui_person_level_0))
        }

        holder.mUserDes.setText(item.description)
        holder.updateFollowState(item.followed?:false)
        // The follow button is hidden on the current user's own entry
        val userId = AccountManager.getInstance().userId
        // The button shows when the item has no userId or its userId differs from the signed-in
        // one. Only an exact match hides it.
        if(item.userId == null || userId != item.userId){
            holder.mFollow.visibility = View.VISIBLE
        }else{
            holder.mFollow.visibility = View.GONE
        }
        holder.mFollow.setOnClickListener {
            // Passes the followed state from before the tap, and a missing userId is sent as 0.
            followClick?.invoke(item.followed?:false,item.userId?:0)
        }

        holder.itemView.setOnClickListener {

        }
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        item: FansItem,
        payloads: MutableList<Any>
    ) {
        // Only an empty payload list goes to the super implementation. A non-empty list holding
        // neither 1 nor 2 leaves the row as it is, and if both are present, 1 wins.
        if (payloads.isNotEmpty()) {
            // Payload 1 marks the user as followed, 2 as unfollowed
            if(payloads.contains(1)){
                // The follow listener reads item.followed when tapped, so updating the item keeps
                // the next callback in line with what the row shows.
                item.followed = true
                holder.updateFollowState(true)
            }else if(payloads.contains(2)){
                item.followed = false
                holder.updateFollowState(false)
            }
        }else {
            super.onBindViewHolder(holder, item, payloads)
        }
    }


    inner class ViewHolder constructor(view: View) : RecyclerView.ViewHolder(view) {
        val mUserImage by lazy {
            view. findViewById<SimpleDraweeView>(R.id.user_head_img)
        }
        val mUserImageCoverFrame by lazy {
            view. findViewById<SimpleDraweeView>(R.id.user_head_cover_frame)
        }
        val mUserName by lazy {
            view.findViewById<TextView>(R.id.user_name)
        }
        val mUserLevel by lazy {
            view.findViewById<TextView>(R.id.user_level)
        }
        val mUserDes by lazy {
            view.findViewById<TextView>(R.id.user_des)
        }
        val mFollow by lazy {
            view.findViewById<TextView>(R.id.follow_user)
        }
        init {
            // Runs once per holder, and reading mUserImage here forces its lazy lookup when the
            // holder is created.
            mUserImage.setupAvatar()
        }
        fun updateFollowState(isFollow:Boolean){
            // The selected flag and the label both follow isFollow, so the two only stay in step
            // when they are changed through this method.
            mFollow.isSelected = isFollow
            mFollow.text = if(isFollow) itemView.resources.getString(R.string.mine_person_center_followed)
                        else itemView.resources.getString(R.string.mine_person_center_follow_user)
        }
    }
}
