/*
 * Shows a paged, swipe-to-refresh list of NewCollectItem entries for the logged-in account, with
 * an edit mode for selecting and removing entries. CollectViewModel sends LoadState values to a
 * single observer, which appends each successful page to the shared items list, renders it through
 * ItemAdapter and copies the videos into CollectListAdapter so the player walks the same list.
 * refreshList resets paging and requests page 0. loadMore requests the next page, either while
 * scrolling or when the player asks for more. The item click and long-click listeners change flags
 * on the entries and call back into updateAllChecked, enterEditMode and exitEditMode. EventBus
 * events and onResume decide between a full reload and a lighter update of the history text.
 */
package media.ake.showfun.main.collect

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.common.core.account.AccountListener
import app.shared.core.loading.LoadingDialogFragment
import app.storage.Preferences
import lib.log.core.Logger
import lib.report.source.ReportSource
import media.ake.showfun.ShowFunApplication
import com.bravovio.router.annotation.Router
import com.bravovio.router.annotation.Routers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import media.ake.showfun.analytics.Analytics
import media.ake.showfun.db.AppDatabase
import media.ake.showfun.dialog.AppAlertDialogFragment
import media.ake.showfun.event.LatestEpisodePlayedEvent
import media.ake.showfun.event.VideoInfoChangedEvent
import media.ake.showfun.ext.dismissDialog
import media.ake.showfun.util.exhaustive
import media.ake.showfun.ext.showDialog
import media.ake.showfun.list.ItemAdapter
import media.ake.showfun.list.showContent
import media.ake.showfun.list.showEmpty
import media.ake.showfun.list.showError
import media.ake.showfun.list.showLoadMoreError
import media.ake.showfun.list.showLoading
import media.ake.showfun.list.showLoadingMore
import media.ake.showfun.list.showNoMore
import media.ake.showfun.list.showNoMoreFooter
import media.ake.showfun.main.R
import media.ake.showfun.main.collect.binder.LoadingTag
import media.ake.showfun.main.collect.binder.LoadingTagBinder
import media.ake.showfun.main.collect.binder.NewCollectItemViewBinder
import media.ake.showfun.main.collect.model.CollectItem
import media.ake.showfun.main.collect.model.NewCollectItem
import media.ake.showfun.main.guide.EditGuideDialogFragment
import media.ake.showfun.main.navigation.TabFragmentFactory
import media.ake.showfun.manager.AccountManager
import media.ake.showfun.model.VideoEpisode
import media.ake.showfun.model.VideoInfo
import media.ake.showfun.playlist.VideoDataProvider
import media.ake.showfun.recycler.LoadState
import media.ake.showfun.recycler.RecyclerScrollListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ConcurrentModificationException

@Routers(
    desc = "ShowFun 追番页",
    routers = [
        Router(scheme = "showfun", host = "app", path = "/main/collect")
    ]
)
class CollectFragment : Fragment(), ReportSource {

    private lateinit var viewModel: CollectViewModel

    private lateinit var editPanel: ConstraintLayout
    private lateinit var cbAll: CheckBox
    private lateinit var clAll: ConstraintLayout
    private lateinit var clDelete: ConstraintLayout
    private lateinit var tvDelete: TextView
    private lateinit var clCancel: ConstraintLayout
    /**
     * True from the moment refreshList starts a load until the observer gets Error, Empty, Success
     * or a logged-out state. While it is set, further refreshList calls return early and the swipe
     * gesture is disabled.
     */
    private var isRefreshing = false

    /**
     * Set by scrollToItem when the target lies below the visible rows. The next scroll-state
     * change then calls scrollToItem again with pendingScrollPosition.
     */
    private var pendingScroll = false
    private var pendingScrollPosition = 0

    /**
     * Number of pages loaded since the last refresh and the page index passed to loadCollectList.
     * For example, refreshList requests page 0, Success raises page to 1, and the next loadMore
     * requests page 1.
     */
    private var page = 0

    /**
     * Set by ItemClickListener just before openVideo. CollectListAdapter.currentVideoInfo reads it
     * with a non-null assertion.
     */
    internal var currentVideo: VideoInfo? = null

    /**
     * onRetry reloads from page 0, while onLoadMore continues from the current page.
     */
    internal val adapter = ItemAdapter(onRetry = {
        refreshList()
    }, onLoadMore = {
        Logger.tag("CollectFragment").log("errorMoreCallback")
        loadMore()
    })

