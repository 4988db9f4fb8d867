/*
 * Shows a list row with two membership cells, reading state from UserSession on every bind instead
 * of from the bound item. The holder looks up the two clickable layouts and their title and value
 * views once. Clicks on either layout reach the constructor callback as a Boolean. bindItem picks
 * one of three states: a logged-in member, a logged-in non-member, or no access token.
 */
package mine.recommend

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.account2.UserSession
import app.comic.util2.DateFormatter
import com.sysato.comic.mine.R
import com.drakeet.multitype.ItemViewBinder

/**
 * onItemClick receives true when the first layout was clicked and false for the second.
 */
internal class PersonAccountBinder(
    private val onItemClick: ((Boolean) -> Unit)
) : ItemViewBinder<PersonAccountItem, PersonAccountBinder.PersonAccountHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): PersonAccountHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return PersonAccountHolder(
            inflater.inflate(R.layout.W, parent, false)
        )
    }

    override fun onBindViewHolder(
        holder: PersonAccountHolder,
        item: PersonAccountItem
    ) {
        // The PersonAccountItem itself is never read, so a rebind is what refreshes the cells
        // after the session changes.
        bindItem(
            holder as PersonAccountHolder,
            item as PersonAccountItem
        )
    }

    fun bindItem(holder: PersonAccountHolder, item: PersonAccountItem) {
        // Titles are set in every branch so that a recycled holder never keeps stale text. The
        // logged-out texts match the non-member texts.
        if (UserSession.hasAccessToken()) {
            if (UserSession.isVip()) {
                holder.firstTitle.setText(R.string.mine_read_vip)
                // The expiry timestamp is formatted by DateFormatter and put into the
                // mine_vip_valid_until format string.
                holder.firstValue.text = holder.rootView.context.resources.getString(
                    R.string.mine_vip_valid_until,
                    DateFormatter.formatTimestamp(
                        UserSession.getInstance().vipExpireTime
                    )
                )
            } else {
                holder.firstTitle.setText(R.string.mine_read_vip)
                holder.firstValue.setText(com.bravovio.comic.base.res.R.string.i1)
            }

            // The audio membership is checked separately from the reading one, so a user can see
            // one cell with a date and the other without.
            if (UserSession.isAudioVip()) {
                holder.secondTitle.setText(R.string.mine_audio_vip)
                holder.secondValue.text = holder.rootView.context.resources.getString(
                    R.string.mine_vip_valid_until,
                    DateFormatter.formatTimestamp(
                        UserSession.getInstance().audioVisualVipExpireTime
                    )
                )
            } else {
                holder.secondTitle.setText(R.string.mine_audio_vip)
                holder.secondValue.setText(com.bravovio.comic.base.res.R.string.k1)
            }
        } else {
            holder.firstTitle.setText(R.string.mine_read_vip)
            holder.secondTitle.setText(R.string.mine_audio_vip)
            holder.firstValue.setText(com.bravovio.comic.base.res.R.string.i1)
            holder.secondValue.setText(com.bravovio.comic.base.res.R.string.k1)
        }
    }

    /**
     * Inner so that onClick can reach the binder's onItemClick.
     */
    internal inner class PersonAccountHolder(item: View) : RecyclerView.ViewHolder(item), View.OnClickListener {

        val rootView: View = item
        private val firstLayout: ConstraintLayout = item.findViewById(R.id.e1)
        private val secondLayout: ConstraintLayout = item.findViewById(R.id.u2)

        val firstTitle: TextView = item.findViewById(R.id.f1)

        val firstValue: TextView = item.findViewById(R.id.d1)

        val secondTitle: TextView = item.findViewById(R.id.v2)

        val secondValue: TextView = item.findViewById(R.id.t2)

        init {
            firstLayout.setOnClickListener(this)
            secondLayout.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            // A null view or a click on secondLayout both compare unequal and yield false.
            onItemClick.invoke(view?.id == firstLayout.id)
        }
    }
}
