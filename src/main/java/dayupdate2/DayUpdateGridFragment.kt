/*
 * Shows one day's update list as a paged grid that is three columns wide when style is 2 and one
 * item per row otherwise, fed by DayUpdateViewModel. Each load sends contentType, day, the current
 * page and gender; the results LiveData is turned into status-row calls on the adapter or appended
 * into the shared items list. A success advances page, and scrolling near the end or the adapter
 * callbacks request the next one. onViewCreated must run setupRecycler and setupViewModel before
 * onActivityCreated starts the first load. EventBus gender changes reload from page 0, but only
 * while the view exists.
 */
package dayupdate2

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.ShareTrackerHub
import app.calendar.list.CalendarListAdapter
import app.comic.util2.SpmReporter
import app.event.GenderChangeEvent
import app.home.MangaNavigator
import app.home.model.HomeListScrollChangedEvent
import app.list.status.ListStatusAdapter
import app.list.status.removeStatusItem
import app.list.status.removeStatusItemAnimated
import app.list.status.showEmpty
import app.list.status.showErrorMoreAnimated
import app.list.status.showErrorPlaceholder
import app.list.status.showLoadingAnimated
import app.list.status.showNoMore
import app.paging.EndlessScrollListener
import app.rank.BaseFragment
import app.result.Action
import app.result.GridSpanSizeLookup
import app.result.ObjectUtils
import app.settings.UserSettings
import scroll.ScrollToTopable
import com.sysato.comic.apps.BaseDialogActivity as BaseActivity
import com.sysato.comic.apps.fragments.home.dayupdatelist.model.ApiCalenderListItem
import com.bravovio.comic.base.res.R
import extras.PageSource
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DayUpdateGridFragment : BaseFragment(), ScrollToTopable, PageSource {

    /**
     * Assigned in onCreateView, so it must not be touched before the view is created.
     */
    private lateinit var recycler: RecyclerView
    /**
     * Index of the next page to request. Only a successful response increments it, and
     * resetAndLoad puts it back to 0, which also tells the ViewModel to report first-page states.
     */
    private var page: Int = 0
    /**
     * Gates onLoadMore. It mirrors the ViewModel's loading values: true whenever a request starts
     * and false only after a later page comes back empty.
     */
    private var hasMore: Boolean = true
    /**
     * startLoadMore sets it and only a success clears it. After a failed later page the scroll
     * listener stays blocked, and only the adapter callbacks can ask again.
     */
    private var loadingMore: Boolean = false
    /**
     * True from the end of onViewCreated until onDestroyView. This keeps gender events from
     * reloading before the recycler and ViewModel are set up.
     */
    private var readyForEvents: Boolean = false
    private lateinit var viewModel: DayUpdateViewModel
    /**
     * Read from UserSettings in onActivityCreated, replaced by GenderChangeEvent, and sent with
     * every load.
     */
    private var gender: Int = 0

    /**
     * Used only in click tracking and in getExtras, never in the load request.
     */
    private val categoryId: Int by lazy { 
        arguments?.getInt("tab_type_id_tag", 0) ?: 0 
    }
    private val contentType: Int by lazy { 
        arguments?.getInt("type_tag", 1) ?: 1 
    }
    private val day: Int by lazy { 
        arguments?.getInt("day_tag", 1) ?: 1 
    }
    /**
     * newInstance never writes style_tag, so fragments built through it get 2, the three-column
     * layout.
     */
    private val style: Int by lazy { 
        arguments?.getInt("style_tag", 2) ?: 2 
    }

    /**
     * resetAndLoad and startLoadMore are handed over as the adapter's two callbacks.
     */
    private val adapter = ListStatusAdapter(::resetAndLoad, ::startLoadMore)
    /**
     * Shared with the adapter through adapter.items in setupRecycler, so every change here must be
     * followed by a notify call.
     */
    private val items = ArrayList<Any>()

    /**
     * Clearing and resetting page means the ViewModel posts first-page states and the success is
     * taken by the first-page branch. It needs viewModel to be set already.
     */
    private fun resetAndLoad() {
        page = 0
        items.clear()
        adapter.notifyDataSetChanged()
        viewModel.load(contentType, day, page, gender)
    }

    private fun setHasMore(value: Boolean) {
        hasMore = value
    }

    private fun setupRecycler() {
        adapter.items = items
        
        val grid = GridLayoutManager(requireContext(), 3)
        // Out of 3 spans, style 2 gives each item 1 span (three per row), and any other style
        // gives 3 spans (one full-width row).
        grid.setSpanSizeLookup(object : GridSpanSizeLookup(3, adapter) {
            override fun getSpanSize(item: Any): Int {
                return if (style == 2) 1 else 3
            }
        })

        if (style == 2) {
            recycler.addItemDecoration(object : RecyclerView.ItemDecoration() {
                private val spacing = resources.getDimension(R.dimen.item_spacing).toInt()
                
                override fun getItemOffsets(
                    outRect: Rect, 
                    view: View, 
                    parent: RecyclerView, 
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    
                    val position = parent.getChildLayoutPosition(view)
                    // The column comes from the position. With spacing 12, column 0 gets 12 left
                    // and 0 right, column 1 gets 6 and 6, and column 2 gets 0 and 12, so each cell
                    // loses the same 12 pixels of width.
                    when (position % 3) {
                        0 -> {
                            outRect.left = spacing
                            outRect.right = 0
                        }
                        1 -> {
                            outRect.left = spacing / 2
                            outRect.right = spacing / 2
                        }
                        2 -> {
                            outRect.left = 0
                            outRect.right = spacing
                        }
                    }
                    outRect.top = 0
                    outRect.bottom = spacing
                }
            })
        }
        
        recycler.setLayoutManager(grid)
        recycler.setAdapter(adapter)
        
        // Requires more than one item before paging, so an empty or status-only list never asks
        // for more.
        recycler.addOnScrollListener(object : EndlessScrollListener(1) {
            override fun onLoadMore() {
                if (items.size > 1 && hasMore && !loadingMore) {
                    startLoadMore()
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Idle and dragging are broadcast for the home screen; settling posts nothing.
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        EventBus.getDefault().post(HomeListScrollChangedEvent(false))
                    }
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        EventBus.getDefault().post(HomeListScrollChangedEvent(true))
                    }
                }
            }
        })
    }

    private fun setupViewModel() {
        // Scoped to the fragment, so the ViewModel and its last values outlive a recreated view,
        // while the observers are bound to the view's lifecycle.
        viewModel = ViewModelProvider(this).get(DayUpdateViewModel::class.java)
        
        viewModel.loading.removeObservers(this)
        // The Boolean goes straight into hasMore, so an empty later page stops scroll paging.
        viewModel.loading.observe(getViewLifecycleOwner()) { value ->
            setHasMore(value)
        }
        
        viewModel.results.removeObservers(this)
        viewModel.results.observe(getViewLifecycleOwner()) { state ->
            handleResult(state)
        }
    }

    /**
     * States come from DayUpdateViewModel.load. Loading or FinishedState is set before the request
     * for the first or a later page. EmptyState or DoneState means an empty first or later page,
     * and EmptyState2 or Cancelled means a failed first or later page.
     */
    private fun handleResult(state: Action) {
        when (state) {
            is Action.Loading -> {
                adapter.showNoMore()
            }
            is Action.FinishedState -> {
                adapter.showLoadingAnimated()
            }
            is Action.EmptyState2 -> {
                adapter.showErrorPlaceholder()
            }
            is Action.Cancelled -> {
                adapter.showErrorMoreAnimated()
            }
            is Action.EmptyState -> {
                adapter.showEmpty()
            }
            is Action.DoneState -> {
                adapter.removeStatusItemAnimated()
            }
            is Action.SuccessState -> {
                // On the first page the list was just cleared, so a full refresh is used. Later
                // pages insert only the new range, starting at the adapter's count before
                // appending: with 18 rows and 18 new items, 18 rows are inserted at position 18.
                if (page == 0) {
                    adapter.removeStatusItem()
                    page++
                    loadingMore = false
                    items.addAll(state.data as Collection<Any>)
                    adapter.notifyDataSetChanged()
                } else {
                    adapter.removeStatusItemAnimated()
                    page++
                    loadingMore = false
                    val start = adapter.itemCount
                    items.addAll(state.data as Collection<Any>)
                    adapter.notifyItemRangeInserted(start, (state.data as List<*>).size)
                }
            }
            else -> {}
        }
        ObjectUtils.identity(Unit)
    }

    /**
     * No increment here, because page already points past the last successful page.
     */
    private fun startLoadMore() {
        loadingMore = true
        viewModel.load(contentType, day, page, gender)
    }

    private fun bindItemClicks() {
        // Rows of ApiCalenderListItem are drawn by CalendarListAdapter. The click handler gets the
        // item back from the clicked view's tag.
        adapter.register(ApiCalenderListItem::class.java)
            .to(CalendarListAdapter { view ->
                if (view.getTag() is ApiCalenderListItem) {
                    val item = view.getTag() as ApiCalenderListItem
                    val cartoonId = item.id
                    val activity = getActivity()
                    
                    // Clicks do nothing unless the item has an id and the host activity is a
                    // BaseActivity, which builds the target url.
                    if (cartoonId != null && activity is BaseActivity) {
                        val url = activity.buildUrlByType(cartoonId, 1, true)
                        MangaNavigator.openUrlWithSpmid(
                            context, 
                            url, 
                            SpmReporter.buildMainSpm("home_update_grid.item.0")
                        )
                        ShareTrackerHub.trackDailyUpdateComplete(
                            context, categoryId, day, 2, contentType, cartoonId
                        )

                        // Report click event
                        val extras = Bundle()
                        extras.putInt("category_id", categoryId)
                        extras.putInt("content_type", contentType)
                        extras.putInt("day", day)
                        extras.putInt("gender", gender)
                        extras.putInt("cartoon_id", cartoonId)
                        SpmReporter.reportClick("home_update_grid.item.0", extras)
                    }
                }
            })
            .withKotlinClassLinker { _, _ -> CalendarListAdapter::class }
    }

    override fun scrollToTop() {
        // Only scrolls when this page is the visible one.
        if (userVisibleHint) {
            recycler.smoothScrollToPosition(0)
        }
    }

    override fun enable(): Boolean {
        // The qualifier picks PageSource's implementation of enable.
        return super<PageSource>.enable()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs after onViewCreated, so viewModel exists, and gender is read before the first
        // request uses it.
        gender = UserSettings.getUserGender(requireContext())
        resetAndLoad()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Paired with the unregister in onDetach. The subscription therefore outlives the view,
        // which is why onGenderChangeEvent checks readyForEvents.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_day_update_list, container, false)
        recycler = view.findViewById(R.id.recycler_view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        readyForEvents = false
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGenderChangeEvent(event: GenderChangeEvent) {
        if (!readyForEvents) {
            return
        }
        gender = event.gender
        resetAndLoad()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecycler()
        setupViewModel()
        bindItemClicks()
        // Set last, so events are accepted only after every setup step has finished.
        readyForEvents = true
    }

    override fun getSpmId(): String {
        return SpmReporter.buildMainSpm("home_update_grid.0.0")
    }

    /**
     * Same keys as the click report, without cartoon_id, so page and click data share fields.
     */
    override fun getExtras(): Bundle {
        val bundle = Bundle()
        bundle.putInt("category_id", categoryId)
        bundle.putInt("content_type", contentType)
        bundle.putInt("day", day)
        bundle.putInt("gender", gender)
        return bundle
    }

    companion object {
        fun newInstance(day: Int, type: Int, tabTypeId: Int): DayUpdateGridFragment {
            val fragment = DayUpdateGridFragment()
            val args = Bundle()
            args.putInt("day_tag", day)
            args.putInt("type_tag", type)
            args.putInt("tab_type_id_tag", tabTypeId)
            fragment.arguments = args
            return fragment
        }
    }
}