    /**
     * The same list instance is assigned to adapter.items, so adapter positions are indices into
     * this list. It holds NewCollectItem rows, or a single LoadingTag when logged out.
     */
    internal val items = ArrayList<Any>()

    /**
     * Mirrors the VideoInfo of every loaded row for the player and calls back into this fragment
     * for paging and scrolling.
     */
    internal val collectListAdapter = CollectListAdapter(this)

    /**
     * Set by VideoInfoChangedEvent and consumed in onResume, where it turns the history-only
     * update into a full refreshList.
     */
    private var needRefresh = false

    /**
     * Registered with observeForever, so it can run while no view exists. Every view lookup
     * therefore uses view?.
     */
    private val observer = Observer<LoadState<List<NewCollectItem>>> {
        Logger.tag("CollectFragment").log("mObserver")
        // When logged out, only the refresh indicator and swipe state are reset; the list content
        // is left to refreshList.
        if (!AccountManager.isLoggedIn()) {
            // 如果登出了则页面重置
            view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing =
                false
            isRefreshing = false
            view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isEnabled =
                true

        } else {
            // The first when drives the list adapter, and the second when below reports the paging
            // state to collectListAdapter.
            when (it) {
                is LoadState.Loading -> {
                    adapter.showLoading()
                }

                is LoadState.LoadingMore -> {
                    adapter.showLoadingMore()
                }

                is LoadState.Error -> {
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing =
                        false
                    isRefreshing = false
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isEnabled =
                        true
                    adapter.showError()
                }

                is LoadState.LoadMoreError -> {
                    adapter.setLoading(false)
                    adapter.showLoadMoreError()
                }

                is LoadState.Empty -> {
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing =
                        false
                    isRefreshing = false
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isEnabled =
                        true
                    adapter.showEmpty()
                }

                is LoadState.Success -> {
                    Logger.tag("CollectFragment").log("NORMAL it.isHasMore: ${it.isHasMore}")
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing =
                        false
                    isRefreshing = false
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isEnabled =
                        true
                    adapter.setHasMore(it.isHasMore)
                    adapter.setLoading(false)
                    // Only a Success moves paging forward, so after LoadMoreError a retry requests
                    // the same page again.
                    ++page
                    adapter.showContent()
                    // History text is computed here, before the rows are added, so the binders get
                    // it on first bind. refreshHistory later rewrites it from the database.
                    it.items.forEach { item ->
                        item.collectItem.historyText =
                            createHistoryText(requireContext(), item.collectItem.historyEpisode)
                    }
                    // Each page is appended to the existing rows; refreshList is the only place
                    // that clears them.
                    this@CollectFragment.items.addAll(it.items)
                    adapter.items = this@CollectFragment.items
                    if (!it.isHasMore) {
                        // 加载完毕
                        adapter.showNoMoreFooter()
                    }
                    adapter.notifyDataSetChanged()
                    // Only the CollectItem of each row is passed on, and addItems skips entries
                    // without a videoInfo.
                    collectListAdapter.addItems(ArrayList(it.items.mapTo(ArrayList<CollectItem>()) { newCollectItem ->
                        newCollectItem.collectItem
                    }))
                }

                is LoadState.NoMore -> {
                    Logger.tag("CollectFragment").log("NO_MORE")
                    adapter.setHasMore(false)
                    adapter.setLoading(false)
                    adapter.showNoMore()
                }
            }.exhaustive
            // collectListAdapter gets 1 while more pages may follow (LoadingMore, or Success with
            // more), -1 for LoadMoreError and 0 once nothing remains (NoMore, or Success without
            // more). Other states leave it unchanged.
            when (it) {
                is LoadState.LoadingMore -> {
                    collectListAdapter.updateLoadState(1)
                }

                is LoadState.LoadMoreError -> {
                    collectListAdapter.updateLoadState(-1)
                }

                is LoadState.NoMore -> {
                    collectListAdapter.updateLoadState(0)
                }

                is LoadState.Success -> {
                    if (it.isHasMore) {
                        collectListAdapter.updateLoadState(1)
                    } else {
                        collectListAdapter.updateLoadState(0)
                    }
                }

                else -> {}
            }

        }

    }

