/*
 * Shows a pager of seven day pages whose tabs follow dayIds, titles today's tab with
 * home_dayupdate_today and opens on it. The arguments set by newInstance give the ids sent with
 * analytics, and the style chooses grid pages (2) or list pages (any other value). The binding
 * exists only between onCreateView and onDestroyView. onViewCreated wires the pager and listeners,
 * and onActivityCreated then fills the tabs. Selecting a page or resuming schedules a delayed
 * tracking call for the shown day, sent at most once per page selection; resuming also restyles
 * the status bar and informs the parent fragment.
 */
package dayupdate

import app.analytics.ShareTrackerHub
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.rank.BaseFragment
import com.gyf.immersionbar.ImmersionBar
import com.sysato.comic.home.R
import com.sysato.comic.view.TabStyle
import app.ui.home.HomeTabsBinding
import dayupdate2.DayUpdateGridFragment
import home.TabStyleChangeListener
import app.comic.util2.SpmReporter
import scroll.HomeTabAware
import scroll.ScrollToTopable
import app.settings.UserSettings
import com.flyco.tablayout.listener.OnTabSelectListener
import app.track.PageTracker
import app.track.TrackCodes
import app.home2.UpdateListFragment
import java.util.Calendar
import java.util.Date

class DayUpdateFragment : BaseFragment(), ScrollToTopable, HomeTabAware {

    /**
     * Defaults to 0 when no argument was set; it goes to every page, to the click and delayed
     * tracking calls and to the page tracker.
     */
    private val tabTypeId: Int by lazy { arguments?.getInt(KEY_TAB_TYPE_ID, 0) ?: 0 }

    private val typeId: Int by lazy {
        arguments?.getInt(KEY_TYPE, 1) ?: 1
    }

    /**
     * 1 gives list pages and list click keys, 2 gives grid pages and grid click keys; any other
     * value gives list pages and no click report.
     */
    private val styleId: Int by lazy {
        arguments?.getInt(KEY_STYLE, 1) ?: 1
    }

    data class DayUpdateItem(val titleRes: Int, val day: Int, val style: Int, val type: Int, val tabTypeId: Int)

    /**
     * Entry i is the title for day id i, so day id 0, the last tab, gets home_dayupdate_day7.
     */
    private val titleResIds = intArrayOf(R.string.home_dayupdate_day7, R.string.home_dayupdate_day1, R.string.home_dayupdate_day2, R.string.home_dayupdate_day3, R.string.home_dayupdate_day4, R.string.home_dayupdate_day5, R.string.home_dayupdate_day6)

    /**
     * Tab order: position p shows day id dayIds[p], so position 6 is day id 0.
     */
    private val dayIds = intArrayOf(1, 2, 3, 4, 5, 6, 0)

    /**
     * Keyed by day id, which weekdayToMapKey derives as Calendar.DAY_OF_WEEK minus 1.
     */
    private val dayToTitleRes = hashMapOf<Int, Int>().also {
        titleResIds.forEachIndexed { i, v -> it[i] = v }
    }

    private var binding: HomeTabsBinding? = null
    private val pagerAdapter by lazy { DayUpdatePagerAdapter(childFragmentManager) }
    private lateinit var toolbarBackground: View
    private lateinit var styleChangeListener: TabStyleChangeListener

    private var currentPosition: Int = 0
    private var hintShown = false
    private var viewCreated = false

    /**
     * Throws a NullPointerException before onCreateView or after onDestroyView.
     */
    private fun getBinding(): HomeTabsBinding = binding!!

    override fun isHomeTab(): Boolean = true

    override fun scrollToTop() {
        // Before the fragment is added there may be no pages; after that it passes the call to the
        // shown page, and only if that page implements ScrollToTopable.
        if (!isAdded) return
        (pagerAdapter.currentFragment as? ScrollToTopable)?.scrollToTop()
    }

    inner class DayUpdatePagerAdapter(manager: androidx.fragment.app.FragmentManager) : FragmentPagerAdapter(manager, 1) {
        var items: List<DayUpdateItem> = emptyList()
            set(value) { field = value; notifyDataSetChanged() }

        var currentFragment: Fragment? = null
            /**
             * Set from setPrimaryItem, so it follows the page the pager currently shows.
             */
            private set

        override fun getItem(position: Int): Fragment {
            val item = items[position]
            // Only style 2 builds a grid page; every other style builds a list page.
            return if (2 == item.style) {
                DayUpdateGridFragment.newInstance(item.day, item.type, item.tabTypeId)
            } else {
                UpdateListFragment.newInstance(item.day, item.type, item.tabTypeId)!!
            }
        }

        override fun getCount(): Int = items.size

        override fun getPageTitle(position: Int): CharSequence = getString(items[position].titleRes)

        override fun setPrimaryItem(container: ViewGroup, position: Int, frag: Any) {
            currentFragment = frag as? Fragment
            super.setPrimaryItem(container, position, frag)
        }
    }

    // Tabs run Monday to Sunday, while Calendar weeks start on Sunday.
    private fun weekdayToTabIndex(weekday: Int): Int = if (weekday == Calendar.SUNDAY) 6 else weekday - 2

