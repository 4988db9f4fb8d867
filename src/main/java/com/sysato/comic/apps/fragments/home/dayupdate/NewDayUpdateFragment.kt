/*
 * Shows a week of update lists as seven swipeable pages under a sliding tab strip, ordered Monday
 * to Sunday, with today's tab relabelled and preselected. onCreateView builds the view binding,
 * onViewCreated wires the tab strip, pager, adapter and listeners, and onActivityCreated fills the
 * adapter and jumps to today, so the binding must exist before that last step runs. Each page item
 * carries a day key plus the style, type and tab type id read from this fragment's arguments, and
 * the adapter turns it into either a grid or a list child fragment. The adapter remembers the
 * visible child so that refresh requests can be passed on to it.
 */
package com.sysato.comic.apps.fragments.home.dayupdate

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.b0_2
import androidx.viewbinding.ViewBindings
import androidx.viewpager.widget.ViewPager
import base.BaseFragment
import com.flyco.tablayout.SlidingTabLayout
import com.gyf.immersionbar.ImmersionBar
import com.sysato.comic.apps.fragments.home.dayupdatelist.NewDayUpdateGridFragment
import com.sysato.comic.home.R
import com.sysato.comic.home.TabStyleChangeListener
import com.sysato.comic.view.TabStyle
import databinding.HomeFragmentDayupdateBinding
import daylist.DayUpdateListFragment
import listener.DayUpdatePageChangeListener
import listener.DayUpdateRefreshRunnable
import listener.DayUpdateTabSelectListener
import page.ScrollToTopable
import page.TabPage
import pagerecord.PageRecordManager
import java.util.Calendar
import java.util.Date

class NewDayUpdateFragment : BaseFragment(), ScrollToTopable, TabPage {
    /**
     * Read once from the arguments and 0 when absent; it is copied into every page item and into
     * the page record written on each resume.
     */
    val tabTypeId by lazy { arguments?.getInt("tab_type_id_tag", 0) ?: 0 }

    val type by lazy { arguments?.getInt("type_tag", 1) ?: 1 }

    /**
     * Defaults to 1; it is the same for all seven items, so every tab builds the same kind of
     * child (grid only when it is 2).
     */
    private val style by lazy { arguments?.getInt("s_tag", 1) ?: 1 }


    /**
     * Set in onAttach from the parent fragment; it must be set before onResume uses it.
     */
    lateinit var styleChangeListener: TabStyleChangeListener

    /**
     * Non-null only between onCreateView and onDestroyView, which is why the later lifecycle steps
     * can use binding!!.
     */
    var binding: HomeFragmentDayupdateBinding? = null

    private lateinit var toolbarBackground: View

    var scheduled = false

    /**
     * Maps tab position to day key, where key 0 is Sunday (Calendar's Sunday 1 minus one), so
     * position 0 is Monday and position 6 is Sunday.
     */
    private val weekOrder = intArrayOf(1, 2, 3, 4, 5, 6, 0)
    private val dayTitleMap = hashMapOf(
        0 to R.string.home_dayupdate_day7,
        1 to R.string.home_dayupdate_day1,
        2 to R.string.home_dayupdate_day2,
        3 to R.string.home_dayupdate_day3,
        4 to R.string.home_dayupdate_day4,
        5 to R.string.home_dayupdate_day5,
        6 to R.string.home_dayupdate_day6
    )

    /**
     * Lazy, and built on childFragmentManager, so the day pages are child fragments owned by this
     * fragment.
     */
    val adapter: DayUpdateAdapter by lazy { DayUpdateAdapter(childFragmentManager) }

    override val isTabEnabled: Boolean = true

    /**
     * Removing the runnable before posting means repeated calls within two seconds leave only one
     * pending refresh; nothing is posted while scheduled is true.
     */
    fun scheduleRefresh() {
        if (!scheduled) {
            handler.removeCallbacks(refreshRunnable)
            handler.postDelayed(refreshRunnable, 2000)
        }
    }

    /**
     * Returns early when the fragment is not added, and otherwise passes the refresh on only if
     * the visible page implements ScrollToTopable.
     */
    override fun refreshCurrentChild() {
        if (!isAdded) {
            return
        }
        val currentFragment = adapter.currentFragment
        if (currentFragment is ScrollToTopable) {
            currentFragment.refreshCurrentChild()
        }
    }

    /**
     * Kept as one instance so that removeCallbacks in scheduleRefresh matches the earlier post.
     */
    private val refreshRunnable = DayUpdateRefreshRunnable(this)

    var currentTabIndex = 0
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val date = Date()
        val calendar = Calendar.getInstance()
        calendar.time = date
        val week = calendar.get(Calendar.DAY_OF_WEEK)

        // Replaces that weekday's title with "today"; for example, on Wednesday DAY_OF_WEEK is 4,
        // so key 3 is relabelled.
        dayTitleMap[week - 1] = R.string.home_dayupdate_today
        // Calendar starts the week on Sunday (1); the tabs run Monday to Sunday
        val currentItem = if (week == 1) 6 else week - 2