    /**
     * The analytics bundle records the state before the toggle, so is_cancel is true when this
     * click clears a full selection.
     */
    private val allClickListener = View.OnClickListener {
        val bundle = Bundle()
        bundle.putBoolean("is_cancel", isSelectedAll())
        Analytics.trackClick("collect_list.edit_panel.all", bundle)
        allClick()
    }


    /**
     * Toggles between all checked and none checked. When there are no NewCollectItem rows,
     * isSelectedAll is true, so the clearing branch runs.
     */
    fun allClick() {
        if (isSelectedAll()) {
            items.forEach {
                if (it is NewCollectItem) {
                    it.isChecked = false
                }
            }
            adapter.notifyDataSetChanged()
        } else {
            items.forEach {
                if (it is NewCollectItem) {
                    it.isChecked = true
                }
            }
            adapter.notifyDataSetChanged()
        }
        updateAllChecked()
    }

    /**
     * Any login or logout reloads the list. refreshList itself decides between the LoadingTag
     * placeholder and a real load.
     */
    private val accountListener = object : AccountListener {
        override fun onLoginStatusChanged(isLogin: Boolean) {
            refreshList()
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Posted with a 500 ms delay from onResume and removed in onPause, so the guide only appears
     * if the fragment stays resumed that long.
     */
    private val editGuideRunnable = Runnable {
        EditGuideDialogFragment(GuideDialogAction).show(childFragmentManager, "edit_guide")
    }

    /**
     * EventBus registration lasts from onAttach until onDetach, so events also arrive while the
     * view is destroyed. The handlers only change items, the adapter and flags.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_collect, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Hides the updated tag on rows showing the video that was just played. Payload 2 asks the
     * binder for a partial rebind of that row only.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLatestEpisodePlayedEvent(e: LatestEpisodePlayedEvent) {
        val currentThread = Thread.currentThread()
        Logger.tag("CollectFragment").log("thread: ${currentThread.name} $e")
        // Indices of items equal adapter positions, because adapter.items is this same list.
        for ((index, value) in items.withIndex()) {
            if (value is NewCollectItem) {
                val collectItem = value.collectItem
                if (collectItem.tag != null) {
                    if (collectItem.tag?.isUpdated == true && collectItem.videoInfo != null &&
                        collectItem.videoInfo?.id == e.videoInfo.id
                    ) {
                        collectItem.shouldTagHidden = true
                        Logger.tag("CollectFragment").log(
                            "shouldTagHidden: ${collectItem.shouldTagHidden}" +
                                    "video_name: ${collectItem.videoName}"
                        )
                        adapter.notifyItemChanged(index, 2)
                    }
                }
            }
        }
    }

    /**
     * Only marks the list as stale; the reload happens in the next onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoInfoChangedEvent(videoInfoChangedEvent: VideoInfoChangedEvent) {
        Logger.tag("CollectFragment").log(videoInfoChangedEvent.toString())
        needRefresh = true
    }

    /**
     * The order matters: views must be bound before initViewModel and refreshList read editPanel
     * and cbAll, and the view model must exist before refreshList calls loadCollectList.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        initAdapter()
        initViewModel()
        refreshList()
    }

    /**
     * The observeForever registration is removed here, not in onDestroyView, because it is tied to
     * the fragment rather than the view.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel.collectList.removeObserver(observer)
        AccountManager.removeListener(accountListener)
    }

    /**
     * initViewModel adds the account listener again for each new view, so it is removed here to
     * keep one registration per view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        AccountManager.removeListener(accountListener)
    }

    private fun bindViews(view: View) {
        editPanel = view.findViewById(R.id.cl_edit_panel)
        editPanel.visibility = View.GONE
        cbAll = view.findViewById(R.id.cb_all)
        cbAll.setOnClickListener(allClickListener)
        clAll = view.findViewById(R.id.cl_all)
        clDelete = view.findViewById(R.id.cl_delete)
        tvDelete = view.findViewById(R.id.tv_delete)
        clCancel = view.findViewById(R.id.cl_cancel)
        clAll.setOnClickListener(allClickListener)
        clDelete.setOnClickListener {
            // With nothing checked, the delete button does nothing and no dialog is shown.
            if (isSelectedNone()) {
                return@setOnClickListener
            }
            val builder = AppAlertDialogFragment.Builder()
            builder.setActivity(requireActivity())
            builder.setContent(getString(R.string.main_edit_dialog_content_label))
            builder.addButtons(
                AppAlertDialogFragment.Button.Builder(AppAlertDialogFragment.CONFIRM_BTN)
                    .setText(getString(R.string.dialog_ok))
                    .setListener {
                        Analytics.trackEvent("collect_list.edit_delete_dialog.confirm")
                        // Rows whose videoInfo is null send an empty id. The result arrives
                        // through removedIds and loading.
                        viewModel.cancelCollects(
                            requireContext(),
                            items.filterIsInstance<NewCollectItem>()
                                .filter { item -> item.isChecked }
                                .map { item -> item.collectItem.videoInfo?.id ?: "" })
                    }
                    .build(),
                AppAlertDialogFragment.Button.Builder(AppAlertDialogFragment.CANCEL_BTN)
                    .setText(getString(R.string.dialog_cancel))
                    .setListener(CancelDialogClickListener).build()
            )
            builder.show()
            Analytics.trackEvent("collect_list.edit_panel.delete")
        }
        // Clears the editing and checked flags on every row before hiding the panel, so no row
        // keeps showing a checkbox.
        clCancel.setOnClickListener {
            Analytics.trackEvent("collect_list.edit_panel.cancel")
            items.forEach {
                if (it is NewCollectItem) {
                    it.isEditing = false
                    it.isChecked = false
                }
            }
            adapter.notifyDataSetChanged()
            exitEditMode()
        }
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).apply {
            setProgressBackgroundColorSchemeColor(
                resources.getColor(
                    R.color.background_color_dark
                )
            )
            setColorSchemeColors(
                resources.getColor(
                    R.color.white
                )
            )
            // refreshList may return early while a load is running; the observer then clears this
            // indicator when that load finishes.
            setOnRefreshListener {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing =
                    true
                refreshList()
            }
        }
        view.findViewById<RecyclerView>(R.id.recycler).run {
            layoutManager = LinearLayoutManager(this@CollectFragment.context)
            adapter = this@CollectFragment.adapter
            addItemDecoration(SpacingItemDecoration())
            addOnScrollListener(object : RecyclerScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Runs on any scroll-state change after a scroll to a row below the visible
                    // range. The second scrollToItem call can then take one of the branches for
                    // visible rows.
                    if (pendingScroll) {
                        pendingScroll = false
                        val recyclerView =
                            requireView().findViewById<RecyclerView>(R.id.recycler)
                        scrollToItem(recyclerView, pendingScrollPosition)
                    }
                }

                // The isLoading check avoids starting a second request while a page load is still
                // running.
                override fun onLoadMore() {
                    if (!this@CollectFragment.adapter.isLoading) {
                        Logger.tag("CollectFragment").log("addOnScrollListener onLoadMore")
                        loadMore()
                    }

                }
            })
        }
    }

    /**
     * NewCollectItem rows get the click and long-click listeners that drive edit mode. LoadingTag
     * is the placeholder refreshList shows when logged out, and it opens a tab through
     * TabFragmentFactory.
     */
    private fun initAdapter() {
        adapter.register(
            NewCollectItem::class,
            NewCollectItemViewBinder(ItemClickListener(adapter, this),
                ItemLongClickListener(adapter, this))
        )
        adapter.register(
            LoadingTag::class,
            LoadingTagBinder {
                TabFragmentFactory.showTab(
                    requireContext(),
                    spmId = Analytics.sfSpmIdWrapper("main_activity.0.0"),
                    fragmentManager = childFragmentManager
                )
            }
        )
    }

    private fun initViewModel() {
        // Scoped to the fragment, so the view model and its LiveData survive view recreation.
        viewModel = ViewModelProvider(this)[CollectViewModel::class.java]
        viewModel.collectList.observeForever(observer)
        // The removed ids are matched against the current rows. Their VideoInfo objects get
        // collectStatus 0 before they are broadcast.
        viewModel.removedIds.observe(viewLifecycleOwner, Observer {
            if (it.isNotEmpty()) {
                items.filterIsInstance<NewCollectItem>().filter { item ->
                    it.contains(item.collectItem.videoInfo?.id)
                }.map { item -> item.collectItem.videoInfo }.filterNotNull().forEach { info ->
                    info.collectStatus = 0
                }
                // The post happens on the main thread, and this fragment subscribes with
                // ThreadMode.MAIN, so onVideoInfoChangedEvent runs during this call and sets
                // needRefresh.
                EventBus.getDefault()
                    .post(VideoInfoChangedEvent("CollectFragment", items.filterIsInstance<NewCollectItem>().filter { item ->
                        it.contains(item.collectItem.videoInfo?.id)
                    }.map { item -> item.collectItem.videoInfo }.filterNotNull()))
                refreshList()
                // Cleared after the post and the reload, so this fragment's own event does not
                // trigger another reload in onResume.
                needRefresh = false
            }
        })
        viewModel.loading.observe(viewLifecycleOwner, Observer {
            if (it) {
                showDialog(
                    LoadingDialogFragment.newInstance(), "LoadingDialogFragment"
                )
            } else {
                dismissDialog("LoadingDialogFragment")
            }
        })
        viewModel.errorMessage.observe(viewLifecycleOwner, Observer {
            Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show()
        })
        AccountManager.addListener(accountListener)
    }

    /**
     * Keeps the select-all checkbox and the delete label in line with the row flags; the label
     * uses the disabled color while nothing is checked. The item listeners call it after every
     * change to a check flag.
     */
    internal fun updateAllChecked() {
        cbAll.isChecked = (isSelectedAll())
        val textColor = if (isSelectedNone()) {
            resources.getColor(R.color.base_ui_disable_color_dark)
        } else {
            resources.getColor(R.color.base_ui_body_color_dark)
        }
        tvDelete.setTextColor(textColor)
    }

    /**
     * A null episode means there is no play history and gives the fixed label. Otherwise the
     * episode name is put into the has-history format string.
     */
    private fun createHistoryText(context: Context, videoEpisode: VideoEpisode?): String {
        return if (videoEpisode == null) {
            context.getString(R.string.no_history_label)
        } else {
            String.format(context.getString(R.string.has_history_label), videoEpisode.episodeName)
        }
    }

    /**
     * Logged out, the list becomes a single LoadingTag and no request is sent. Logged in, the list
     * is emptied, paging restarts at 0 and page 0 is requested.
     */
    fun refreshList() {
        Logger.tag("CollectFragment").log("isRefreshing: $isRefreshing")
        if (!AccountManager.isLoggedIn()) {
            items.clear()
            items.add(LoadingTag())
            adapter.items = this@CollectFragment.items
            adapter.notifyDataSetChanged()
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).apply {
                isRefreshing = false
            }
            return
        }
        // The logged-out check runs first, so logging out resets the list even while a load is
        // running.
        if (isRefreshing) {
            return
        }
        // exitEditMode runs before the request, so loadCollectList always gets isEditVisible false
        // and isSelected false here.
        exitEditMode()
        isRefreshing = true
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).apply {
            isEnabled = false
        }
        // The player list is cleared along with items, so both start again from page 0.
        collectListAdapter.clearItems()
        page = 0
        this@CollectFragment.items.clear()
        adapter.items = this@CollectFragment.items
        adapter.notifyDataSetChanged()
        viewModel.loadCollectList(page, isEditVisible = isEditMode(), isSelected = isCheckBoxChecked())
    }

