/*
 * Shows a three-column grid of watched items for the user and type taken from the intent, loaded
 * page by page through WatchedChildViewModel. Each request sends the user, type and page counter
 * to the view model. Its LiveData result is appended to the ListStatusAdapter list and advances
 * the counter, while an empty result marks the end. A scroll listener asks for the next page at
 * the bottom, and both adapter callbacks ask for the current page again.
 */
package com.sysato.comic.activity

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.activity.BaseToolbarActivity
import app.mine.person.WatchedChildAdapter
import app.mine.binding.MineGridBinding
import com.sysato.comic.apps.fragments.person.entity.PersonCenterWatchedChild
import com.sysato.comic.apps.fragments.person.entity.PersonCenterWatchedChildItem
import extras.PageSource
import app.result.DataObserver
import app.result.GridSpanSizeLookup
import app.list.status.ListStatusAdapter
import app.list.status.hasStatusItem
import app.list.status.removeStatusItem
import app.comic.util2.SpmReporter
import app.user.follow.WatchedChildViewModel
import com.sysato.comic.base.ui.R as UiR
import com.sysato.comic.mine.R as MineR
import com.bravovio.comic.base.res.R as ResR

class PersonCenterWatchedChildActivity : BaseToolbarActivity(), PageSource {
    private lateinit var binding: MineGridBinding
    private lateinit var mViewModel: WatchedChildViewModel
    /**
     * A missing extra gives 1, and a non-numeric one such as "abc" also falls back to 1 through
     * the caught NumberFormatException.
     */
    private val typeArg by lazy {
        try {
            intent?.getStringExtra("type")?.toInt() ?: 1
        } catch (ex: NumberFormatException) {
            1
        }
    }
    private val spacing by lazy { resources.getDimension(UiR.dimen.grid_item_spacing).toInt() }

    /**
     * Types 1 to 4 get their own name; any other type puts an empty name into
     * person_center_watched_title.
     */
    private fun getTitleForType(type:Int) :String {
        val typeName =  when (type) {
            1 -> getString(ResR.string.stringRef112)
            2 -> getString(ResR.string.stringRef38)
            3 -> getString(ResR.string.stringRef95)
            4 -> getString(ResR.string.stringRef89)
            else -> ""
        }
        return getString(MineR.string.person_center_watched_title, typeName)
    }
    /**
     * Parsed the same way as typeArg, but falls back to 0.
     */
    private val userIdArg by lazy {
        try {
            intent?.getStringExtra("user_id")?.toInt() ?: 0
        } catch (ex: NumberFormatException) {
            0
        }
    }
    /**
     * page is the next page to request: it starts at 0 and rises only when a response has items,
     * and hasMore turns false for good after an empty or null response.
     */
    private var page= 0
    private var hasMore = true

    /**
     * Both callbacks send the unchanged page counter, so they repeat the last unanswered request
     * rather than skipping ahead.
     */
    private val listAdapter = ListStatusAdapter({
        loadPage()
    }, {
        loadPage()
    })

    private fun loadPage() {
        mViewModel.loadWatchedChild(userIdArg, typeArg, page)
    }

    private fun setupRecyclerView() {
        listAdapter.run {
            register(PersonCenterWatchedChildItem::class.java, WatchedChildAdapter())
        }
        val layoutManager = GridLayoutManager(this, 3).apply {
            spanSizeLookup = GridSpanSizeLookup(3, listAdapter)
        }
        binding.recyclerView.run {
            setLayoutManager(layoutManager)
            setAdapter(listAdapter)
            // Spacing between the three grid columns: outer edges get none, inner gaps get full spacing
            addItemDecoration(object :RecyclerView.ItemDecoration(){
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    val position = parent.getChildAdapterPosition(view)
                    outRect.run {
                        top = spacing
                        bottom = spacing
                        // Example with spacing 12: column 0 gets left 0 and right 12, column 1
                        // gets 6 and 6, and column 2 gets 12 and 0, so each inner gap is 12 + 6 =
                        // 18 and the outer edges are flush. A position of -1 (NO_POSITION) matches
                        // no branch and keeps the zero left and right that super set.
                        when (position % 3) {
                            0 -> {
                                left = 0
                                right = spacing
                            }
                            1 -> {
                                left = spacing shr 1
                                right = spacing shr 1
                            }
                            2 -> {
                                left = spacing
                                right = 0
                            }
                        }
                    }
                }
            })
            // Loads the next page while more data exists and no status item is shown
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // canScrollVertically(1) is false once the list has reached its bottom, so this
                    // runs only when the end of the list is visible.
                    if (!recyclerView.canScrollVertically(1) && hasMore && !listAdapter.hasStatusItem()) {
                        loadPage()
                    }
                }
            })
        }
    }

    private fun observeViewModel() {
        mViewModel = ViewModelProvider(this).get(WatchedChildViewModel::class.java)
        mViewModel.watchedChild.observe(this, object : DataObserver<PersonCenterWatchedChild>(listAdapter){
            override fun handleData(data: PersonCenterWatchedChild) {
                // The status item is removed before new rows are appended so it does not stay
                // among the grid items.
                listAdapter.removeStatusItem()
                val items = data.data
                // Example: a first response with 18 items moves page from 0 to 1, so the next
                // scroll requests page 1; a later empty list sets hasMore to false, which stops
                // the scroll listener.
                if (items != null && items.isNotEmpty()) {
                    page++
                    listAdapter.list.addAll(items)
                } else {
                    hasMore = false
                }
                // The whole list is redrawn, which also covers an empty response where only the
                // status item was removed.
                listAdapter.notifyDataSetChanged()
            }
        })
    }

    override fun getSpmId(): String {
        return SpmReporter.buildMainSpm("person_center_watched_list.0.0")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(getTitleForType(typeArg))
        binding = MineGridBinding.inflate(layoutInflater)
        // binding must be inflated here, before setupRecyclerView reads binding.recyclerView.
        setContentView(binding.root)
        showHomeButton()
        setupRecyclerView()
        // observeViewModel assigns the lateinit mViewModel, so it has to run before the first
        // loadPage and before any scroll or adapter callback can call it.
        observeViewModel()
        loadPage()

    }
}
