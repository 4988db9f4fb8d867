/*
 * Binds an AccountInfo to the user center's account row: the avatar or a default drawable, the
 * nick name, the id inside a formatted string, and a click that hands the item to the
 * constructor's callback.
 */
package app.shared.core.feature.person.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.shared.core.db.AccountInfo
import com.drakeet.multitype.ItemViewBinder
import com.facebook.drawee.view.SimpleDraweeView
import media.ake.showfun.main.R

/**
 * The logged-in user's row of the user center: avatar, nick name and id.
 */
class AccountInfoBinder(private val click: (AccountInfo) -> Unit) :
    ItemViewBinder<AccountInfo, AccountInfoBinder.Holder>() {

    /**
     * Looks up the three views once per inflated row, so each bind reuses them.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: SimpleDraweeView = view.findViewById(R.id.person_head_image)
        val name: TextView = view.findViewById(R.id.person_nick_name)
        val id: TextView = view.findViewById(R.id.person_id)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) =
        Holder(inflater.inflate(R.layout.item_person_account_info, parent, false))

    override fun onBindViewHolder(holder: Holder, item: AccountInfo) {
        // A null or empty avatar URL shows the bundled default image.
        if (item.avatarUrl.isNullOrEmpty()) {
            holder.avatar.setActualImageResource(R.drawable.ic_user_head_image_default)
        } else {
            holder.avatar.setImageURI(item.avatarUrl)
        }
        holder.name.text = item.nickName
        holder.id.text = holder.itemView.context.getString(R.string.person_id, item.id)
        // Set on each bind so a recycled row reports the item it currently shows.
        holder.itemView.setOnClickListener { click(item) }
    }
}
