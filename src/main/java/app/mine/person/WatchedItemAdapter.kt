/*
 * Renders one watched section per PersonCenterWatchedItem. Each section gets a title and
 * background chosen from its numeric type, a large first cover with a count, and up to five more
 * covers in a non-scrolling five-column grid. The title wording depends on whether the signed-in
 * session user matches userId, so one adapter serves both the owner's and a visitor's view.
 * Tapping the large cover opens that first entry through AppRouter, and tapping the header passes
 * the section's type to clickCallback. The small covers in CartoonAdapter get no click listeners.
 */
package app.mine.person

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account2.UserSession
import app.api.AppRouter
import app.comic.util2.SpmReporter
import app.comic.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.apps.BaseDialogActivity
import com.sysato.comic.apps.fragments.person.entity.PersonCenterWatchedItem
import com.sysato.comic.apps.fragments.person.entity.PersonCenterWatchedItemCartoon
import com.sysato.comic.mine.R
import kotlin.math.min
import com.drakeet.multitype.ItemViewBinder

/**
 * clickCallback receives the section type on a header tap; userId is compared with the session
 * user to choose host or guest wording.
 */
class WatchedItemAdapter(
    private val userId: Int,
    private val clickCallback: (Int) -> Unit
) : ItemViewBinder<PersonCenterWatchedItem, WatchedItemAdapter.WatchedItemHolder>() {
    inner class WatchedItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val listView by lazy {
            itemView.findViewById<RecyclerView>(R.id.O2)
        }
        private val headerView by lazy {
            itemView.findViewById<View>(R.id.K2)
        }
        private val containerView by lazy {
            itemView.findViewById<View>(R.id.L2)
        }
        private val coverImage by lazy {
            itemView.findViewById<SimpleDraweeView>(R.id.M2)
        }
        private val countText by lazy {
            itemView.findViewById<TextView>(R.id.P2)
        }
        private val statusText by lazy {
            itemView.findViewById<TextView>(R.id.Q2)
        }

        /**
         * Same flow as a child row, under a different event key: it needs a BaseDialogActivity
         * host and non-null id and type, otherwise nothing happens.
         */
        private fun onCartoonClick(data: PersonCenterWatchedItemCartoon, view: View) {
            val context = view.context as? BaseDialogActivity ?: return
            val id = data.id
            val type = data.type
            if (id != null && type != null) {
                SpmReporter.reportExposure("person_center_watched.watched.item", null)
                AppRouter.openUrl(
                    view.context, context.buildUrlByType(id, type, false),
                    SpmReporter.buildMainSpm("person_center_watched.watched.item")
                )
            }
        }

        private fun onHeaderClick(
            data: PersonCenterWatchedItem,
            adapter: WatchedItemAdapter,
            view: View
        ) {
            // A section whose type is null ignores header taps.
            data.type?.let {
                adapter.clickCallback(it)
            }
        }

        fun bindData(data: PersonCenterWatchedItem) {
            // Host wording needs both an access token and a session user id equal to userId; a
            // signed-out viewer always gets the guest wording.
            val hostOrGuest = if (UserSession.hasAccessToken() && UserSession.getInstance().userId == userId) {
                itemView.resources.getString(R.string.mine_watched_me)
            } else {
                itemView.resources.getString(R.string.mine_watched_them)
            }
            // background and title depend on the list type
            statusText.text = when (data.type) {
                2 -> {
                    containerView.setBackgroundResource(R.drawable.mine_watched_video)
                    itemView.resources.getString(R.string.mine_watched_video_title, hostOrGuest)
                }

                3 -> {
                    containerView.setBackgroundResource(R.drawable.mine_watched_novel)
                    itemView.resources.getString(R.string.mine_watched_novel_title, hostOrGuest)
                }

                4 -> {
                    containerView.setBackgroundResource(R.drawable.mine_watched_audio)
                    itemView.resources.getString(R.string.mine_watched_audio_title, hostOrGuest)
                }

                else -> {
                    containerView.setBackgroundResource(R.drawable.mine_watched_comic)
                    itemView.resources.getString(R.string.mine_watched_comic_title, hostOrGuest)
                }
            }
            val list = data.list
            if (list != null && list.isNotEmpty()) {
                // header
                val firstData = list[0]
                coverImage.setImageURI(firstData.imgUrl)
                // The count shown comes from data.count, not from list.size.
                countText.text = itemView.resources.getString(R.string.mine_watched_count, data.count)
                // more covers
                val cartoonList = arrayListOf<Any>()
                // Index 0 is already the large cover, and the range stops before 6. A list of 9
                // entries gives indices 1 to 5, which is five covers, one per grid column. A list
                // of 1 gives an empty grid.
                for (i in 1 until min(list.size, 6)) {
                    cartoonList.add(list[i])
                }
                // A fresh layout manager and adapter are set on each bind, so a recycled holder
                // never keeps the previous section's covers.
                listView.layoutManager = NoScrollGridLayoutManager(itemView.context, 5)
                listView.adapter = CartoonAdapter(itemView.context, cartoonList)
                coverImage.setOnClickListener { onCartoonClick(firstData, it) }
            } else {
                // For a null or empty list, everything an earlier bind may have left on this
                // recycled holder is cleared, including the cover's click listener.
                listView.adapter = null
                coverImage.setImageURI(null as String?)
                countText.text = null
                coverImage.setOnClickListener(null)
            }
            // Set in both branches, so the header stays tappable even when the section has no
            // entries.
            headerView.setOnClickListener { onHeaderClick(data, this@WatchedItemAdapter, it) }
        }
    }

    inner class CartoonHolder(view: View) : BaseViewHolder(view) {
        val coverImage by lazy {
            view.findViewById<SimpleDraweeView>(R.id.N2)
        }
    }

    /**
     * The list is typed ArrayList<Any>, but bindCover casts every element to
     * PersonCenterWatchedItemCartoon. Only such items may be placed in it, as bindData does.
     */
    private inner class CartoonAdapter(
        private val context: Context,
        private val data: ArrayList<Any>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CartoonHolder {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.person_watched_cover, viewGroup, false)
            return CartoonHolder(view)
        }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindCover((holder as CartoonHolder), position)
        }

        fun bindCover(holder: CartoonHolder, position: Int) {
            holder.coverImage.setImageURI((data[position] as PersonCenterWatchedItemCartoon).imgUrl)
        }
    }

    override fun onBindViewHolder(holder: WatchedItemHolder, data: PersonCenterWatchedItem) {
        holder.bindData(data)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): WatchedItemHolder {
        return WatchedItemHolder(
            inflater.inflate(R.layout.person_watched_item, parent, false)
        )
    }

    private inner class NoScrollGridLayoutManager(
        context: Context, spanCount: Int
    ) : GridLayoutManager(context, spanCount) {
        /**
         * The grid never scrolls on its own inside the outer list.
         */
        override fun canScrollVertically(): Boolean {
            return false
        }
    }
}
