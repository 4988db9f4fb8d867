/*
 * Shows one category's two levels of tags: a row of sub tags kept in step with a ViewPager of list
 * pages, and a multi-level order picker above them. Once the activity is created it asks
 * ChannelApi for both the sub tags and the order lists. The EventBus subscribers keep only results
 * whose "type" parameter equals this fragment's categoryTypeId. renderIfReady binds the views only
 * after both lists are non-null, and restores the sub tag and order saved in CategoryPrefs. A tag
 * change posts a report that runs after 2 seconds, and the inner pager adapter rebuilds every page
 * whenever the data or the sort changes.
 */
package channel.tag

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.sysato.comic.base.ui.R.dimen
import com.sysato.comic.channel.R
import com.sysato.comic.layouts.ChannelListOrderView
import com.sysato.comic.layouts.TagListView
import com.bravovio.web.ServiceError
import api.RequestCodes
import app.analytics.ShareTrackerHub
import app.api2.ChannelApi
import app.callback.IntCallback
import app.comic.util2.CategoryPrefs
import app.comic.util2.Logger
import app.comic.util2.SpmReporter
import app.event.GenderChangeEvent
import app.rank.BaseFragment
import app.settings.UserSettings
import app.track.PageTracker
import app.track.TrackCodes
import scroll.ScrollToTopable
import extras.PageSource
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.ThreadMode
import com.sysato.comic.models.channel.ChannelOrderResult
import com.sysato.comic.models.channel.ChannelOrderResult.OrderItem
import com.sysato.comic.models.channel.ChannelSubTagResult
import com.sysato.comic.models.channel.ChannelSubTagResult.ChannelTabItem

/**
 * 频道的上、下两级Tag
 */

