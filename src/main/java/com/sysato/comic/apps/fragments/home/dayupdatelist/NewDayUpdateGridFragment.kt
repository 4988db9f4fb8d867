/*
 * Shows one day's calendar items in a three-column grid, loaded page by page through
 * NewDayUpdateListViewModel. The arguments fix the tab, content type, day and style.
 * onActivityCreated reads the stored gender and calls reload, which clears the list and requests
 * page 0. Each Success result is appended and advances page, so loadNextPage then asks for the
 * following page. Gender events from EventBus restart loading at page 0 once the view is set up,
 * and tapping an item opens its deep link and records click tracking.
 */
package com.sysato.comic.apps.fragments.home.dayupdatelist

import analytics.buildSpm
import analytics.trackClick
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import binder.CalendarItemBinder
import com.sysato.comic.apps.BaseActivity
import com.sysato.comic.apps.fragments.home.dayupdatelist.model.ApiCalenderListItem
import com.sysato.comic.home.R
import common.EpisodeListAdapter
import dayupdate.GridSpacingDecoration
import dayupdate.LoadMoreScrollListener
import dayupdate.SpanSizeLookup
import event.GenderChangeEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import report.ExposureTracker
import scroll.ScrollToTopable
import stat.StatPage
import state.UiState
import tracker.ItemClickTracker
import vip.VipTextHelper

class NewDayUpdateGridFragment : BaseFragment(), ScrollToTopable, StatPage {
    companion object {
        /**
         * Argument keys read by the lazy properties below; a missing key falls back to that
         * property's default.
         */
        const val KEY_TYPE_ID = "tab_type_id_tag"
        const val KEY_TYPE_CONTENT_TYPE = "type_tag"
        const val KEY_DAY = "day_tag"
        const val KEY_STYLE = "style_tag"
    }

    private lateinit var recycler: RecyclerView

    private lateinit var mViewModel: NewDayUpdateListViewModel
    /**
     * Read from VipTextHelper in onActivityCreated and replaced by each accepted
     * GenderChangeEvent; sent with every request and every stat bundle.
     */
    var gender: Int = 0
    /**
     * Index of the next page to request: reload sets it to 0 and each Success result adds 1, so
     * after page 0 arrives loadNextPage requests page 1.
     */
    var page = 0
    /**
     * Set true when a next-page request starts, then follows loadingLiveData and is cleared on
     * each Success.
     */
    var isLoadingMore = false
    /**
     * Also returns to false in onDestroyView, so gender events arriving while there is no view are
     * dropped as well.
     */
    var isViewReady = false //防止gender change 在 onViewCreated 之前

    /**
     * Defaults when the key or the whole arguments bundle is missing: tab 0, content type 1, day
     * 1, style 2.
     */
    private val mTabTypeId by lazy { arguments?.getInt(KEY_TYPE_ID, 0) ?: 0 }
    private val mType by lazy { arguments?.getInt(KEY_TYPE_CONTENT_TYPE, 1) ?: 1 }
    private val mDay by lazy { arguments?.getInt(KEY_DAY, 1) ?: 1 }
    private val mStyle by lazy { arguments?.getInt(KEY_STYLE, 2) ?: 2 }

    /**
     * Retry restarts from page 0, while load-more requests the current page without clearing what
     * is already shown.
     */
    private val mAdapter = EpisodeListAdapter(
        onRetry = { reload() },
        onLoadMore = { loadNextPage() }
    )
    private val items = ArrayList<Any>()
    private var firstLoad = true

    private fun loadNextPage() {
        isLoadingMore = true
        mViewModel.fetchCalendarList(
            type = getContentType(),
            day = getDay(),
            page = page,
            gender = gender
        )
    }

    override fun getStatParams(): Bundle = bundleOf(
        "category_id" to mTabTypeId,
        "content_type" to getContentType(),
        "day" to getDay(),
        "gender" to gender
    )

    /**
     * The list is emptied and redrawn before the request, so the next Success fills an empty list
     * instead of adding to stale entries.
     */
    fun reload() {
        page = 0
        items.clear()
        mAdapter.notifyDataSetChanged()
        mViewModel.fetchCalendarList(getContentType(), getDay(), page, gender)
    }

