/*
 * Shows the person-level screen: a collapsing header with the user's avatar, nickname, five level
 * milestones and a progress track, above a list of explanation sections paired with a horizontal
 * tab strip. onCreate wires the app-bar collapse listener, the list adapter, and the tab, touch
 * and scroll listeners, then asks PersonLevelViewModel for the explanations and observes the
 * result; a Success state feeds bindLevelInfo for the header and renderTabs for the tabs and list.
 * The tabs and list rows are built from the same list, so tab index i and list position i refer to
 * the same section. Three pieces of state link the listeners: userTouching decides whether list
 * scrolling moves the tab selection, pendingScroll with pendingPosition finishes a two-step
 * tab-to-list scroll on a later scroll-state callback, and collapsed keeps the toolbar restyle
 * from running on every offset change.
 */
package com.sysato.comic.person

import android.os.Build
import android.os.Bundle
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.TypedValue
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.util.Log
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.gyf.immersionbar.ImmersionBar
import com.sysato.comic.R
import com.sysato.comic.activity.BaseActivity
import app.util2.DensityUtil
import state.UiState as Resource
import com.drakeet.multitype.MultiTypeAdapter as ItemAdapter
import com.sysato.comic.layouts.EmptyLayoutView
import app.account2.UserSession as UserManager
import com.sysato.comic.person.item.FooterViewBinder
import com.sysato.comic.person.item.TabViewBinder
import com.sysato.comic.person.model.FooterItem
import com.sysato.comic.person.model.PersonLevelData as LevelData
import com.sysato.comic.person.model.PersonLevel as LevelItem
import com.sysato.comic.person.model.PersonLevelResult as LevelResponse
import com.sysato.comic.person.model.PersonLevelItem as TabData
import com.sysato.comic.view.MangaCommonTabLayout
import com.sysato.comic.view.TabStyle
import com.bravovio.image.ImageLoader

/**
 * Activity behind the person-level screen; the companion start method is the shown way to open it.
 */
class PersonLevelActivity : BaseActivity() {

    /**
     * Looked up with findViewById on every access rather than cached, so each use goes through the
     * view hierarchy again.
     */
    private val recyclerView
        get() = findViewById<RecyclerView>(R.id.recycler)

    /**
     * Also a fresh findViewById per access; renderTabs uses this getter, while onCreate works with
     * its own local lookup of the same id.
     */
    private val tabLayout: MangaCommonTabLayout
        get() = findViewById(R.id.person_center_tab)

    /**
     * Assigned in onCreate before any listener that calls getExplanations can fire, which the
     * lateinit needs.
     */
    private lateinit var viewModel: PersonLevelViewModel
    /**
     * True once the app bar has scrolled past four fifths of its range; lets the offset listener
     * restyle the toolbar only when the state actually flips.
     */
    private var collapsed: Boolean = false
    /**
     * List position kept for the second step of a scroll to a row that started below the visible
     * range; read only while pendingScroll is true.
     */
    private var pendingPosition: Int = 0
    /**
     * Set by scrollToPosition when it could only bring the target into view, and cleared by the
     * next scroll-state change, which then runs scrollToPosition again to align the row.
     */
    private var pendingScroll: Boolean = false
    /**
     * Gates the list-to-tab sync in onScrolled: set on a finger-down on the list, cleared when a
     * tab is picked so a scroll started by a tab tap does not move the tab selection.
     */
    private var userTouching: Boolean = false
    /**
     * Last tab index that onScrolled applied; kept after clamping to the tab count, so a later
     * scroll reports a change only when the clamped index moves.
     */
    private var currentTabIndex: Int = 0

    /**
     * Pixel offset for scrollTabIntoView, converted from 30 dp once on first access.
     */
    private val scrollDistance by lazy { DensityUtil.dpToPx(30f) }

    /**
     * List adapter with one binder per row type, registered in onCreate: TabViewBinder for section
     * rows and FooterViewBinder for the trailing footer.
     */
    private val adapter = ItemAdapter()
    /**
     * Backing list handed to the adapter by renderTabs; it is cleared and refilled in place on
     * each Success, so it always holds every section followed by exactly one FooterItem.
     */
    private val items = ArrayList<Any>()

    /**
     * Adapts one section to the tab library's entity interface, supplying only a title.
     */
    private class TabItem(private val tabData: TabData) : CustomTabEntity {
        // A null section title gives an empty tab title, so setTabData never sees null.
        override fun getTabTitle(): String {
            return if (tabData.tabTitle != null) tabData.tabTitle else ""
        }

        // Both icon getters return 0; the tab strip gets its look from setTabStyle in renderTabs.
        override fun getTabSelectedIcon(): Int {
            return 0
        }

        override fun getTabUnselectedIcon(): Int {
            return 0
        }
    }