    /**
     * Unlike refreshList, this passes the current edit-panel and select-all state, so a page
     * loaded during editing is requested with that state.
     */
    internal fun loadMore() {
        Logger.tag("CollectFragment").log("call loadMore mPage: $page canLoadingMore: ${adapter.canLoadMore()}")
        if (!adapter.canLoadMore()) {
            return
        }
        // Marks the adapter as loading before the request, which keeps the scroll listener from
        // sending a duplicate. The observer clears it on Success or LoadMoreError.
        adapter.setLoading(true)
        Logger.tag("CollectFragment").log("loadMore mPage: $page")
        viewModel.loadCollectList(page, isEditVisible = isEditMode(), isSelected = isCheckBoxChecked())
    }

    /**
     * Three cases, based on where position sits relative to the visible rows. For example, with
     * rows 3 to 7 visible and position 5, child index 2 is used and the list scrolls by that
     * child's top offset. A target below the visible range is scrolled to and finished once the
     * scroll state changes.
     */
    internal fun scrollToItem(recyclerView: RecyclerView, position: Int) {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()

        // A position equal to the first visible row also takes this branch, which jumps without
        // animation.
        if (position <= firstVisibleItemPosition) {
            // 如果目标位置在当前可见范围之前，直接滚动到该位置
            layoutManager.scrollToPosition(position)
        } else if (position <= lastVisibleItemPosition) {
            // 如果目标位置已经在当前可见范围内，平滑滚动到该位置
            val moveCount = position - firstVisibleItemPosition
            val movePosition = recyclerView.getChildAt(moveCount).top
            recyclerView.smoothScrollBy(0, movePosition)
        } else {
            // 如果目标位置在当前可见范围之后，先滚动到该位置，然后平滑滚动
            recyclerView.smoothScrollToPosition(position)
            pendingScrollPosition = position
            pendingScroll = true // 设置标志位为 true，表示需要在滚动停止时再次调用 scrollToItem
        }
    }

