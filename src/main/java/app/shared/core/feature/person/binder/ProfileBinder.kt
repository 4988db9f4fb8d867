/*
 * Binds a ProfileItem to a user center row: the title from the item's string resource, an unread
 * dot only for the Message row while its flag is set, and a click passed to the callback.
 */
package app.shared.core.feature.person.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.shared.core.feature.person.item.ProfileItem
import com.drakeet.multitype.ItemViewBinder
import media.ake.showfun.main.R

/**
 * A row of the user center: its title, and a dot on the messages row while some are unread.
 */
class ProfileBinder(private val click: (ProfileItem) -> Unit) : ItemViewBinder<ProfileItem, ProfileBinder.Holder>() {
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.profile_title)
        val dot: View = view.findViewById(R.id.profile_unread)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) =
        Holder(inflater.inflate(R.layout.item_person_profile, parent, false))

    override fun onBindViewHolder(holder: Holder, item: ProfileItem) {
        holder.title.setText(item.titleRes)
        // Every other item, and Message once read, sets GONE, so a recycled row keeps no stale
        // dot.
        holder.dot.visibility = if (item is ProfileItem.Message && item.isUnread) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener { click(item) }
    }
}