    override fun scrollToTop() {
        if (userVisibleHint) {
            recycler.smoothScrollToPosition(0)
        }
    }


    /**
     * Runs after onViewCreated has assigned mViewModel, which reload needs; the gender is read
     * first so the first request uses the stored value.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireContext()
        gender = VipTextHelper.getGender()
        reload()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The subscription lasts from attach to detach, longer than the view, which is why
        // onGenderChangeEvent checks isViewReady.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.base_res_single_recycler, container, false).also {
            recycler = it.findViewById(R.id.recycler)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isViewReady = false
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGenderChangeEvent(event: GenderChangeEvent) {
        if (!isViewReady) {
            return
        }
        gender = event.gender
        reload()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter gets the items list; reload and the result observer change that list and
        // then call notifyDataSetChanged.
        mAdapter.items = items

        // Three spans per row; SpanSizeLookup decides each item's width, and the spacing
        // decoration is added only for style 2, the default.
        val layoutManager = GridLayoutManager(requireContext(), 3)
        layoutManager.spanSizeLookup = SpanSizeLookup(this, mAdapter)
        if (mStyle == 2) {
            recycler.addItemDecoration(GridSpacingDecoration(this))
        }
        recycler.layoutManager = layoutManager
        recycler.adapter = mAdapter
        recycler.addOnScrollListener(LoadMoreScrollListener(this))


        mViewModel =
            ViewModelProvider(this).get(NewDayUpdateListViewModel::class.java)

        // Removes observers whose owner is the fragment itself; the new observer is bound to the
        // view's lifecycle and stops at onDestroyView.
        mViewModel.loadingLiveData.removeObservers(this)
        mViewModel.loadingLiveData.observe(viewLifecycleOwner) {
            isLoadingMore = it
        }


        mViewModel.resultData.removeObservers(this)
        // Only Success is handled: the batch is appended and page rises by one, while Loading,
        // Empty, EndOfList and Error leave the list and page unchanged.
        mViewModel.resultData.observe(viewLifecycleOwner) { state ->
            if (state is UiState.Success) {
                items.addAll(state.data)
                mAdapter.notifyDataSetChanged()
                page++
                isLoadingMore = false
            }
        }

        // Every ApiCalenderListItem is drawn by CalendarItemBinder, and the linker returns that
        // binder for any item.
        mAdapter.register(ApiCalenderListItem::class.java)
            .to(
                CalendarItemBinder(onClick = {
                    val item = it.tag
                    if (item != null && item is ApiCalenderListItem) {
                        // A click does something only when the tag is an ApiCalenderListItem with
                        // a non-null cartoonId and the host activity is a BaseActivity.
                        val cartoonId = item.cartoonId
                        val activity = activity
                        if (cartoonId != null && activity != null && activity is BaseActivity) {
                            // Opens the deep link first, then records the click twice; the event
                            // bundle repeats getStatParams' fields plus cartoon_id.
                            ItemClickTracker.open(
                                context,
                                activity.buildDeepLink(
                                    cartoonId,
                                    1,
                                    true
                                ),
                                "home_update_grid.item.0".buildSpm()
                            )
                            ExposureTracker.trackItemClick(
                                context,
                                mTabTypeId,
                                getDay(),
                                2,
                                getContentType(),
                                cartoonId
                            )

                            val bundle = bundleOf(
                                "category_id" to mTabTypeId,
                                "content_type" to getContentType(),
                                "day" to getDay(),
                                "gender" to gender,
                                "cartoon_id" to cartoonId
                            )
                            "home_update_grid.item.0".trackClick(bundle)

                        }

                    }

                }
                )
            )
            .withKotlinClassLinker { _, _ -> CalendarItemBinder::class }


        // Set last so that gender events reload only after the view model and observers exist.
        isViewReady = true

    }

    fun getDay() = mDay

    fun getContentType() = mType

    override fun enable(): Boolean {
        return true
    }

    override fun getPageName(): String {
        return "home_update_grid.0.0".buildSpm()
    }

}