    /**
     * Sunday (1) gives key 0 and Saturday (7) gives key 6, the same values as the day ids.
     */
    private fun weekdayToMapKey(weekday: Int): Int = weekday - 1

    private fun getWeekday(date: Date): Int {
        val cal = Calendar.getInstance()
        cal.time = date
        return cal.get(Calendar.DAY_OF_WEEK)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val todayWeekday = getWeekday(Date())
        // Writing every default title back first removes the today title left on another day by an
        // earlier call.
        titleResIds.forEachIndexed { i, v -> dayToTitleRes[i] = v }
        // Today's title is overwritten with R.string.home_dayupdate_today; this must run before
        // setupTabs, which reads the map to build the tabs.
        dayToTitleRes[weekdayToMapKey(todayWeekday)] = R.string.home_dayupdate_today

        // For example, Sunday gives 6 (the last tab) and Monday (2) gives 0.
        val index = weekdayToTabIndex(todayWeekday)
        setupTabs()

        // The items must already be set, otherwise the pager has no page at this index.
        getBinding().viewPager.currentItem = index
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment must implement TabStyleChangeListener, or the cast throws; onResume
        // depends on this field.
        styleChangeListener = parentFragment as TabStyleChangeListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewCreated = true
        binding = HomeTabsBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding makes getBinding throw until the view is created again.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
    }

    private fun initViews(view: View) {
        toolbarBackground = view.findViewById(R.id.U)

        val statusBarHeight = ImmersionBar.getStatusBarHeight(this)
        if (statusBarHeight > 0) {
            // Pushes the divider down by the status bar height, because onResume turns
            // fitsSystemWindows off.
            val params = getBinding().divider.layoutParams as RelativeLayout.LayoutParams
            params.topMargin = statusBarHeight
        }

        getBinding().slidingTabs.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                val item = pagerAdapter.items[position]
                val map = Bundle()
                map.putInt("category_id", tabTypeId)
                map.putInt("content_type", typeId)
                map.putInt("day", item.day)
                map.putInt("gender", UserSettings.getUserGender(requireContext()))
                // Only styles 1 and 2 send a click report.
                when (styleId) {
                    1 -> SpmReporter.reportClick("home_update_list.tab.0", map)
                    2 -> SpmReporter.reportClick("home_update_grid.tab.0", map)
                }
            }

            override fun onTabReselect(position: Int) {}
        })

        getBinding().viewPager.adapter = pagerAdapter
        getBinding().viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageSelected(position: Int) {
                currentPosition = position
                // Clearing the flag lets the new page get its own delayed tracking call.
                hintShown = false
                scheduleHintDelayed()
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // onPause shows the toolbar background and onResume hides it, so it is visible only while
        // this fragment is not resumed.
        toolbarBackground.visibility = View.VISIBLE
    }

    override fun onResume() {
        super.onResume()

        val activity = requireActivity()
        toolbarBackground.visibility = View.GONE
        ImmersionBar.with(activity).fitsSystemWindows(false).statusBarDarkFont(true).init()
        styleChangeListener.onTabStyleChanged(TabStyle.STYLE_HOME_DAYUPDATE)

        scheduleHintDelayed()
        PageTracker.getInstance(requireActivity()).trackPage(TrackCodes.getSectionCode(tabTypeId))
    }

    private val hintRunnable = Runnable {
        // The context is null once the fragment is detached, so a call that fires late does
        // nothing.
        val ctx = context ?: return@Runnable
        // Position 6 reports day id 0; the bound check keeps positions beyond dayIds from being
        // used.
        if (dayIds.size > currentPosition) {
            hintShown = true
            ShareTrackerHub.trackHomeDailyUpdateSelectWhichDay(ctx, tabTypeId, typeId, dayIds[currentPosition])
        }
    }

    private fun scheduleHintDelayed() {
        // When the current page has already been reported, a resume does not report it again.
        if (hintShown) return
        // Removing the pending call first means a page change within 2000 ms cancels the earlier
        // page's report.
        handler.removeCallbacks(hintRunnable)
        handler.postDelayed(hintRunnable, HINT_DELAY)
    }

    private fun setupTabs() {
        // The !! cannot fail because keys 0 to 6 are always filled; setting items makes the
        // adapter refresh.
        val tabs = dayIds.map { DayUpdateItem(dayToTitleRes[it]!!, it, styleId, typeId, tabTypeId) }
        pagerAdapter.items = tabs
        getBinding().slidingTabs.setViewPager(getBinding().viewPager)
    }

    companion object {
        private const val KEY_TAB_TYPE_ID = "tab_type_id_tag"
        private const val KEY_TYPE = "type_tag"
        private const val KEY_STYLE = "s_tag"

        private const val HINT_DELAY = 2000L

        fun newInstance(tabTypeId: Int, typeId: Int, styleId: Int): DayUpdateFragment {
            val frag = DayUpdateFragment()
            val args = Bundle()
            args.putInt(KEY_TAB_TYPE_ID, tabTypeId)
            args.putInt(KEY_TYPE, typeId)
            args.putInt(KEY_STYLE, styleId)
            frag.arguments = args
            return frag
        }
    }

}