    override fun getSpmId(): String {
        return Analytics.sfSpmIdWrapper("collect_page.0.0")
    }

    /**
     * The visibility of the edit panel is the only edit-mode state the fragment keeps; the per-row
     * isEditing flags are set separately by the listeners.
     */
    fun isEditMode(): Boolean {
        return editPanel.visibility == View.VISIBLE
    }

    fun enterEditMode() {
        editPanel.visibility = View.VISIBLE
    }

    /**
     * Also unchecks select-all, which refreshList relies on when it passes isCheckBoxChecked.
     */
    fun exitEditMode() {
        editPanel.visibility = View.GONE
        cbAll.isChecked = false
    }

    /**
     * Returns true when there are no NewCollectItem rows, so an empty list counts as all selected.
     */
    private fun isSelectedAll(): Boolean {
        items.filterIsInstance<NewCollectItem>().forEach {
            if (!it.isChecked) {
                return false
            }
        }
        return true
    }

    /**
     * Also true for an empty list, so with no rows isSelectedAll and isSelectedNone are both true.
     */
    private fun isSelectedNone(): Boolean {
        items.filterIsInstance<NewCollectItem>().forEach {
            if (it.isChecked) {
                return false
            }
        }
        return true
    }


    fun openVideo(id: String?, loadVideoListProvider: VideoDataProvider) {
        TabFragmentFactory.openVideo(requireContext(), id, loadVideoListProvider)
    }

