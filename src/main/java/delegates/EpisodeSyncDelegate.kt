/*
 * Binds a recommendation section into a multitype list. Each bind copies the task's items of type
 * ApiCartoonsRecommendItem into the holder's own list and refreshes the inner grid. The grid's
 * adapter reads that same list by position. The holder sets the title, layout manager and adapter
 * once, so binding a reused holder to another task only swaps the data.
 */
package delegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.evaluation.ComicRouter
import app.task.EpisodeSyncTask
import com.drakeet.multitype.ItemViewBinder
import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.detail.R
import com.sysato.comic.detail.detailinfo.models.ApiCartoonsRecommendItem

/**
 * The info tab's section of works the server recommends beside this one: a grid of covers and
 * titles; a tap opens the work's detail page.
 */
class EpisodeSyncDelegate : ItemViewBinder<EpisodeSyncTask, EpisodeSyncDelegate.Holder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return Holder(inflater.inflate(R.layout.detail_info_grid, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, item: EpisodeSyncTask) {
        // Clearing first keeps a reused holder from carrying the previous section's entries;
        // filterIsInstance drops every other item kind, so a task with 5 items of which 4 are
        // recommendations yields 4 cells.
        holder.items.clear()
        holder.items.addAll(item.items.filterIsInstance<ApiCartoonsRecommendItem>())
        // The adapter is always set in the holder's init, so the non-null assertion holds; the
        // whole list is replaced, hence a full data-set refresh.
        holder.list.adapter!!.notifyDataSetChanged()
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val items = ArrayList<ApiCartoonsRecommendItem>()
        val list: RecyclerView = itemView.findViewById(R.id.o0)

        init {
            itemView.findViewById<TextView>(R.id.detail_info_grid_title).setText(R.string.detail_info_recommend_title)
            // Three columns: 7 recommendations lay out as rows of 3, 3 and 1.
            list.layoutManager = GridLayoutManager(itemView.context, 3)
            list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                    object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
                        .inflate(R.layout.detail_info_recommend_item, parent, false)) {}

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    // Reads the holder's shared list, so positions match what the last bind copied
                    // in.
                    val item = items[position]
                    holder.itemView.findViewById<SimpleDraweeView>(R.id.detail_info_recommend_cover).setImageURI(item.img_url)
                    holder.itemView.findViewById<TextView>(R.id.detail_info_recommend_title).text = item.title
                    // A recommendation without an id gets a listener that does nothing on tap.
                    holder.itemView.setOnClickListener { v -> item.id?.let { ComicRouter.openComicDetail(v.context, it) } }
                }

                override fun getItemCount(): Int = items.size
            }
        }
    }
}