    /**
     * The order matters: the layout must be inflated before any findViewById, the view model must
     * exist before the retry listener or the first getExplanations call, and the adapter binders
     * are registered before any data can arrive.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Cleared so the activity label is not shown in the toolbar; the collapsing layout sets
        // its own title only once the header is mostly collapsed.
        title = ""
        setContentView(R.layout.activity_person_level)
        // Second argument true is passed to the BaseActivity helper; the home item it may produce
        // is handled in onOptionsItemSelected.
        initToolbar(findViewById(R.id.toolbar), true)
        initActionBar()
        viewModel = ViewModelProvider(this).get(PersonLevelViewModel::class.java)
        // Starts in the expanded-header style: light status-bar icons over a transparent bar,
        // matching collapsed = false.
        ImmersionBar.with(this).statusBarDarkFont(false).transparentStatusBar().init()
        // Below KITKAT the toolbar's top margin is set to 0. The cast needs the toolbar to be a
        // direct child of a CollapsingToolbarLayout, or it throws ClassCastException.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            val layoutParams = toolbar.layoutParams
            (layoutParams as CollapsingToolbarLayout.LayoutParams).topMargin = 0
        }
        // Swaps toolbar title, tint and status-bar style as the header collapses and expands.
        // verticalOffset is 0 when fully expanded and grows negative while collapsing, so its
        // absolute value measures how far the bar has moved.
        findViewById<AppBarLayout>(R.id.person_center_appbar).addOnOffsetChangedListener(object :
            AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                val offset = Math.abs(verticalOffset)
                // Threshold is four fifths of the range in integer math: with totalScrollRange 500
                // it is 500 * 4 / 5 = 400, so offset 401 collapses and 400 or less counts as
                // expanded. Both directions use the same threshold, and the collapsed flag stops
                // the same restyle from repeating on each offset change.
                if (offset > appBarLayout.totalScrollRange.times(4).div(5)) {
                    if (!collapsed) {
                        collapsed = true
                        val collapsingToolbarLayout =
                            findViewById<CollapsingToolbarLayout>(R.id.person_center_collapsing)
                        // The screen title appears only in the collapsed bar, where it is drawn in
                        // black after the tint change below.
                        collapsingToolbarLayout.title = getString(R.string.person_level_title)
                        setToolbarTint(R.color.black)
                        // From Android M the status bar can use dark icons over the transparent
                        // bar. On older versions the bar is instead filled with the theme's
                        // colorPrimaryDark while keeping the dark-font request.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            ImmersionBar.with(this@PersonLevelActivity).statusBarDarkFont(true).init()
                        } else {
                            val colorDarkId: TypedValue = TypedValue()
                            // Resolves the attribute to a resource id (resolveRefs = true), and
                            // that id, not a color value, is what gets passed to statusBarColor.
                            theme.resolveAttribute(R.attr.colorPrimaryDark, colorDarkId, true)
                            ImmersionBar.with(this@PersonLevelActivity)
                                .statusBarDarkFont(true)
                                .statusBarColor(colorDarkId.resourceId).init()
                        }
                    }
                } else if (collapsed) {
                    collapsed = false
                    val collapsingToolbarLayout =
                        findViewById<CollapsingToolbarLayout>(R.id.person_center_collapsing)
                    collapsingToolbarLayout.title = ""
                    setToolbarTint(R.color.white)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ImmersionBar.with(this@PersonLevelActivity).statusBarDarkFont(false).init()
                    } else {
                        ImmersionBar.with(this@PersonLevelActivity)
                            .statusBarDarkFont(false).transparentStatusBar().init()
                    }
                }
            }
        })

        recyclerView.adapter = adapter
        // The same manager is captured by the tab listener and the scroll listener below, which
        // both read its visible range.
        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        // Rows are told apart by class: every section object uses the section binder and the
        // appended FooterItem uses the footer binder. An item of any other class would have no
        // binder.
        adapter.register(TabData::class, TabViewBinder())
        adapter.register(FooterItem::class, FooterViewBinder())
        // Local lookup of the same view the tabLayout property returns.
        val tabLayout = findViewById<MangaCommonTabLayout>(R.id.person_center_tab)
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            // A tab pick scrolls the list to the row with the same index, which relies on
            // renderTabs placing section i at list position i.
            override fun onTabSelect(position: Int) {
                Log.d("PersonLevel", "onTabSelect $position")
                // Cleared first so that the scroll this starts does not run the list-to-tab sync
                // in onScrolled and move the selection back.
                userTouching = false
                scrollToPosition(layoutManager, position)
            }

            // Re-tapping the selected tab does nothing; the list stays where it is.
            override fun onTabReselect(position: Int) {

            }

        })
        // Tabs only follow the list while the scroll was started by the user
        recyclerView.setOnTouchListener(object: View.OnTouchListener {
            // Only ACTION_DOWN is acted on: it marks the scroll that follows as user-driven, and
            // the listener returns true for it. Every other action returns false and falls through
            // to the RecyclerView as usual.
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event == null) return false
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        userTouching = true
                        return true
                    }
                }
                return false
            }

        })
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Keeps the tab selection on the first visible section while the user drives the
            // scroll, and slides the tab strip so the selected title stays in view.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The value from layoutManager.findFirstVisibleItemPosition() is used directly as a tab index, relying on
                // list positions and tabs lining up.
                if (userTouching) {
                    // Example: three sections plus the footer give list positions 0 to 3; at the
                    // end of the list the first visible row can be the footer at 3, which the
                    // clamp below turns into the last tab, 2.
                    var newSelectIndex = layoutManager.findFirstVisibleItemPosition()
                    // Compared before clamping, so while the footer stays first visible the
                    // clamped index can be applied again on later scroll events.
                    if (currentTabIndex != newSelectIndex) {
                        if (newSelectIndex > findViewById<MangaCommonTabLayout>(R.id.person_center_tab).tabCount - 1) {
                            newSelectIndex = findViewById<MangaCommonTabLayout>(R.id.person_center_tab).tabCount - 1
                        }
                        findViewById<MangaCommonTabLayout>(R.id.person_center_tab).currentTab = newSelectIndex
                        val view = findViewById<MangaCommonTabLayout>(R.id.person_center_tab).getTitleView(newSelectIndex)
                        val location = IntArray(2)
                        // Window coordinates are used because the title and the strip sit in
                        // different parents; only the x values are used below.
                        view.getLocationInWindow(location)
                        // The log shows the title's window position before the strip scrolls.
                        Log.d("PersonLevel", "left: ${location[0]} top: ${location[1]}")
                        // Scrolls the tab strip so the selected title sits 60 px in from its left
                        // edge. The distance is the gap between the title's and the strip's window
                        // coordinates, applied relative to the current scroll position.
                        val tabScrollView = findViewById<HorizontalScrollView>(R.id.tab_scroll_view)
                        val scrollLocation = IntArray(2)
                        tabScrollView.getLocationInWindow(scrollLocation)
                        // Worked numbers: a title at window x 400 and a strip at window x 20 give
                        // smoothScrollBy(320), after which the title sits at 20 + 60 = 80, 60 px
                        // from the strip's edge. A negative result scrolls the strip the other
                        // way.
                        tabScrollView.smoothScrollBy(location[0] - scrollLocation[0] - 60, 0)
                    }
                    // Stored after the clamp, so the next comparison uses the tab index that was
                    // actually selected.
                    currentTabIndex = newSelectIndex
                }
            }


            // Finishes a pending scroll from scrollToPosition. newState is not checked, so the
            // retry runs on the next state change of any kind. By then the target is usually on
            // screen and the second call takes the align-to-top branch.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (pendingScroll) {
                    // Cleared before the retry, so a retry that lands in the first or second
                    // branch stops the chain. A retry that again finds the target below the
                    // visible range sets it once more.
                    pendingScroll = false
                    scrollToPosition(layoutManager, pendingPosition)
                }
            }
        })
        // Initial tint matches the expanded header, before the offset listener has run.
        setToolbarTint(R.color.white)
        // The retry button repeats the same request as the initial load; the observer below
        // updates the screen for the new result.
        findViewById<EmptyLayoutView>(R.id.empty_layout).setOnRetryClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                viewModel.getExplanations()
            }
        })
        // Requested before observe. LiveData hands the latest value to an observer when it is
        // registered, so a value already posted by then still reaches the observer.
        viewModel.getExplanations()
        viewModel.explanations.observe(this, object : Observer<Resource<LevelResponse>> {
            override fun onChanged(t: Resource<LevelResponse>?) {
                // Each state maps to a fixed empty-layout type: Loading to 2, Success to 4, Error
                // to 1. Any other state changes nothing.
                when (t) {
                    is Resource.Loading -> {
                        findViewById<EmptyLayoutView>(R.id.empty_layout).setEmptyType(2)
                    }
                    is Resource.Success -> {
                        findViewById<EmptyLayoutView>(R.id.empty_layout).setEmptyType(4)
                        // A Success with null inner data sets the empty-layout type and then
                        // returns, leaving the header and list as they were.
                        val levelData = t.data.data ?: return
                        // Header first, then tabs and list; the two calls share no state, so their
                        // order only affects which views are filled first.
                        bindLevelInfo(levelData)
                        renderTabs(levelData)
                    }
                    is Resource.Error -> {
                        findViewById<EmptyLayoutView>(R.id.empty_layout).setEmptyType(1)
                    }
                    else -> {}
                }
            }

        })
    }

    /**
     * Scrolls the header's horizontal strip so that the given milestone view ends up about
     * scrollDistance px in from the left. It uses the view's window x as the target scroll
     * position.
     */
    private fun scrollTabIntoView(view: View) {
        val location = IntArray(2)
        view.getLocationInWindow(location)
        Log.d("PersonLevel", "horizaotnalScroll x: ${location[0]} y:${location[1]}")
        // Example: a milestone at window x 500 with scrollDistance of 90 px asks the strip to
        // scroll to x 410. The y argument is the view's window y, passed through unchanged.
        findViewById<HorizontalScrollView>(R.id.horizaotnal_scroll).smoothScrollTo(location[0] - scrollDistance, location[1])
    }