        // Every key 0 to 6 is present in dayTitleMap, so the non-null assertion holds for each
        // entry of weekOrder.
        val items = weekOrder.map {
            DayUpdateItem(
                dayTitleMap[it]!!,
                it,
                style,
                type,
                tabTypeId
            )
        }

        adapter.apply {
            this.items = items
            notifyDataSetChanged()
        }
        // Bound after the items are set, so the tab titles come from the filled adapter.
        binding!!.tab.setViewPager(binding!!.viewPager)
        binding!!.viewPager.currentItem = currentItem
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails unless this fragment is nested in a parent that implements TabStyleChangeListener.
        styleChangeListener = parentFragment as TabStyleChangeListener
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.home_fragment_dayupdate, container, false)
        // Look up every required child view; the id of the first missing one is reported
        var viewId = R.id.home_top_bar_view
        val homeTopBarView = ViewBindings.findChildViewById<View>(view, viewId)
        if (homeTopBarView != null) {
            viewId = R.id.rl_tab_container
            if (ViewBindings.findChildViewById<RelativeLayout>(view, viewId) != null) {
                viewId = R.id.tab
                val tab = ViewBindings.findChildViewById<SlidingTabLayout>(view, viewId)
                if (tab != null) {
                    viewId = R.id.toolbar_background
                    val toolbarBackgroundView = ViewBindings.findChildViewById<View>(view, viewId)
                    if (toolbarBackgroundView != null) {
                        viewId = R.id.toolbar_container
                        if (ViewBindings.findChildViewById<RelativeLayout>(view, viewId) != null) {
                            viewId = R.id.view_pager
                            val viewPager = ViewBindings.findChildViewById<ViewPager>(view, viewId)
                            if (viewPager != null) {
                                // rl_tab_container and toolbar_container are only checked for
                                // presence and are not kept in the binding.
                                val root = view as RelativeLayout
                                binding = HomeFragmentDayupdateBinding(root, homeTopBarView, tab, toolbarBackgroundView, viewPager)
                                return root
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(viewId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * The toolbar background is hidden while this page is resumed and shown again once it pauses.
     */
    override fun onPause() {
        super.onPause()
        toolbarBackground.visibility = View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        val activity = requireActivity()
        toolbarBackground.visibility = View.GONE
        // Status bar icons are switched to dark on every resume, and the parent is told to use the
        // day-update tab style.
        ImmersionBar.with(activity).keyboardEnable(false).statusBarDarkFont(true)
            .init()
        styleChangeListener.onTabStyleChanged(TabStyle.STYLE_HOME_DAYUPDATE)
        scheduleRefresh()
        // Writes a page record built from a fixed prefix and the tab type id each time the page
        // resumes.
        PageRecordManager.getInstance(requireActivity()).record("3,$tabTypeId")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbarBackground = view.findViewById(R.id.toolbar_background)
        val statusBarHeight = ImmersionBar.getStatusBarHeight(this)
        // Moves the top bar below the status bar; when the reported height is 0 the layout margin
        // is left unchanged.
        if (statusBarHeight > 0) {
            (binding!!.homeTopBarView.layoutParams as RelativeLayout.LayoutParams).topMargin = statusBarHeight
        }
        binding!!.tab.setOnTabSelectListener(DayUpdateTabSelectListener(this@NewDayUpdateFragment))

        binding!!.viewPager.setAdapter(adapter)
        binding!!.viewPager.addOnPageChangeListener(DayUpdatePageChangeListener(this@NewDayUpdateFragment))
    }

    inner class DayUpdateAdapter(fm: FragmentManager) : b0_2(fm) {

        /**
         * Empty until onActivityCreated assigns it, so the pager shows no pages before then.
         */
        var items: List<DayUpdateItem> = emptyList()

        var currentFragment: Fragment? = null

        override fun getPageTitle(position: Int): CharSequence {
            return getString(items[position].titleRes)
        }

        /**
         * Builds a grid child when the item's style is 2 and a list child otherwise; the two
         * children receive the same values under different key names.
         */
        override fun a(position: Int): Fragment {
            val item = items[position]
            return if (2 == item.style) {
                NewDayUpdateGridFragment().apply {
                    arguments = Bundle().apply {
                        putInt("day_tag", item.day)
                        putInt("type_tag", item.type)
                        putInt("tab_type_id_tag", item.tabTypeId)
                    }
                }
            } else {
                DayUpdateListFragment().apply {
                    arguments = Bundle().apply {
                        putInt("DAY_TAG", item.day)
                        putInt("TYPE_TAG", item.type)
                        putInt("TAB_TYPE_ID_TAG", item.tabTypeId)
                    }
                }
            }
        }

        override fun getCount(): Int {
            return items.size
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            // Tracks the page the pager reports as primary, which refreshCurrentChild uses; an
            // object that is not a Fragment leaves it null.
            currentFragment = `object` as? Fragment
            super.setPrimaryItem(container, position, `object`)
        }
    }

    companion object

    /**
     * One tab's data: the title string resource, the day key from weekOrder and the settings
     * copied from the fragment arguments.
     */
    data class DayUpdateItem(val titleRes: Int, val day: Int, val style: Int, val type: Int, val tabTypeId: Int)
}