class ChannelTagFragment : BaseFragment(), ScrollToTopable, IntCallback,
    PageSource {

    /**
     * Prefix for the SPM id built in getSpmId and for the order click report key.
     */
    private val pageKey = "channel_tag"


    companion object Factory {
        /**
         * The argument keys set here must match those read back in onCreate; a missing key falls
         * back to 0 there.
         */
        fun newInstance(categoryId: Int, adapterPosition: Int): ChannelTagFragment {
            val args = Bundle()
            args.putInt("category_type_id", categoryId)
            args.putInt("category_adapter_position", adapterPosition)
            val fragment = ChannelTagFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Read from UserSettings in onViewCreated and replaced by GenderChangeEvent; it is sent with
     * the sub tag request and passed to every page.
     */
    private var userGender = 0
    private var adapterPosition = 0 //category adapter position in channel adapter

    private lateinit var loadingErrorView: View
    private lateinit var loadingView: View
    private lateinit var channelTagListView: TagListView
    private lateinit var channelOrderView: ChannelListOrderView
    private lateinit var viewPager: ViewPager

    private var pagerAdapter: TagPagerAdapter? = null

    private var categoryTypeId = 0
    /**
     * Null means not loaded yet or failed; render waits for this and orderList to both be
     * non-null, and retry or onEvent re-requests only the null ones.
     */
    private var subTags: Array<ChannelTabItem>? = null
    private var orderList: ArrayList<ArrayList<OrderItem>>? = null
    /**
     * Set by page selection and by findSelectedTagIndex; uploadCategoryTagTask reports this value.
     */
    private var selectedTagId = 0
    private var isElevated = false // 列表未在顶部时显示阴影
    private var hostContext: Context? = null
    /**
     * True once the delayed report has run for the current tag; a tag change resets it, and
     * onResume reschedules only while it is false.
     */
    private var uploadShown = false
    private var isResumed = false
    /**
     * True between onViewCreated and onDestroyView, so the lateinit views are bound; gender
     * changes re-request only while it is true.
     */
    private var isViewReady = false

    /**
     * Shows the loading view before the request; the outcome is expected through the subscribers
     * below, which match on the category type.
     */
    private fun requestSubTags() {
        showLoadingState()
        ChannelApi.loadCategoryBooks(categoryTypeId, userGender, adapterPosition, presenter)
    }

    /**
     * Returns names in sub tag order, or an empty list while subTags is null.
     */
    private val tagNames: ArrayList<String>
        get() {
            subTags?.let {
                val names = arrayListOf<String>()
                for (subTag in it) {
                    names.add(subTag.name)
                }
                return names
            }
            return arrayListOf<String>()
        }

    private fun hideLoadingState() {
        loadingView.visibility = View.GONE
        loadingErrorView.visibility = View.GONE
    }

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {}
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        // When the new page differs from the tag row's selection, the report timer restarts for 2
        // seconds, but only while resumed. The tag row is then synced, and the tag id is stored in
        // CategoryPrefs so the next render reselects it; it becomes 0 when subTags is null.
        override fun onPageSelected(position: Int) {
            val currentSelectedPosition = channelTagListView.getCurrentSelectedPosition()
            if (position != currentSelectedPosition) {
                uploadShown = false
                if (isResumed) {
                    handler.removeCallbacks(uploadCategoryTagTask)
                    handler.postDelayed(uploadCategoryTagTask, 2000)
                }
            }
            channelTagListView.setSelectedPosition(position)
            selectedTagId = subTags?.get(position)?.id?.toInt() ?: 0
            CategoryPrefs.setCategorySubId(context, selectedTagId)
        }
    }


    /**
     * Must run before any other use of the lateinit views; onViewCreated calls it before the data
     * requests of onActivityCreated show the loading state.
     */
    private fun bindViews(view: View) {
        loadingErrorView = view.findViewById(R.id.m)
        loadingView = view.findViewById(R.id.n)
        channelTagListView = view.findViewById(R.id.l)
        channelOrderView = view.findViewById(R.id.i)
        viewPager = view.findViewById(R.id.e)

        loadingErrorView.setOnClickListener(retryClick)
        channelTagListView.setOnTagSelectedListener(object :
            TagListView.OnTagSelectedListener {
            // Restarts the report timer without the isResumed check; setCurrentItem without
            // animation then fires onPageSelected whenever the page actually changes.
            override fun onTagSelected(position: Int) {
                if (position != viewPager.currentItem) {
                    uploadShown = false
                    handler.removeCallbacks(uploadCategoryTagTask)
                    handler.postDelayed(uploadCategoryTagTask, 2000)
                }
                viewPager.setCurrentItem(position, false)
            }
        })

        // Uses childFragmentManager, so this fragment owns the pages.
        pagerAdapter = TagPagerAdapter(childFragmentManager)

        viewPager.adapter = pagerAdapter
        viewPager.addOnPageChangeListener(pageChangeListener)

        channelOrderView.setOnOrderSelectedListener(object :
            ChannelListOrderView.OnOrderSelectedListener {
            // Reports the clicked item's id (an empty string if it is out of range or orderList is
            // null). It then rebuilds the sort from every level's selection, resets the pages with
            // it, and saves "category/sort", for example "12/3,7".
            override fun onOrderSelected(
                level1: Int,
                level2: Int,
                selectedPositions: ArrayList<Int>
            ) {
                SpmReporter.reportClick(
                    "$pageKey.order.item",
                    bundleOf("order_id" to (orderList?.get(level1)?.get(level2)?.id ?: ""))
                )
                val sortType = sortType
                pagerAdapter?.updateSortType(sortType)
                CategoryPrefs.setCategoryOrderId(context, "$categoryTypeId/$sortType")
            }
        })
    }

    /**
     * Re-requests only the half that is missing, so a loaded half is kept.
     */
    private val retryClick = View.OnClickListener { v: View? ->
        if (subTags == null) {
            requestSubTags()
        }
        if (orderList == null) {
            requestChannelOrders()
        }
    }

    // 在子标签页停留一段时间后上报当前标签
    private val uploadCategoryTagTask = Runnable {
        Logger.debug("PAGE_SHOW_UPLOAD", "run: UploadCategoryTag :$selectedTagId")
        // Runs only while a context is attached; setting uploadShown stops onResume from posting
        // it again.
        context?.let { c ->
            uploadShown = true
            ShareTrackerHub.trackSpecialTag(c, selectedTagId)
        }
    }

    /**
     * Fills one title list for each order level. It then restores the saved choice only when the
     * stored string splits on "/" into exactly two parts and the first part is this category.
     */
    private fun bindOrderList(list: ArrayList<ArrayList<OrderItem>>) {
        val orderTitles = arrayListOf<ArrayList<String>>()
        list.forEach { level1 ->
            orderTitles.add(arrayListOf<String>().apply { level1.forEach { add(it.name) } }
            )
        }
        channelOrderView.setOrderList(orderTitles)

        val orderIdStr = CategoryPrefs.getCategoryOrderId(context) ?: return
        val orderPart = orderIdStr.split("/".toRegex()).toTypedArray()
        if (!(orderPart.size == 2 && orderPart[0] == categoryTypeId.toString() + "")) {
            return
        }
        // For example, "12/3,7" with category 12 gives ids ["3","7"], and each level selects the
        // first item whose id is one of them, or index 0 otherwise.
        val orderIds = orderPart[1].split(",".toRegex()).toTypedArray()
        val selectedPositions = arrayListOf<Int>()
        list.forEach {
            selectedPositions.add(findOrderIndex(it, orderIds))
        }
        channelOrderView.setSelectedPositions(selectedPositions)
    }


    private fun showErrorState() {
        loadingView.visibility = View.GONE
        loadingErrorView.visibility = View.VISIBLE
    }

    private fun showLoadingState() {
        loadingView.visibility = View.VISIBLE
        loadingErrorView.visibility = View.GONE
    }

    /**
     * Returns quietly until both results exist. The orders are bound first so that sortType reads
     * the restored selection. The adapter is also updated before setCurrentItem, so the pager has
     * pages to move to.
     */
    private fun renderIfReady() {
        val subTags = subTags ?: return
        val orderList = orderList ?: return
        hideLoadingState()
        if (orderList.isNotEmpty()) {
            bindOrderList(orderList)
        }
        pagerAdapter?.updateData(subTags, sortType)
        val selectedIndex = findSelectedTagIndex()
        channelTagListView.setTagList(tagNames)
        channelTagListView.setSelectedPosition(selectedIndex)
        viewPager.setCurrentItem(selectedIndex, false)
    }

    /**
     * Returns the index of the saved sub id and sets selectedTagId as a side effect. Without a
     * match it returns 0 and takes the first tag's id, or 0 when the list is empty.
     */
    private fun findSelectedTagIndex(): Int {
        val subId = CategoryPrefs.getCategorySubId(context)
        subTags?.let {
            for (i in it.indices) {
                if (it[i].id == subId) {
                    selectedTagId = it[i].id
                    return i
                }
            }
            selectedTagId = it.firstOrNull()?.id ?: 0
        }
        return 0
    }

    private fun requestChannelOrders() {
        showLoadingState()
        ChannelApi.loadTypeChannels(categoryTypeId, adapterPosition, presenter)
    }

    /**
     * Joins the id of the selected item in each level with commas. Levels [[1,2],[5,6]] with
     * selections [1,0] give "2,5". The result is empty when orderList is null or its level count
     * differs from the number of selections.
     */
    private val sortType: String
        get() {
            val stringBuilder = StringBuilder()
            val selectedPositions = channelOrderView.getSelectedPositions()
            orderList?.let {
                if (it.size != selectedPositions.size) {
                    return@let
                }
                for (i in selectedPositions.indices) {
                    if (stringBuilder.isNotEmpty()) {
                        stringBuilder.append(",")
                    }
                    stringBuilder.append(it[i][selectedPositions[i]].id)
                }
            }
            return stringBuilder.toString()
        }


    /**
     * Returns the first item whose id equals any saved id, checked in list order; if nothing
     * matches it returns 0, the first item.
     */
    private fun findOrderIndex(list: ArrayList<OrderItem>, orderIds: Array<String>): Int {
        for (i in list.indices) {
            for (orderId in orderIds) {
                if (list[i].id == orderId) {
                    return i
                }
            }
        }
        return 0
    }

    /**
     * Delegates to the page last set as primary, and does nothing if that page is gone or cannot
     * scroll to top.
     */
    override fun scrollToTop() {
        (pagerAdapter?.getPrimaryFragment() as? ScrollToTopable)?.scrollToTop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getChannelOrders(channelOrderResult: ChannelOrderResult) {
        // Results with no "type" parameter, or for another category, are dropped, because every
        // instance of this fragment receives the same events.
        val type = channelOrderResult.params?.getInt("type") ?: return
        if (categoryTypeId != type) {
            return
        }
        // A failed result clears orderList so that retry and onEvent request it again.
        if (channelOrderResult.isSuccess()) {
            orderList = channelOrderResult.mOrders
            renderIfReady()
        } else {
            orderList = null
            showErrorState()
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getChannelSubTags(channelTagListResult: ChannelSubTagResult) {
        // Like the orders, sub tags of another category are ignored.
        val type = channelTagListResult.params?.getInt("type") ?: return
        if (categoryTypeId != type) {
            return
        }
        // Any non-null array, even an empty one, counts as loaded; only null switches to the error
        // state.
        val getData = channelTagListResult.data
        if (getData != null) {
            subTags = getData
            renderIfReady()
        } else {
            subTags = null
            showErrorState()
        }
    }

    /**
     * The views are already bound by now, so both requests may show the loading state.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requestSubTags()
        requestChannelOrders()
    }

    /**
     * Registers for events here and unregisters in onDetach; the presenter attaches and detaches
     * in the same pair.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        hostContext = context
        attachPresenter()
        EventBus.getDefault().register(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument gives category 0 and position 0.
        categoryTypeId = arguments?.getInt("category_type_id", 0) ?: 0
        adapterPosition = arguments?.getInt("category_adapter_position", 0) ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.channel_tag, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isViewReady = false
    }

    /**
     * Removes any pending report so it does not run after detach.
     */
    override fun onDetach() {
        super.onDetach()
        detachPresenter()
        EventBus.getDefault().unregister(this)
        handler.removeCallbacks(uploadCategoryTagTask)
        hostContext = null
    }

    /**
     * The flag is ignored: it requests whichever half is missing, or re-renders when both are
     * present.
     */
    override fun onEvent(flag: Int) {
        if (subTags == null || orderList == null) {
            if (subTags == null) {
                requestSubTags()
            }
            if (orderList == null) {
                requestChannelOrders()
            }
        } else {
            renderIfReady()
        }
    }

    /**
     * Uses the default thread mode, so it runs on the posting thread. Only the sub tags are
     * re-requested, because the order request does not take the gender.
     */
    @Subscribe
    fun onGenderChangeEvent(genderChangeEvent: GenderChangeEvent) {
        userGender = genderChangeEvent.gender
        if (isViewReady) {
            requestSubTags()
        }
    }

    override fun onPause() {
        super.onPause()
        isResumed = false
    }

    /**
     * Maps the request code to the half that failed; all other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRequestError(error: ServiceError) {
        when {
            error.code == RequestCodes.SPECIAL_CHANNELS_BY_CATEGORY -> {
                subTags = null
                showErrorState()
            }
            error.code == RequestCodes.SPECIAL_ORDERS -> {
                orderList = null
                showErrorState()
            }
        }
    }

    /**
     * Posts the report again unless it has already run for this tag; page tracking runs only once
     * the view exists.
     */
    override fun onResume() {
        super.onResume()
        isResumed = true
        if (!uploadShown) {
            handler.removeCallbacks(uploadCategoryTagTask)
            handler.postDelayed(uploadCategoryTagTask, 2000)
        }
        if (isViewReady) {
            PageTracker.getInstance(activity).trackPage(TrackCodes.getSourceCode(categoryTypeId))
        }
    }

    override fun getSpmId(): String {
        return SpmReporter.buildMainSpm("$pageKey.0.0")
    }

    /**
     * Extra page data made of the category id and the current gender.
     */
    override fun getExtras() =
        bundleOf("channel_id" to categoryTypeId, "gender" to userGender)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        // Read after the views are bound, so the first requests in onActivityCreated already use
        // the stored gender.
        userGender = UserSettings.getUserGender(context)
        isViewReady = true
    }

    /**
     * Shared by every page: canScrollVertically(-1) is false at the top. isElevated changes the
     * elevation only when that state flips.
     */
    private val onScrollListener: RecyclerView.OnScrollListener =
        object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val canScrollUp = recyclerView.canScrollVertically(-1)
                if (!canScrollUp) {
                    if (isElevated) {
                        isElevated = false
                        channelOrderView.elevation = 0f
                        channelTagListView.elevation = 0f
                    }
                } else {
                    if (!isElevated) {
                        isElevated = true
                        val elevation = resources.getDimension(dimen.e).toInt()
                        channelOrderView.elevation = elevation.toFloat()
                        channelTagListView.elevation = elevation.toFloat()
                    }
                }
            }
        }


    /**
     * Only the current page is resumed, and saveState returns null, so pages keep no saved state.
     */
    private inner class TagPagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * Weak references keyed by position let getItem reuse a page that is still alive instead
         * of creating a new one.
         */
        private val fragmentCache = SparseArray<WeakReference<BaseFragment>>()
        private var subTags: Array<ChannelTabItem>? = null
        private var sortType: String? = null
        private var primaryFragment: WeakReference<Fragment>? = null
        /**
         * Uses the adapter's own copies of subTags and sortType, which updateData and
         * updateSortType set.
         */
        override fun getItem(position: Int): Fragment {
            val weakReference = fragmentCache[position]
            var fragment: BaseFragment? = weakReference?.get()
            if (fragment == null) {
                fragment = ChannelListFragment.newInstance(
                    categoryTypeId,
                    subTags?.get(position)?.id ?: 0,
                    sortType,
                    userGender,
                    adapterPosition
                )
                fragment.setScrollListener(onScrollListener)
                fragmentCache.put(position, WeakReference(fragment))
            } else {
                // A reused page gets fresh arguments, so it sees the current tag, sort and gender.
                val args = Bundle()
                args.putInt("category_type_id", categoryTypeId)
                args.putInt("category_tag_id", subTags?.get(position)?.id ?: 0)
                args.putString("category_sort_type", sortType)
                args.putInt("user_gender", userGender)
                args.putInt("category_adapter_position", adapterPosition)
                fragment.arguments = args
            }
            return fragment
        }

        override fun getCount(): Int {
            return subTags?.size ?: 0
        }

        // 数据变化时重建所有页面
        override fun getItemPosition(obj: Any): Int {
            return PagerAdapter.POSITION_NONE
        }

        // 不保存页面状态
        override fun saveState(): Parcelable? {
            return null
        }

        fun getPrimaryFragment(): Fragment? {
            return primaryFragment?.get()
        }

        /**
         * Keeps a weak reference to the shown page for scrollToTop; a non-Fragment object gives a
         * null reference.
         */
        override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
            primaryFragment = WeakReference(obj as? Fragment)
            super.setPrimaryItem(container, position, obj)
        }

        /**
         * Because getItemPosition returns POSITION_NONE, this notify drops and rebuilds every page
         * with the new data.
         */
        fun updateData(subTags: Array<ChannelTabItem>?, sortType: String?) {
            this.subTags = subTags
            this.sortType = sortType
            notifyDataSetChanged()
        }

        /**
         * Rebuilds every page through getItem so that each one gets the new sort type.
         */
        fun updateSortType(sortType: String?) {
            this.sortType = sortType
            notifyDataSetChanged()
        }


    }
}