    /**
     * Brings list row position to the top of the list in one of three ways, chosen by where the
     * row sits in the current visible range. It must be given the manager attached to
     * recyclerView, since child indices are taken from that view.
     */
    fun scrollToPosition(manager: LinearLayoutManager, position: Int) {
        val firstVisibleItemPosition = manager.findFirstVisibleItemPosition()
        val lastVisibleItemPosition = manager.findLastVisibleItemPosition()
        // Rows at or above the first visible one use a plain smooth scroll; when the scroller
        // moves back toward an earlier item, it stops with that row at the top edge.
        if (position <= firstVisibleItemPosition) {
            recyclerView.smoothScrollToPosition(position)
        } else if (position <= lastVisibleItemPosition) {
            // Child views are indexed from the first visible row. Example: visible rows 3 to 6 and
            // a target of 5 give child index 2, and scrolling by that child's top offset moves row
            // 5 to the top edge.
            val targetChild = recyclerView.getChildAt(position - firstVisibleItemPosition)
            val top = targetChild.top
            recyclerView.smoothScrollBy(0, top)
        } else {
            // Target is below the visible range: bring it into view first,
            // then align it to the top once scrolling stops
            recyclerView.smoothScrollToPosition(position)
            // Set after the smooth scroll starts; the scroll listener reads these on a later state
            // change and calls this method again to align the row.
            pendingPosition = position
            pendingScroll = true
        }
    }

    /**
     * Fills the tab strip and the list from the same section list, so tab i and list row i match;
     * the list gets one FooterItem added after the last section.
     */
    private fun renderTabs(levelData: LevelData) {
        // A null section list leaves both the tabs and the list unchanged.
        if (levelData.text == null) return
        val tabs = levelData.text
        // An empty list clears the list rows but leaves the tab strip as it was, and returns
        // before the footer is added.
        if (tabs.size == 0) {
            adapter.items = emptyList<Any>()
            adapter.notifyDataSetChanged()
            return
        }
        Log.d("PersonLevel", "$tabs")
        val tabItems = tabs.map { TabItem(it) }
        // Tab data is set before the style; each entry wraps one section in the same order as the
        // list rows built below.
        tabLayout.setTabData(ArrayList<CustomTabEntity>(tabItems))
        tabLayout.setTabStyle(TabStyle.STYLE_PERSON_CENTER)
        // The shared backing list is reused. It is cleared first so that a second Success does not
        // append a second copy of the sections and footer.
        items.clear()
        items.addAll(tabs)
        items.add(FooterItem())
        adapter.items = items
        adapter.notifyDataSetChanged()
    }

    /**
     * Fallback milestone table for levels 20, 40, 60, 80 and 100, with names from string
     * resources. It always has five entries, which the index reads in bindLevelInfo depend on.
     */
    private fun buildDefaultLevels(): ArrayList<LevelItem> {
        val levels = ArrayList<LevelItem>()
        levels.add(LevelItem(20, getString(R.string.person_level_name_lv20)))
        levels.add(LevelItem(40, getString(R.string.person_level_name_lv40)))
        levels.add(LevelItem(60, getString(R.string.person_level_name_lv60)))
        levels.add(LevelItem(80, getString(R.string.person_level_name_lv80)))
        levels.add(LevelItem(100, getString(R.string.person_level_name_lv100)))
        return levels
    }

