/*
 * Binds a row that hosts a nested four-column grid of menu cells. The cells are built from the
 * static itemTable and drawn by PersonLocalItemBinder through the holder's own ListStatusAdapter.
 * A full bind rebuilds every cell from the table, taking the message count and ticket text from
 * the PersonLocalLayout. Payload binds change one MineMenuItem in place and notify its index with
 * a payload, so the inner binder redraws just that badge. Whether the good-comment entry appears
 * is read from UrlConfig once, when the holder is created.
 */
package mine.recommend

import com.sysato.comic.person.binder.PersonLocalItemType

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config3.UrlConfig
import app.list.status.ListStatusAdapter
import com.sysato.comic.mine.R
import com.drakeet.multitype.ItemViewBinder

internal class PersonLocalLayoutBinder(
    private val onItemClick: ((PersonLocalItemType) -> Unit)
) : ItemViewBinder<PersonLocalLayout, PersonLocalLayoutBinder.PersonLocalLayoutHolder>() {

    companion object {
        /**
         * Each row holds the type, a drawable id and a string id, in that order. Row order is grid
         * order. The rows are untyped arrays, so rebuildItems casts row[0], row[1] and row[2].
         */
        private val itemTable = arrayOf(
            arrayOf(
                PersonLocalItemType.LOCAL_ITEM_RECHARGE,
                R.drawable.y,
                com.sysato.comic.base.ui.R.string.g
            ),
            arrayOf(
                PersonLocalItemType.LOCAL_ITEM_MESSAGE,
                R.drawable.v,
                R.string.j0
            ),
            arrayOf(
                PersonLocalItemType.LOCAL_ITEM_MY_TICKET,
                R.drawable.x,
                R.string.l0
            ),
            arrayOf(
                PersonLocalItemType.LOCAL_ITEM_MISSION,
                R.drawable.mine_mission,
                R.string.i0
            ),
            arrayOf(
                PersonLocalItemType.LOCAL_ITEM_WELFARE,
                R.drawable.D,
                R.string.mine_welfare
            ),
            arrayOf(
                PersonLocalItemType.LOCAL_ITEM_PURCHASE_RECORD,
                R.drawable.mine_purchase_record,
                R.string.k0
            ),
            arrayOf(
                PersonLocalItemType.LOCAL_ITEM_INVITE_FRIENDS,
                R.drawable.s,
                R.string.invite_friends_title
            ),
            arrayOf(
                PersonLocalItemType.LOCAL_ITEM_FEEDBACK,
                R.drawable.q,
                R.string.mine_feedback
            ),
            arrayOf(
                PersonLocalItemType.LOCAL_ITEM_GOOD_COMMENT,
                R.drawable.mine_good_comment,
                com.sysato.comic.base.ui.R.string.J
            )
        )
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): PersonLocalLayoutHolder {
        return PersonLocalLayoutHolder(
            inflater.inflate(R.layout.U, parent, false)
        )
    }

    override fun onBindViewHolder(
        holder: PersonLocalLayoutHolder,
        item: PersonLocalLayout
    ) {
        bindItem(
            holder as PersonLocalLayoutHolder,
            item as PersonLocalLayout
        )
    }

    override fun onBindViewHolder(
        holder: PersonLocalLayoutHolder,
        item: PersonLocalLayout,
        payloads: List<Any>
    ) {
        // A non-empty payload list leads to an in-place update. An empty list leads to the base
        // class's full bind.
        bindWithPayloads(
            holder as PersonLocalLayoutHolder,
            item as PersonLocalLayout,
            payloads
        )
    }

    fun bindItem(holder: PersonLocalLayoutHolder, item: PersonLocalLayout) {
        holder.rebuildItems(item)
    }

    fun bindWithPayloads(
        holder: PersonLocalLayoutHolder,
        item: PersonLocalLayout,
        payloads: List<Any>
    ) {
        if (payloads.isNotEmpty()) {
            // Only the first payload is read. Payloads that are neither a PersonLocalItemType nor
            // a PersonLocalItemPayload do nothing.
            when (val payload = payloads[0]) {
                is PersonLocalItemType -> {
                    // A bare type clears that entry. For example, MESSAGE gets count 0, which
                    // hides its badge. MY_TICKET gets an empty badge, which falls back to its
                    // count.
                    holder.updateItem(payload, 0, "")
                }

                is PersonLocalItemPayload -> {
                    holder.updateItem(
                        payload.type,
                        payload.value,
                        payload.text
                    )
                }
            }
        } else {
            super.onBindViewHolder(holder, item, payloads)
        }
    }

    internal inner class PersonLocalLayoutHolder(view: View) : RecyclerView.ViewHolder(view) {

        val rootView: View = view
        /**
         * Assigned in init after the adapter is registered.
         */
        private val recyclerView: RecyclerView

        private val adapter = ListStatusAdapter()
        private var showLocalItems: Boolean = true

        init {
            // A null listener defaults to true, so the good-comment entry is shown. Holders
            // created before a config change keep the old value.
            showLocalItems = UrlConfig.getListener()?.isMangaShowGood() ?: true

            // The inner binder gets the same onItemClick, so a cell click reaches the same
            // callback as this binder's caller.
            adapter.register(
                MineMenuItem::class.java,
                PersonLocalItemBinder(onItemClick)
            )

            recyclerView = view.findViewById(R.id.Q0)

            val layoutManager = GridLayoutManager(view.context, 4)
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Every cell takes one of the four spans. Nine entries give rows of 4, 4 and 1,
                // and eight entries give two full rows.
                override fun getSpanSize(position: Int): Int = 1
            }

            recyclerView.layoutManager = layoutManager
            recyclerView.adapter = adapter
        }

        fun updateItem(
            type: PersonLocalItemType,
            value: Int = 0,
            text: String? = ""
        ) {
            // Only MESSAGE, MY_TICKET and MISSION can be updated in place. Other types are
            // ignored.
            when (type) {
                PersonLocalItemType.LOCAL_ITEM_MESSAGE -> {
                    updateMessageCount(value)
                }

                PersonLocalItemType.LOCAL_ITEM_MY_TICKET -> {
                    updateTicketText(text)
                }

                PersonLocalItemType.LOCAL_ITEM_MISSION -> {
                    updateMissionCount(value)
                }

                else -> Unit
            }
        }

        fun rebuildItems(item: PersonLocalLayout) {
            // The list is cleared first so that repeated full binds do not append duplicate cells.
            adapter.list.clear()

            itemTable.forEach { row ->
                val type = row[0] as PersonLocalItemType

                // The good-comment entry is skipped when the config turns it off
                if (!showLocalItems && type == PersonLocalItemType.LOCAL_ITEM_GOOD_COMMENT) {
                    return@forEach
                }

                when (type) {
                    PersonLocalItemType.LOCAL_ITEM_MESSAGE -> {
                        adapter.list.add(
                            MineMenuItem(
                                type,
                                row[1] as Int,
                                row[2] as Int,
                                count = item.getMessageCount()
                            )
                        )
                    }

                    PersonLocalItemType.LOCAL_ITEM_MY_TICKET -> {
                        adapter.list.add(
                            MineMenuItem(
                                type,
                                row[1] as Int,
                                row[2] as Int,
                                badge = item.getTicketText()
                            )
                        )
                    }

                    else -> {
                        adapter.list.add(
                            MineMenuItem(
                                type,
                                row[1] as Int,
                                row[2] as Int
                            )
                        )
                    }
                }
            }

            // The whole list changed, so every cell is rebound.
            adapter.notifyDataSetChanged()
        }

        private fun updateMessageCount(count: Int) {
            // Finds the first MESSAGE entry, changes its count in place and notifies that index
            // with a non-null payload. That lets PersonLocalItemBinder take the badge-only path.
            // If no such entry exists, nothing happens.
            adapter.items.forEachIndexed { index, item ->
                if (item is MineMenuItem &&
                    item.type == PersonLocalItemType.LOCAL_ITEM_MESSAGE
                ) {
                    item.count = count
                    adapter.notifyItemChanged(index, 0)
                    return
                }
            }
        }

        private fun updateTicketText(text: String?) {
            // A null or empty text makes that cell's badge fall back to its count rules.
            adapter.items.forEachIndexed { index, item ->
                if (item is MineMenuItem &&
                    item.type == PersonLocalItemType.LOCAL_ITEM_MY_TICKET
                ) {
                    item.badge = text
                    adapter.notifyItemChanged(index, 0)
                    return
                }
            }
        }

        private fun updateMissionCount(count: Int) {
            // Same lookup as for messages, applied to the MISSION entry's count.
            adapter.items.forEachIndexed { index, item ->
                if (item is MineMenuItem &&
                    item.type == PersonLocalItemType.LOCAL_ITEM_MISSION
                ) {
                    item.count = count
                    adapter.notifyItemChanged(index, 0)
                    return
                }
            }
        }
    }
}
