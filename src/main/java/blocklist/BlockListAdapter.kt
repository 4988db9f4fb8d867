/*
 * Binds blocked-user records into list rows for a multitype list. onCreateViewHolder inflates the
 * row and the holder looks up its views once, giving the avatar a rounded style; onBindViewHolder
 * passes each UserBlackItem through bindItem to the holder's bind, which fills the views. Both
 * click listeners are shared by every row, so each row stores its item as a view tag for the
 * listener to read.
 */
package blocklist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.mine.R
import com.sysato.comic.person.blocklist.model.UserBlackItem

import app.comic.util2.DraweeStyleUtils

import com.drakeet.multitype.ItemViewBinder

class BlockListAdapter(
    private val removeBlacklistClickListener: View.OnClickListener,
    private val itemClickListener: View.OnClickListener
) : ItemViewBinder<UserBlackItem, BlockListAdapter.BlockItemHolder>() {

    override fun onBindViewHolder(holder: BlockItemHolder, item: UserBlackItem) {
        bindItem(holder, item)
    }

    fun bindItem(holder: BlockItemHolder, item: UserBlackItem) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): BlockItemHolder {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        return BlockItemHolder(inflater.inflate(R.layout.person_blacklist_item, parent, false))
    }

    inner class BlockItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val userAvatar: SimpleDraweeView = itemView.findViewById(R.id.j2)
        private val coverFrame: SimpleDraweeView = itemView.findViewById(R.id.i2)
        private val userName: TextView = itemView.findViewById(R.id.l2)
        private val levelText: TextView = itemView.findViewById(R.id.k2)
        private val descriptionText: TextView = itemView.findViewById(R.id.h2)
        private val removeButton: TextView = itemView.findViewById(R.id.i1)

        init {
            DraweeStyleUtils.applyRoundedImageStyle(userAvatar)
        }

        fun bind(item: UserBlackItem) {
            userAvatar.setImageURI(item.user_image)
            // Both branches set visibility because holders are reused; without the else, a
            // recycled row could keep a previous user's frame. INVISIBLE still reserves the
            // frame's space.
            if (item.cover_frame_url != null) {
                coverFrame.visibility = View.VISIBLE
                coverFrame.setImageURI(item.cover_frame_url)
            } else {
                coverFrame.visibility = View.INVISIBLE
            }
            userName.text = item.user_name

            // A missing level is shown as 0 and gets the low color.
            val level = item.level ?: 0
            levelText.text = itemView.resources.getString(R.string.mine_level_format, level)
            // Level 5 and above uses a different text color
            if (level >= 5) {
                levelText.setTextColor(itemView.resources.getColor(R.color.mine_level_high))
            } else {
                levelText.setTextColor(itemView.resources.getColor(R.color.mine_level_low))
            }
            descriptionText.text = item.user_des

            // Tags are reset on every bind so a reused holder passes its current item, not an old
            // one, to the listeners.
            removeButton.tag = item
            removeButton.setOnClickListener(removeBlacklistClickListener)
            itemView.tag = item
            itemView.setOnClickListener(itemClickListener)
        }
    }
}