    /**
     * Fills the header: the avatar and nickname from the user session, five milestone labels and
     * names, the description, and a progress track colored from the current level. At the end it
     * scrolls the milestone strip toward the reached milestone.
     */
    private fun bindLevelInfo(levelData: LevelData) {
        ImageLoader.load(
            UserManager.getInstance().imageUrl, findViewById(R.id.person_center_head_img),
            R.drawable.person_head_image_none
        )
        // An empty or null nickname leaves whatever text the name view already holds.
        if (!TextUtils.isEmpty(UserManager.getInstance().nickname)) {
            findViewById<TextView>(R.id.tv_name).text = UserManager.getInstance().nickname
        }
        var levels: ArrayList<LevelItem>
        val apiLevels = levelData.levels
        // The response's milestones are used only when there are exactly five and none has a null
        // level. Otherwise all five fall back to the built-in table, so levels[0] to levels[4]
        // below always exist. Example: four entries, or five with one null level, both give the
        // defaults.
        if (apiLevels != null && apiLevels.size == 5) {
            var hasNullLevel = false
            for (level in apiLevels) {
                if (level.level == null) hasNullLevel = true
            }
            levels = if (hasNullLevel) buildDefaultLevels() else apiLevels
        } else {
            levels = buildDefaultLevels()
        }
        findViewById<TextView>(R.id.tv_level_1).text =
            getString(R.string.cmui_all_person_lv, levels[0].level)
        findViewById<TextView>(R.id.tv_level_2).text =
            getString(R.string.cmui_all_person_lv, levels[1].level)
        findViewById<TextView>(R.id.tv_level_3).text =
            getString(R.string.cmui_all_person_lv, levels[2].level)
        findViewById<TextView>(R.id.tv_level_4).text =
            getString(R.string.cmui_all_person_lv, levels[3].level)
        findViewById<TextView>(R.id.tv_level_5).text =
            getString(R.string.cmui_all_person_lv, levels[4].level)
        findViewById<TextView>(R.id.tv_level_name_1).text = levels[0].name
        findViewById<TextView>(R.id.tv_level_name_2).text = levels[1].name
        findViewById<TextView>(R.id.tv_level_name_3).text = levels[2].name
        findViewById<TextView>(R.id.tv_level_name_4).text = levels[3].name
        findViewById<TextView>(R.id.tv_level_name_5).text = levels[4].name
        // A null message clears the description instead of leaving earlier text.
        findViewById<TextView>(R.id.tv_description).text = levelData.msg ?: ""

        // The response's level wins; the session level is used only when the response has none.
        val level = levelData.currentLevel ?: UserManager.getInstance().level
        // Each 20 levels light one more segment: 0 to 19 gives 0, 45 gives 2, 99 gives 4, and 100
        // or more gives 5 or higher, which falls to the else branch. Negative levels count as 0.
        val grade = when {
            level < 0 -> 0
            else -> level / 20
        }
        // Every branch sets all five segments, labels and names plus the start circle, so nothing
        // from a previous bind carries over. In branch k the start circle and segments 1 to k are
        // light and the rest dark; in branch 0 even the start circle is dark.
        when (grade) {
            0 -> {
                findViewById<ImageView>(R.id.iv_start).setImageDrawable(
                    resources.getDrawable(R.drawable.ic_person_level_cicle_dark)
                )
                findViewById<ImageView>(R.id.iv_progress_1).setImageDrawable(
                    resources.getDrawable(R.drawable.ic_person_level_dark)
                )
                findViewById<TextView>(R.id.tv_level_1)
                    .setBackground(
                        resources.getDrawable(R.drawable.ic_person_level_text_dark)
                    )
                findViewById<TextView>(R.id.tv_level_1).setTextColor(
                    resources.getColor(R.color.person_level_text_level_dark)
                )
                findViewById<TextView>(R.id.tv_level_name_1).setTextColor(
                    resources.getColor(R.color.person_level_text_name_dark)
                )
                findViewById<TextView>(R.id.tv_level_name_1)
                    .setBackground(
                        resources.getDrawable(R.drawable.person_level_tv_level_name_bg_dark)
                    )
                findViewById<ImageView>(R.id.iv_progress_2).setImageDrawable(
                    resources.getDrawable(R.drawable.ic_person_level_dark)
                )
                findViewById<TextView>(R.id.tv_level_2)
                    .setBackground(
                        resources.getDrawable(R.drawable.ic_person_level_text_dark)
                    )
                findViewById<TextView>(R.id.tv_level_2).setTextColor(
                    resources.getColor(R.color.person_level_text_level_dark)
                )
                findViewById<TextView>(R.id.tv_level_name_2).setTextColor(
                    resources.getColor(R.color.person_level_text_name_dark)
                )
                findViewById<TextView>(R.id.tv_level_name_2)
                    .setBackground(
                        resources.getDrawable(R.drawable.person_level_tv_level_name_bg_dark)
                    )
                findViewById<ImageView>(R.id.iv_progress_3).setImageDrawable(
                    resources.getDrawable(R.drawable.ic_person_level_dark)
                )
                findViewById<TextView>(R.id.tv_level_3)
                    .setBackground(
                        resources.getDrawable(R.drawable.ic_person_level_text_dark)
                    )
                findViewById<TextView>(R.id.tv_level_3).setTextColor(
                    resources.getColor(R.color.person_level_text_level_dark)
                )
                findViewById<TextView>(R.id.tv_level_name_3).setTextColor(
                    resources.getColor(R.color.person_level_text_name_dark)
                )
                findViewById<TextView>(R.id.tv_level_name_3)
                    .setBackground(
                        resources.getDrawable(R.drawable.person_level_tv_level_name_bg_dark)
                    )
                findViewById<ImageView>(R.id.iv_progress_4).setImageDrawable(
                    resources.getDrawable(R.drawable.ic_person_level_dark)
                )
                findViewById<TextView>(R.id.tv_level_4)
                    .setBackground(
                        resources.getDrawable(R.drawable.ic_person_level_text_dark)
                    )
                findViewById<TextView>(R.id.tv_level_4).setTextColor(
                    resources.getColor(R.color.person_level_text_level_dark)
                )
                findViewById<TextView>(R.id.tv_level_name_4).setTextColor(
                    resources.getColor(R.color.person_level_text_name_dark)
                )
                findViewById<TextView>(R.id.tv_level_name_4)
                    .setBackground(
                        resources.getDrawable(R.drawable.person_level_tv_level_name_bg_dark)
                    )
                findViewById<ImageView>(R.id.iv_progress_5).setImageDrawable(
                    resources.getDrawable(R.drawable.ic_person_level_dark)
                )
                findViewById<TextView>(R.id.tv_level_5)
                    .setBackground(
                        resources.getDrawable(R.drawable.ic_person_level_text_dark)
                    )
                findViewById<TextView>(R.id.tv_level_5).setTextColor(
                    resources.getColor(R.color.person_level_text_level_dark)
                )
                findViewById<TextView>(R.id.tv_level_name_5).setTextColor(
                    resources.getColor(R.color.person_level_text_name_dark)
                )
                findViewById<TextView>(R.id.tv_level_name_5)
                    .setBackground(
                        resources.getDrawable(R.drawable.person_level_tv_level_name_bg_dark)
                    )
            }
            // Grade 1: the start circle and milestone 1 are light, milestones 2 to 5 dark.
            1 -> {
                findViewById<ImageView>(R.id.iv_start).setImageDrawable(
                    resources.getDrawable(R.drawable.ic_person_level_cicle_light)
                )
                findViewById<ImageView>(R.id.iv_progress_1).setImageDrawable(
                    resources.getDrawable(R.drawable.ic_person_level_light)
                )
                findViewById<TextView>(R.id.tv_level_1)
                    .setBackground(
                        resources.getDrawable(R.drawable.ic_person_level_text_light)
                    )
                findViewById<TextView>(R.id.tv_level_1).setTextColor(
                    resources.getColor(R.color.person_level_text_level_light)
                )
                findViewById<TextView>(R.id.tv_level_name_1).setTextColor(
                    resources.getColor(R.color.person_level_text_name_light)
                )
                findViewById<TextView>(R.id.tv_level_name_1)
                    .setBackground(
                        resources.getDrawable(R.drawable.person_level_tv_level_name_bg_light)
                    )
                findViewById<ImageView>(R.id.iv_progress_2).setImageDrawable(
                    resources.getDrawable(R.drawable.ic_person_level_dark)
                )
                findViewById<TextView>(R.id.tv_level_2)
                    .setBackground(
                        resources.getDrawable(R.drawable.ic_person_level_text_dark)
                    )
                findViewById<TextView>(R.id.tv_level_2).setTextColor(
                    resources.getColor(R.color.person_level_text_level_dark)
                )
                findViewById<TextView>(R.id.tv_level_name_2).setTextColor(
                    resources.getColor(R.color.person_level_text_name_dark)
                )
                findViewById<TextView>(R.id.tv_level_name_2)
                    .setBackground(
                        resources.getDrawable(R.drawable.person_level_tv_level_name_bg_dark)
                    )
                findViewById<ImageView>(R.id.iv_progress_3).setImageDrawable(
                    resources.getDrawable(R.drawable.ic_person_level_dark)
                )
                findViewById<TextView>(R.id.tv_level_3)
                    .setBackground(
                        resources.getDrawable(R.drawable.ic_person_level_text_dark)
                    )
                findViewById<TextView>(R.id.tv_level_3).setTextColor(
                    resources.getColor(R.color.person_level_text_level_dark)
                )
                findViewById<TextView>(R.id.tv_level_name_3).setTextColor(
                    resources.getColor(R.color.person_level_text_name_dark)
                )
                findViewById<TextView>(R.id.tv_level_name_3)
                    .setBackground(
                        resources.getDrawable(R.drawable.person_level_tv_level_name_bg_dark)
                    )
                findViewById<ImageView>(R.id.iv_progress_4).setImageDrawable(
                    resources.getDrawable(R.drawable.ic_person_level_dark)
                )
                findViewById<TextView>(R.id.tv_level_4)
                    .setBackground(
                        resources.getDrawable(R.drawable.ic_person_level_text_dark)
                    )
                findViewById<TextView>(R.id.tv_level_4).setTextColor(
                    resources.getColor(R.color.person_level_text_level_dark)
                )
                findViewById<TextView>(R.id.tv_level_name_4).setTextColor(
                    resources.getColor(R.color.person_level_text_name_dark)
                )
                findViewById<TextView>(R.id.tv_level_name_4)
                    .setBackground(
                        resources.getDrawable(R.drawable.person_level_tv_level_name_bg_dark)
                    )
                findViewById<ImageView>(R.id.iv_progress_5).setImageDrawable(
                    resources.getDrawable(R.drawable.ic_person_level_dark)
                )
                findViewById<TextView>(R.id.tv_level_5)
                    .setBackground(
                        resources.getDrawable(R.drawable.ic_person_level_text_dark)
                    )
                findViewById<TextView>(R.id.tv_level_5).setTextColor(
                    resources.getColor(R.color.person_level_text_level_dark)
                )
                findViewById<TextView>(R.id.tv_level_name_5).setTextColor(
                    resources.getColor(R.color.person_level_text_name_dark)
                )
                findViewById<TextView>(R.id.tv_level_name_5)
                    .setBackground(
                        resources.getDrawable(R.drawable.person_level_tv_level_name_bg_dark)
                    )
            }
            // Grade 2: the start circle and milestones 1 and 2 are light, milestones 3 to 5 dark.
            2 -> {
                findViewById<ImageView>(R.id.iv_start).setImageDrawable(
                    resources.getDrawable(R.drawable.ic_person_level_cicle_light)
                )
                findViewById<ImageView>(R.id.iv_progress_1).setImageDrawable(
                    resources.getDrawable(R.drawable.ic_person_level_light)
                )
                findViewById<TextView>(R.id.tv_level_1)
                    .setBackground(
                        resources.getDrawable(R.drawable.ic_person_level_text_light)
                    )
                findViewById<TextView>(R.id.tv_level_1).setTextColor(
                    resources.getColor(R.color.person_level_text_level_light)
                )
                findViewById<TextView>(R.id.tv_level_name_1).setTextColor(
                    resources.getColor(R.color.person_level_text_name_light)
                )
                findViewById<TextView>(R.id.tv_level_name_1)
                    .setBackground(
                        resources.getDrawable(R.drawable.person_level_tv_level_name_bg_light)
                    )
                findViewById<ImageView>(R.id.iv_progress_2).setImageDrawable(
                    resources.getDrawable(R.drawable.ic_person_level_light)
                )
                findViewById<TextView>(R.id.tv_level_2)
                    .setBackground(
                        resources.getDrawable(R.drawable.ic_person_level_text_light)
                    )
                findViewById<TextView>(R.id.tv_level_2).setTextColor(
                    resources.getColor(R.color.person_level_text_level_light)
                )
                findViewById<TextView>(R.id.tv_level_name_2).setTextColor(
                    resources.getColor(R.color.person_level_text_name_light)
                )
                findViewById<TextView>(R.id.tv_level_name_2)
                    .setBackground(
                        resources.getDrawable(R.drawable.person_level_tv_level_name_bg_light)
                    )
                findViewById<ImageView>(R.id.iv_progress_3).setImageDrawable(
                    resources.getDrawable(R.drawable.ic_person_level_dark)
                )
                findViewById<TextView>(R.id.tv_level_3)
                    .setBackground(
                        resources.getDrawable(R.drawable.ic_person_level_text_dark)
                    )
                findViewById<TextView>(R.id.tv_level_3).setTextColor(
                    resources.getColor(R.color.person_level_text_level_dark)
                )
                findViewById<TextView>(R.id.tv_level_name_3).setTextColor(
                    resources.getColor(R.color.person_level_text_name_dark)
                )
                findViewById<TextView>(R.id.tv_level_name_3)
                    .setBackground(
                        resources.getDrawable(R.drawable.person_level_tv_level_name_bg_dark)
                    )
                findViewById<ImageView>(R.id.iv_progress_4).setImageDrawable(
                    resources.getDrawable(R.drawable.ic_person_level_dark)
                )
                findViewById<TextView>(R.id.tv_level_4)
                    .setBackground(
                        resources.getDrawable(R.drawable.ic_person_level_text_dark)
                    )
                findViewById<TextView>(R.id.tv_level_4).setTextColor(
                    resources.getColor(R.color.person_level_text_level_dark)
                )
                findViewById<TextView>(R.id.tv_level_name_4).setTextColor(
                    resources.getColor(R.color.person_level_text_name_dark)
                )
                findViewById<TextView>(R.id.tv_level_name_4)
                    .setBackground(
                        resources.getDrawable(R.drawable.person_level_tv_level_name_bg_dark)
                    )
                findViewById<ImageView>(R.id.iv_progress_5).setImageDrawable(
                    resources.getDrawable(R.drawable.ic_person_level_dark)
                )
                findViewById<TextView>(R.id.tv_level_5)
                    .setBackground(
                        resources.getDrawable(R.drawable.ic_person_level_text_dark)
                    )
                findViewById<TextView>(R.id.tv_level_5).setTextColor(
                    resources.getColor(R.color.person_level_text_level_dark)
                )
                findViewById<TextView>(R.id.tv_level_name_5).setTextColor(
                    resources.getColor(R.color.person_level_text_name_dark)
                )
                findViewById<TextView>(R.id.tv_level_name_5)
                    .setBackground(
                        resources.getDrawable(R.drawable.person_level_tv_level_name_bg_dark)
                    )
            }
            // Grade 3: the start circle and milestones 1 to 3 are light, milestones 4 and 5 dark.
            3 -> {
                findViewById<ImageView>(R.id.iv_start).setImageDrawable(
                    resources.getDrawable(R.drawable.ic_person_level_cicle_light)
                )
                findViewById<ImageView>(R.id.iv_progress_1).setImageDrawable(
                    resources.getDrawable(R.drawable.ic_person_level_light)
                )
                findViewById<TextView>(R.id.tv_level_1)
                    .setBackground(
                        resources.getDrawable(R.drawable.ic_person_level_text_light)
                    )
                findViewById<TextView>(R.id.tv_level_1).setTextColor(
                    resources.getColor(R.color.person_level_text_level_light)
                )
                findViewById<TextView>(R.id.tv_level_name_1).setTextColor(
                    resources.getColor(R.color.person_level_text_name_light)
                )
                findViewById<TextView>(R.id.tv_level_name_1)
                    .setBackground(
                        resources.getDrawable(R.drawable.person_level_tv_level_name_bg_light)
                    )
                findViewById<ImageView>(R.id.iv_progress_2).setImageDrawable(
                    resources.getDrawable(R.drawable.ic_person_level_light)
                )
                findViewById<TextView>(R.id.tv_level_2)
                    .setBackground(
                        resources.getDrawable(R.drawable.ic_person_level_text_light)
                    )
                findViewById<TextView>(R.id.tv_level_2).setTextColor(
                    resources.getColor(R.color.person_level_text_level_light)
                )
                findViewById<TextView>(R.id.tv_level_name_2).setTextColor(
                    resources.getColor(R.color.person_level_text_name_light)
                )
                findViewById<TextView>(R.id.tv_level_name_2)
                    .setBackground(
                        resources.getDrawable(R.drawable.person_level_tv_level_name_bg_light)
                    )
                findViewById<ImageView>(R.id.iv_progress_3).setImageDrawable(
                    resources.getDrawable(R.drawable.ic_person_level_light)
                )
                findViewById<TextView>(R.id.tv_level_3)
                    .setBackground(
                        resources.getDrawable(R.drawable.ic_person_level_text_light)
                    )
                findViewById<TextView>(R.id.tv_level_3).setTextColor(
                    resources.getColor(R.color.person_level_text_level_light)
                )
                findViewById<TextView>(R.id.tv_level_name_3).setTextColor(
                    resources.getColor(R.color.person_level_text_name_light)
                )
                findViewById<TextView>(R.id.tv_level_name_3)
                    .setBackground(
                        resources.getDrawable(R.drawable.person_level_tv_level_name_bg_light)
                    )
                findViewById<ImageView>(R.id.iv_progress_4).setImageDrawable(
                    resources.getDrawable(R.drawable.ic_person_level_dark)
                )
                findViewById<TextView>(R.id.tv_level_4)
                    .setBackground(
                        resources.getDrawable(R.drawable.ic_person_level_text_dark)
                    )
                findViewById<TextView>(R.id.tv_level_4).setTextColor(
                    resources.getColor(R.color.person_level_text_level_dark)
                )
                findViewById<TextView>(R.id.tv_level_name_4).setTextColor(
                    resources.getColor(R.color.person_level_text_name_dark)
                )
                findViewById<TextView>(R.id.tv_level_name_4)
                    .setBackground(
                        resources.getDrawable(R.drawable.person_level_tv_level_name_bg_dark)
                    )
                findViewById<ImageView>(R.id.iv_progress_5).setImageDrawable(
                    resources.getDrawable(R.drawable.ic_person_level_dark)
                )
                findViewById<TextView>(R.id.tv_level_5)
                    .setBackground(
                        resources.getDrawable(R.drawable.ic_person_level_text_dark)
                    )
                findViewById<TextView>(R.id.tv_level_5).setTextColor(
                    resources.getColor(R.color.person_level_text_level_dark)
                )
                findViewById<TextView>(R.id.tv_level_name_5).setTextColor(
                    resources.getColor(R.color.person_level_text_name_dark)
                )
                findViewById<TextView>(R.id.tv_level_name_5)
                    .setBackground(
                        resources.getDrawable(R.drawable.person_level_tv_level_name_bg_dark)
                    )
            }
            // Grade 4: the start circle and milestones 1 to 4 are light, only milestone 5 dark.
            4 -> {
                findViewById<ImageView>(R.id.iv_start).setImageDrawable(
                    resources.getDrawable(R.drawable.ic_person_level_cicle_light)
                )
                findViewById<ImageView>(R.id.iv_progress_1).setImageDrawable(
                    resources.getDrawable(R.drawable.ic_person_level_light)
                )
                findViewById<TextView>(R.id.tv_level_1)
                    .setBackground(
                        resources.getDrawable(R.drawable.ic_person_level_text_light)
                    )
                findViewById<TextView>(R.id.tv_level_1).setTextColor(
                    resources.getColor(R.color.person_level_text_level_light)
                )
                findViewById<TextView>(R.id.tv_level_name_1).setTextColor(
                    resources.getColor(R.color.person_level_text_name_light)
                )
                findViewById<TextView>(R.id.tv_level_name_1)
                    .setBackground(
                        resources.getDrawable(R.drawable.person_level_tv_level_name_bg_light)
                    )
                findViewById<ImageView>(R.id.iv_progress_2).setImageDrawable(
                    resources.getDrawable(R.drawable.ic_person_level_light)
                )
                findViewById<TextView>(R.id.tv_level_2)
                    .setBackground(
                        resources.getDrawable(R.drawable.ic_person_level_text_light)
                    )
                findViewById<TextView>(R.id.tv_level_2).setTextColor(
                    resources.getColor(R.color.person_level_text_level_light)
                )
                findViewById<TextView>(R.id.tv_level_name_2).setTextColor(
                    resources.getColor(R.color.person_level_text_name_light)
                )
                findViewById<TextView>(R.id.tv_level_name_2)
                    .setBackground(
                        resources.getDrawable(R.drawable.person_level_tv_level_name_bg_light)
                    )
                findViewById<ImageView>(R.id.iv_progress_3).setImageDrawable(
                    resources.getDrawable(R.drawable.ic_person_level_light)
                )
                findViewById<TextView>(R.id.tv_level_3)
                    .setBackground(
                        resources.getDrawable(R.drawable.ic_person_level_text_light)
                    )
                findViewById<TextView>(R.id.tv_level_3).setTextColor(
                    resources.getColor(R.color.person_level_text_level_light)
                )
                findViewById<TextView>(R.id.tv_level_name_3).setTextColor(
                    resources.getColor(R.color.person_level_text_name_light)
                )
                findViewById<TextView>(R.id.tv_level_name_3)
                    .setBackground(
                        resources.getDrawable(R.drawable.person_level_tv_level_name_bg_light)
                    )
                findViewById<ImageView>(R.id.iv_progress_4).setImageDrawable(
                    resources.getDrawable(R.drawable.ic_person_level_light)
                )
                findViewById<TextView>(R.id.tv_level_4)
                    .setBackground(
                        resources.getDrawable(R.drawable.ic_person_level_text_light)
                    )
                findViewById<TextView>(R.id.tv_level_4).setTextColor(
                    resources.getColor(R.color.person_level_text_level_light)
                )
                findViewById<TextView>(R.id.tv_level_name_4).setTextColor(
                    resources.getColor(R.color.person_level_text_name_light)
                )
                findViewById<TextView>(R.id.tv_level_name_4)
                    .setBackground(
                        resources.getDrawable(R.drawable.person_level_tv_level_name_bg_light)
                    )
                findViewById<ImageView>(R.id.iv_progress_5).setImageDrawable(
                    resources.getDrawable(R.drawable.ic_person_level_dark)
                )
                findViewById<TextView>(R.id.tv_level_5)
                    .setBackground(
                        resources.getDrawable(R.drawable.ic_person_level_text_dark)
                    )
                findViewById<TextView>(R.id.tv_level_5).setTextColor(
                    resources.getColor(R.color.person_level_text_level_dark)
                )
                findViewById<TextView>(R.id.tv_level_name_5).setTextColor(
                    resources.getColor(R.color.person_level_text_name_dark)
                )
                findViewById<TextView>(R.id.tv_level_name_5)
                    .setBackground(
                        resources.getDrawable(R.drawable.person_level_tv_level_name_bg_dark)
                    )
            }
            else -> {
                // Grade 5 or more, meaning level 100 and up: the start circle and all five
                // milestones are light.
                findViewById<ImageView>(R.id.iv_start).setImageDrawable(
                    resources.getDrawable(R.drawable.ic_person_level_cicle_light)
                )
                findViewById<ImageView>(R.id.iv_progress_1).setImageDrawable(
                    resources.getDrawable(R.drawable.ic_person_level_light)
                )
                findViewById<TextView>(R.id.tv_level_1)
                    .setBackground(
                        resources.getDrawable(R.drawable.ic_person_level_text_light)
                    )
                findViewById<TextView>(R.id.tv_level_1).setTextColor(
                    resources.getColor(R.color.person_level_text_level_light)
                )
                findViewById<TextView>(R.id.tv_level_name_1).setTextColor(
                    resources.getColor(R.color.person_level_text_name_light)
                )
                findViewById<TextView>(R.id.tv_level_name_1)
                    .setBackground(
                        resources.getDrawable(R.drawable.person_level_tv_level_name_bg_light)
                    )
                findViewById<ImageView>(R.id.iv_progress_2).setImageDrawable(
                    resources.getDrawable(R.drawable.ic_person_level_light)
                )
                findViewById<TextView>(R.id.tv_level_2)
                    .setBackground(
                        resources.getDrawable(R.drawable.ic_person_level_text_light)
                    )
                findViewById<TextView>(R.id.tv_level_2).setTextColor(
                    resources.getColor(R.color.person_level_text_level_light)
                )
                findViewById<TextView>(R.id.tv_level_name_2).setTextColor(
                    resources.getColor(R.color.person_level_text_name_light)
                )
                findViewById<TextView>(R.id.tv_level_name_2)
                    .setBackground(
                        resources.getDrawable(R.drawable.person_level_tv_level_name_bg_light)
                    )
                findViewById<ImageView>(R.id.iv_progress_3).setImageDrawable(
                    resources.getDrawable(R.drawable.ic_person_level_light)
                )
                findViewById<TextView>(R.id.tv_level_3)
                    .setBackground(
                        resources.getDrawable(R.drawable.ic_person_level_text_light)
                    )
                findViewById<TextView>(R.id.tv_level_3).setTextColor(
                    resources.getColor(R.color.person_level_text_level_light)
                )
                findViewById<TextView>(R.id.tv_level_name_3).setTextColor(
                    resources.getColor(R.color.person_level_text_name_light)
                )
                findViewById<TextView>(R.id.tv_level_name_3)
                    .setBackground(
                        resources.getDrawable(R.drawable.person_level_tv_level_name_bg_light)
                    )
                findViewById<ImageView>(R.id.iv_progress_4).setImageDrawable(
                    resources.getDrawable(R.drawable.ic_person_level_light)
                )
                findViewById<TextView>(R.id.tv_level_4)
                    .setBackground(
                        resources.getDrawable(R.drawable.ic_person_level_text_light)
                    )
                findViewById<TextView>(R.id.tv_level_4).setTextColor(
                    resources.getColor(R.color.person_level_text_level_light)
                )
                findViewById<TextView>(R.id.tv_level_name_4).setTextColor(
                    resources.getColor(R.color.person_level_text_name_light)
                )
                findViewById<TextView>(R.id.tv_level_name_4)
                    .setBackground(
                        resources.getDrawable(R.drawable.person_level_tv_level_name_bg_light)
                    )
                findViewById<ImageView>(R.id.iv_progress_5).setImageDrawable(
                    resources.getDrawable(R.drawable.ic_person_level_light)
                )
                findViewById<TextView>(R.id.tv_level_5)
                    .setBackground(
                        resources.getDrawable(R.drawable.ic_person_level_text_light)
                    )
                findViewById<TextView>(R.id.tv_level_5).setTextColor(
                    resources.getColor(R.color.person_level_text_level_light)
                )
                findViewById<TextView>(R.id.tv_level_name_5).setTextColor(
                    resources.getColor(R.color.person_level_text_name_light)
                )
                findViewById<TextView>(R.id.tv_level_name_5)
                    .setBackground(
                        resources.getDrawable(R.drawable.person_level_tv_level_name_bg_light)
                    )
            }
        }
        // Same negative clamp as grade above, so this when sees the same grade value.
        val safeLevel = if (level < 0) 0 else level
        // The strip scrolls toward at most the third milestone. Grade 0 leaves it where it is,
        // grades 1 and 2 target milestones 1 and 2, and every higher grade targets milestone 3.
        // Example: level 85 gives grade 4 and scrolls to milestone 3.
        when (safeLevel / 20) {
            0 -> {
            }
            1 -> findViewById<TextView>(R.id.tv_level_1).let { scrollTabIntoView(it) }
            2 -> findViewById<TextView>(R.id.tv_level_2).let { scrollTabIntoView(it) }
            else -> findViewById<TextView>(R.id.tv_level_3).let { scrollTabIntoView(it) }
        }
    }

    /**
     * The toolbar home item hands off to goBack from BaseActivity and consumes the event; every
     * other item goes to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            goBack()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object Launcher {
        /**
         * Starts the screen with a plain explicit intent and no extras; it uses no arguments, and
         * loads its data itself in onCreate.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, PersonLevelActivity::class.java))
        }
    }
}
