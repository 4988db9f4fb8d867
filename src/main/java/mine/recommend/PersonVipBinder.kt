/*
 * Shows a membership banner whose title and action texts come from UserSession state instead of
 * from the bound item. Only the action view is clickable, and it invokes the no-argument callback.
 */
package mine.recommend

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account2.UserSession
import app.comic.util2.DateFormatter
import com.sysato.comic.mine.R
import com.drakeet.multitype.ItemViewBinder

internal class PersonVipBinder(
    private val onItemClick: () -> Unit
) : ItemViewBinder<PersonVipItem, PersonVipBinder.PersonVipHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): PersonVipHolder {
        return PersonVipHolder(
            inflater.inflate(
                R.layout.V,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(
        holder: PersonVipHolder,
        item: PersonVipItem
    ) {
        // PersonVipItem is not read, so a rebind is needed for the banner to reflect a login or
        // membership change.
        bindItem(
            holder as PersonVipHolder,
            item as PersonVipItem
        )
    }

    fun bindItem(
        holder: PersonVipHolder,
        item: PersonVipItem
    ) {
        // A logged-out user and a logged-in non-member see the same join texts.
        if (UserSession.hasAccessToken()) {
            if (UserSession.isVip()) {
                holder.actionView.setText(R.string.s0)
                // For members, the title shows the formatted vipExpireTime inside the
                // mine_vip_valid_until format string.
                holder.titleView.text = holder.rootView.context.resources.getString(
                    R.string.mine_vip_valid_until,
                    DateFormatter.formatTimestamp(
                        UserSession.getInstance().vipExpireTime
                    )
                )
            } else {
                holder.actionView.setText(R.string.mine_vip_join)
                holder.titleView.setText(R.string.t0)
            }
        } else {
            holder.actionView.setText(R.string.mine_vip_join)
            holder.titleView.setText(R.string.t0)
        }
    }

    internal inner class PersonVipHolder(item: View) :
        RecyclerView.ViewHolder(item),
        View.OnClickListener {

        val rootView: View = item

        val titleView: TextView = item.findViewById(R.id.e0)

        val actionView: TextView = item.findViewById(R.id.f0)

        init {
            // Clicks elsewhere on the row are not handled by this holder.
            actionView.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            onItemClick.invoke()
        }
    }
}
