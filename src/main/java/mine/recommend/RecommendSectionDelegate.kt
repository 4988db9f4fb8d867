/*
 * Renders one recommendation section as a nested four-column grid: a full-width title row, then
 * one cell per recommended entry. Each holder builds its own ListStatusAdapter and
 * GridLayoutManager once. bindRecommend then refills that adapter from the MyCenterRecommend on
 * every bind.
 */
package mine.recommend

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.list.status.ListStatusAdapter
import com.sysato.comic.mine.R
import com.sysato.comic.person.model.MyCenterRecommend
import com.drakeet.multitype.ItemViewBinder

class RecommendSectionDelegate :
    ItemViewBinder<RecommendModel, RecommendSectionDelegate.SectionHolder>() {
    companion object {
        private const val SPAN_COUNT: Int = 4
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SectionHolder {
        return SectionHolder(inflater.inflate(R.layout.O, parent, false))
    }

    override fun onBindViewHolder(holder: SectionHolder, item: RecommendModel) {
        holder.bindRecommend(item.itemResult)
    }

    class SectionHolder(private val item: View) : RecyclerView.ViewHolder(item) {

        private val recyclerView = item.findViewById<RecyclerView>(R.id.N0)
        private val adapter = ListStatusAdapter()

        init {
            adapter.register(RecommendTitle::class.java, TitleDelegate())
            adapter.register(RecommendItemWrapper::class.java, RecommendItemDelegate())
            val gridLayoutManager = GridLayoutManager(item.context, SPAN_COUNT)
            // Entry cells take one of SPAN_COUNT columns, and any other item takes the full width.
            // Positions outside adapter.items fall back to 1. For example, a title plus six
            // entries gives the title row, then four entries, then two.
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    if (position in adapter.items.indices) {
                        val it = adapter.items[position]
                        if (it is RecommendItemWrapper) {
                            return 1
                        }
                        return SPAN_COUNT
                    }
                    return 1
                }
            }
            recyclerView.layoutManager = gridLayoutManager
            recyclerView.adapter = adapter
        }

        fun bindRecommend(itemResult: MyCenterRecommend) {
            // Cleared first so a recycled holder does not keep the previous section's entries.
            adapter.list.clear()
            // A null title becomes an empty string, so each bind adds a title row. A null list
            // adds no entries, and a null entry inside it throws.
            adapter.list.add(RecommendTitle(itemResult.title ?: ""))
            itemResult.list?.forEach { recommendItem ->
                adapter.list.add(RecommendItemWrapper(recommendItem!!))
            }
            // Every item was replaced, so the whole nested grid is rebound.
            adapter.notifyDataSetChanged()
        }
    }
}