    /**
     * Reads the checkbox, not the row flags, so it only reports what select-all last showed.
     */
    private fun isCheckBoxChecked(): Boolean {
        return cbAll.isChecked
    }

    /**
     * Runs in the view lifecycle scope, so the work stops when the view is destroyed.
     */
    fun refreshHistory() {
        viewLifecycleOwner.lifecycleScope.launch {
            Logger.tag("CollectFragment").log(Thread.currentThread().name)
            // Iterates over a copy made by toList, so index refers to the position at launch. It
            // matches the adapter only if items has not changed since then.
            items.toList().forEachIndexed { index, item ->
                if (item is NewCollectItem) {
                    val collectItem = item.collectItem
                    val video =
                        AppDatabase.getDatabase(ShowFunApplication.instance).getVideoHistoryDao().getHistory(
                            collectItem.videoInfo?.id
                        )
                    val text = createHistoryText(requireContext(), video)
                    val historyText = collectItem.historyText
                    // Only rows whose text actually changed are rebound, with payload 1 for a
                    // partial update.
                    if (historyText != text) {
                        collectItem.historyText = text
                        withContext(Dispatchers.Main) {
                            adapter.notifyItemChanged(index, 1)
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // A pending VideoInfoChangedEvent forces a full reload, which also recomputes the history
        // text. Otherwise only the history text is checked against the database.
        if (needRefresh) {
            needRefresh = false
            refreshList()
        } else {
            try {
                refreshHistory()
            } catch (e: ConcurrentModificationException) {
                Logger.tag("CollectFragment").log("e : " + e.message)
            }
        }
        Logger.tag("edit_dialog").log("onResume()")
        // GuideDialogAction stores true under this key, so once it has run the guide is no longer
        // scheduled.
        val shouldShowEditDialog =
            Preferences.getBoolean(key = "collect_edit_guide_show_key", defValue = false)
        if (!shouldShowEditDialog) {
            mainHandler.postDelayed(editGuideRunnable, 500)
        }
    }

    /**
     * Cancels a guide that is still waiting, so it is never shown after the fragment leaves the
     * resumed state.
     */
    override fun onPause() {
        super.onPause()
        mainHandler.removeCallbacks(editGuideRunnable)
    }

}
