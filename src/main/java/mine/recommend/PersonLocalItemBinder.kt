/*
 * Renders one menu cell in the grid: an icon, a title, and a badge area that shows badge text, a
 * capped count, or a red dot. The cell's type is stored in the root view's tag at bind time, and
 * onClick reads it back to report the type. A bind with a non-empty payload list redraws only the
 * badge. An empty list falls back to the base class, which runs the full bind.
 */
package mine.recommend

import com.sysato.comic.person.binder.PersonLocalItemType

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysato.comic.mine.R
import com.drakeet.multitype.ItemViewBinder

internal class PersonLocalItemBinder(
    private val onItemClick: ((PersonLocalItemType) -> Unit)
) : ItemViewBinder<MineMenuItem, PersonLocalItemBinder.PersonLocalItemHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): PersonLocalItemHolder {
        return PersonLocalItemHolder(
            inflater.inflate(R.layout.T, parent, false)
        )
    }

    override fun onBindViewHolder(
        holder: PersonLocalItemHolder,
        item: MineMenuItem
    ) {
        bindItem(
            holder as PersonLocalItemHolder,
            item as MineMenuItem
        )
    }

    override fun onBindViewHolder(
        holder: PersonLocalItemHolder,
        item: MineMenuItem,
        payloads: List<Any>
    ) {
        bindWithPayloads(
            holder as PersonLocalItemHolder,
            item as MineMenuItem,
            payloads
        )
    }

    fun bindItem(holder: PersonLocalItemHolder, item: MineMenuItem) {
        holder.bind(item)
    }

    fun bindWithPayloads(
        holder: PersonLocalItemHolder,
        item: MineMenuItem,
        payloads: List<Any>
    ) {
        if (payloads.isNotEmpty()) {
            // Partial updates from PersonLocalLayoutBinder only change count or badge, so icon and
            // title are left as they are.
            holder.bindBadge(item)
        } else {
            super.onBindViewHolder(holder, item, payloads)
        }
    }

    internal inner class PersonLocalItemHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView), View.OnClickListener {

        private val icon: ImageView = rootView.findViewById(R.id.F)
        private val title: TextView = rootView.findViewById(R.id.F1)
        private val redDot: ImageView = rootView.findViewById(R.id.j0)
        private val badgeText: TextView = rootView.findViewById(R.id.i0)

        init {
            rootView.setOnClickListener(this)
        }

        fun bind(item: MineMenuItem) {
            icon.setImageResource(item.iconRes)
            title.setText(item.id)
            // The tag lets onClick recover the type without looking up the adapter position.
            rootView.tag = item.type
            bindBadge(item)
        }

        fun bindBadge(item: MineMenuItem) {
            var hasBadge = false

            // Non-empty badge text takes priority over count. A null or empty badge falls through
            // to the count rules.
            item.badge?.takeIf { it.isNotEmpty() }?.let { text ->
                redDot.visibility = View.GONE
                badgeText.visibility = View.VISIBLE
                badgeText.text = text
                hasBadge = true
            }

            if (!hasBadge) {
                // Count 0 hides both views. A positive count shows the number, so 7 shows "7" and
                // 150 shows "99+". A negative count shows only the red dot.
                when {
                    item.count == 0 -> {
                        redDot.visibility = View.GONE
                        badgeText.visibility = View.GONE
                    }

                    item.count > 0 -> {
                        redDot.visibility = View.GONE
                        badgeText.visibility = View.VISIBLE
                        badgeText.text = if (item.count < 100) {
                            item.count.toString()
                        } else {
                            "99+"
                        }
                    }

                    else -> {
                        redDot.visibility = View.VISIBLE
                        badgeText.visibility = View.GONE
                    }
                }
            }
        }

        override fun onClick(view: View?) {
            // If the tag is not a PersonLocalItemType, for example null before the first bind, the
            // click is ignored.
            val type = view?.tag
            if (type is PersonLocalItemType) {
                onItemClick.invoke(type)
            }
        }
    }
}
