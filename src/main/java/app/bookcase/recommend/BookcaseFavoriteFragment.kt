package app.bookcase.recommend

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.comic.util2.SpmReporter
import app.comic.viewholder.BookcaseItemViewHolder
import app.favorite.WatchHistoryRepository
import app.favorites.FavoriteItemSortData
import app.navigation.BookcaseRouter
import com.sysato.comic.apps.BaseDialogActivity
import com.sysato.comic.bookcase.R
import com.sysato.comic.db.favorite.audio.FavoriteAudioDao
import com.sysato.comic.db.favorite.comic.FavoriteComicRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * The bookcase's favorites page: a tab per kind of work (comics, videos, audiobooks; the
 * content types 0, 2 and 3 of the other bookcase pages) over the favorites of that kind, newest
 * first, each opening its work.
 */
class BookcaseFavoriteFragment : Fragment() {
    private val tabTypes = intArrayOf(0, 2, 3)
    private val tabTitles = intArrayOf(R.string.p10_type_comic, R.string.p10_type_video, R.string.p10_type_audio)
    private var selected = 0
    private var dragState = 0
    private var job: Job? = null
    private lateinit var typeTabs: LinearLayout
    private val adapter = FavoriteAdapter()

    /** The content type of the tab shown. */
    val cartoonType: Int
        get() = tabTypes[selected]

    fun getFeatureName(): String = "collect"

    /** A content type as the report's code (comic 1, video 2, audiobook 4). */
    fun mapTabType(type: Int): Int = when (type) {
        0 -> 1
        1 -> 3
        2 -> 2
        3 -> 4
        else -> -1
    }

    fun setFragmentPosition(fragment: BookcaseFavoriteFragment, position: Int) {
        fragment.arguments = Bundle().apply { putInt("position", position) }
    }

    /** The app bar's remaining scroll, kept for the page's drag gestures. */
    fun setDragState(state: Int) {
        dragState = state
    }

    fun selectTab(position: Int) {
        if (position < 0 || position >= tabTypes.size || !::typeTabs.isInitialized) return
        selected = position
        for (i in 0 until typeTabs.childCount) {
            (typeTabs.getChildAt(i) as TextView).setTextColor(if (i == selected) Color.BLACK else Color.GRAY)
        }
        observe(when (cartoonType) {
            2 -> WatchHistoryRepository.observeAll()
            3 -> FavoriteAudioDao.observeAll()
            else -> FavoriteComicRepository.observeMappedComics()
        })
    }

    private fun observe(flow: Flow<List<FavoriteItemSortData>>) {
        job?.cancel()
        job = viewLifecycleOwner.lifecycleScope.launch {
            flow.collect { list ->
                adapter.items = list.sortedByDescending { it.updatedAt }
                adapter.notifyDataSetChanged()
                view?.findViewById<TextView>(R.id.p10_favorite_empty)?.visibility =
                        if (list.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.p10_bookcase_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        typeTabs = view.findViewById(R.id.p10_type_tabs)
        tabTitles.forEachIndexed { i, title ->
            val tab = layoutInflater.inflate(R.layout.p10_type_tab, typeTabs, false) as TextView
            tab.setText(title)
            tab.setOnClickListener { selectTab(i) }
            typeTabs.addView(tab)
        }
        val list = view.findViewById<RecyclerView>(R.id.p10_bookcase_list)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        selectTab(arguments?.getInt("position", 0)?.takeIf { it in tabTypes.indices } ?: 0)
    }

    private inner class FavoriteAdapter : RecyclerView.Adapter<BookcaseItemViewHolder>() {
        var items: List<FavoriteItemSortData> = emptyList()

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                BookcaseItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.p10_bookcase_item, parent, false))

        override fun onBindViewHolder(holder: BookcaseItemViewHolder, position: Int) {
            val item = items[position].data
            holder.cover.setImageURI(item.imgUrl)
            holder.title.text = item.name
            holder.date.text = getString(if (item.status == 0) com.bravovio.comic.base.res.R.string.J0 else com.bravovio.comic.base.res.R.string.K0, item.episodesCount)
            holder.status.setText(if (item.isShowNew == 1) R.string.p10_favorite_updated else R.string.p10_favorite_none)
            holder.itemView.setOnClickListener {
                val activity = activity as? BaseDialogActivity ?: return@setOnClickListener
                BookcaseRouter.openUrlWithSpmId(context, activity.buildUrlByType(item.id, item.type, true),
                        SpmReporter.buildMainSpm("bookcase.item.0"))
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(position: Int): BookcaseFavoriteFragment = BookcaseFavoriteFragment().apply {
            arguments = Bundle().apply { putInt("position", position) }
        }
    }
}
