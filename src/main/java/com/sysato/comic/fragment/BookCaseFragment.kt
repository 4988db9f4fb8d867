/*
 * Hosts the bookcase screen: a pager of four child pages (history, favorite, download, local)
 * under a collapsing app bar that carries a sign-in banner. Arguments, either a router URL or
 * "type"/"position" extras, are parsed into tabType and initialPosition in onCreate and again in
 * onNewArguments. setupViewPager clamps tabType and selects it, and the adapter hands
 * initialPosition only to the page at that position. Child pages report whether they have content
 * through onStateChanged, which drives the edit button. Banner data from HomeViewModel sets the
 * day badge and banner image, while download broadcasts and a favorite count drive dots on the
 * tabs.
 */
package com.sysato.comic.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.SparseArray
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.gyf.immersionbar.ImmersionBar
import com.sysato.comic.apps.PushMessageFragment
import com.sysato.comic.bookcase.R
import com.sysato.comic.view.MangaSlidingTabLayout
import com.sysato.comic.view.TabStyle
import com.bravovio.comic.base.res.R.string
import app.account2.UserSession
import app.args.FragmentArgs
import bookcase.binding.BookcaseTabsBinding
import api.RequestCodes
import app.context.AppContext
import app.counter.FavoriteCounter
import app.dialog4.ValueListener
import app.download3.DownloadStore
import com.sysato.comic.bookcase.favorite.NewFavoriteFragment as BookcaseFavoriteFragment
import com.sysato.comic.interf.BookCaseFragmentCallback
import app.navigation2.RouteLauncher
import app.listener2.ChangeListener
import contract.TitleProvider
import app.font.LanguageUtils
import app.navigation.BookcaseRouter
import extras.PageSource
import page.ArgumentsReceiver
import tabs.Enableable
import scroll.ScrollToTopable
import app.analytics.ShareTrackerHub
import app.comic.util2.FastLoginDialogHelper
import app.comic.util2.Logger
import app.comic.util2.ReceiverUtils
import app.comic.util2.SelectedTabPrefs
import app.comic.util2.SpmReporter
import app.comic.util2.TextFormatUtils
import app.api2.HomeViewModel

/**
 * The views are lateinit fields assigned in initTabViews, so onStateChanged, onNewArguments,
 * scrollToTop paths and the offset listener can only touch them after onViewCreated has run.
 */
class BookCaseFragment : PushMessageFragment(), ChangeListener, ArgumentsReceiver,
        ScrollToTopable, Enableable, PageSource, BookCaseFragmentCallback {

    private lateinit var tabLayout: MangaSlidingTabLayout
    private lateinit var appBar: AppBarLayout
    private lateinit var viewPager: ViewPager

    /**
     * Set only when a "history" router URL contains "shortcut", and never cleared here; it is read
     * once, when the history page is first created in getItem.
     */
    private var shortCutHistory = false
    private lateinit var editButton: AppCompatImageView
    private lateinit var searchButton: AppCompatImageView
    private lateinit var bannerLayout: RelativeLayout
    /**
     * Null until setupViewPager runs, which is why the helpers below check it before reading
     * currentFragment.
     */
    private var pagerAdapter: BookCaseAdapter? = null
    private lateinit var viewModel: HomeViewModel
    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws outside that
     * window.
     */
    private var _binding: BookcaseTabsBinding? = null
    private val binding: BookcaseTabsBinding
        get() = _binding!!

    override fun getSpmId(): String {
        return SpmReporter.buildMainSpm("$pageId.0.0")
    }

    override fun shouldTrackPage(): Boolean {
        return true
    }

    override fun enable(): Boolean {
        return false
    }

    /** A tab page says whether it lists anything: the edit entry follows it. */
    override fun setTabHasContent(tab: Int, hasContent: Boolean) = onStateChanged(tab, hasContent)

    /**
     * viewId is a tab type compared with primaryPosition, which also holds a type, or -1 to force
     * the update. For example, if the download page (type 2) reports false while history is
     * primary, the call is ignored and the button keeps its look. When it is false, the button
     * stops taking clicks and shows the "off" icon.
     */
    override fun onStateChanged(viewId: Int, state: Boolean) {
        if (viewId == -1 || (pagerAdapter != null && viewId == pagerAdapter!!.primaryPosition)) {
            editButton.isClickable = state
            if (state) {
                editButton.setImageResource(R.drawable.bookcase_edit_on)
            } else {
                editButton.setImageResource(R.drawable.bookcase_edit_off)
            }
        }
    }

    /**
     * Prefix for every event name reported from this screen, for example "bookcase.edit_button.0".
     */
    private val pageId: String
        get() = "bookcase"

    /**
     * Keyed by tab type (the TAB_* constants), not pager position. getItem reuses entries,
     * instantiateItem overwrites them with the instance the FragmentManager actually holds, and
     * the edit button looks pages up here.
     */
    private val fragments = SparseArray<Fragment>()

    /**
     * tabType is the requested page, or -1 until parsed. initialPosition is the sub-tab index
     * passed to that page only.
     */
    private var tabType = -1
    private var initialPosition = -1
    /**
     * Replaces the arguments and re-parses them without saved state. Only a tabType inside 0 until
     * 4 switches the tab and forwards initialPosition to whichever page currentFragment then
     * points at.
     */
    override fun onNewArguments(args: Bundle?) {
        arguments = args
        parseArguments(null)
        if (tabType >= 0 && tabType < titleResIds.size) {
            tabLayout.setCurrentTab(tabType)
            val currentFragment = pagerAdapter?.currentFragment
            if (currentFragment is BaseBookCaseFragment) {
                currentFragment.selectTypeTab(initialPosition)
            }
            if (currentFragment is BookcaseFavoriteFragment) {
                currentFragment.selectTab(initialPosition)
            }
        }
    }

    /**
     * Forwards to the current page only if it implements ScrollToTopable; otherwise it does
     * nothing.
     */
    override fun scrollToTop() {
        val currentFragment = if (pagerAdapter != null) pagerAdapter!!.currentFragment else null
        if (currentFragment is ScrollToTopable) {
            currentFragment.scrollToTop()
        }
    }

    private fun parseArguments(savedInstanceState: Bundle?) {
        val url = arguments?.getString("ROUTER_URL")


        if (url != null && url.startsWith("truecolor.manga")) {
            val uri = Uri.parse(url)
            when (uri.host) {
                "history" -> {
                    tabType = 0
                    if (url.contains("shortcut")) {
                        SpmReporter.reportEvent("$pageId.shortcuts.history")
                        shortCutHistory = true
                    }
                }
                "favorite" -> {
                    tabType = 1
                    if (url.contains("shortcut")) {
                        SpmReporter.reportEvent("$pageId.shortcuts.favorite")
                    }
                }
                "download" -> {
                    tabType = 2
                    if (url.contains("shortcut")) {
                        SpmReporter.reportEvent("$pageId.shortcuts.download")
                    }
                }
                else -> {
                    // A non-numeric "type" makes toInt throw. The catch resets it to -1, so the
                    // last-selected tab is used below.
                    try {
                        tabType = arguments?.getString("type")?.toInt() ?: -1
                    } catch (e: NumberFormatException) {
                        tabType = -1
                    }

                }
            }
        } else {
            // Without a router URL, "type" is read as an int through FragmentArgs, which also gets
            // the saved state. onNewArguments passes null here.
            tabType = FragmentArgs.getIntArgument(this, savedInstanceState, "type", -1)
        }
        initialPosition = FragmentArgs.getIntArgument(this, savedInstanceState, "position", defaultPosition)
        // -1 means no tab was requested, so the persisted last tab (default 0) is used.
        // Out-of-range values are left for setupViewPager to clamp.
        if (tabType == -1) {
            tabType = SelectedTabPrefs.getBookcaseLastTab(0)
        }
    }

    /**
     * For example, at 1080 px width the outer banner is 1080 / 2.370370371, about 455 px. The
     * inner content layout is that height minus the status bar height, so with a 63 px bar it is
     * 392 px.
     */
    private fun resizeBanner() {
        // 根据UE设计的图磁性宽高比计算.随后减去status bar 的高度
        val width = resources.displayMetrics.widthPixels
        val height = (width / 2.370370371f).toInt() //2.370370371也是根据UE给定的图片推出来的系数
        val realHeight = height - ImmersionBar.getStatusBarHeight(this)
        var lp = bannerLayout.layoutParams
        lp.width = width
        lp.height = realHeight
        bannerLayout.layoutParams = lp
        lp = binding.bookBannerLayout.layoutParams
        lp.width = width
        lp.height = height
        binding.bookBannerLayout.layoutParams = lp
    }

    /**
     * Parsing here makes tabType ready before onViewCreated calls setupViewPager, and lets the
     * saved state override the arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parseArguments(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        _binding = BookcaseTabsBinding.inflate(inflater, container, false)
        val view = binding.root

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Undoes what onViewCreated set up: the download receiver and the pending page-show report.
     * The binding is then dropped, so view callbacks must not run after this.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        ReceiverUtils.unregisterReceiver(context, downloadReceiver)
        viewPager.removeCallbacks(uploadShowRunnable)
        _binding = null
    }

    /**
     * When hidden, the status bar becomes transparent. When shown again, it refreshes the banner
     * and favorite dot. If the offset listener last saw the app bar fully collapsed, the coloured
     * status bar is applied again. The hidden flag is then passed on to the current page.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        val context = activity
        if (context != null) {
            if (hidden) {
                ImmersionBar.with(context).transparentStatusBar().init()
            } else {
                refreshData()
                observeUnreadCount()
                if (!offsetListener.isStatusBarShown) {
                    // resolveAttribute with resolveRefs true puts the colour's resource id into
                    // typedValue.resourceId, which statusBarColor expects.
                    val typedValue = TypedValue()
                    context.theme?.resolveAttribute(
                            android.R.attr.colorPrimaryDark,
                            typedValue,
                            true
                    )
                    ImmersionBar.with(context).statusBarDarkFont(
                            true
                    ).statusBarColor(typedValue.resourceId)
                            .init()
                }
            }
        }
        val fragment = if (pagerAdapter != null) pagerAdapter!!.currentFragment else null
        fragment?.onHiddenChanged(hidden)
    }

    /**
     * This only runs while visible, because the hidden-to-shown case is handled by the same calls
     * in onHiddenChanged.
     */
    override fun onResume() {
        super.onResume()
        if (!isHidden) {
            refreshData()
            observeUnreadCount()
        }
    }

    /**
     * The order matters. initTabViews assigns the lateinit views that resizeBanner, setupViewPager
     * and onStateChanged use. observeBannerData creates viewModel before onResume's refreshData
     * reads it. onStateChanged(-1, true) starts with the edit button enabled. The receiver listens
     * for six download actions until onDestroyView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initTabViews(view)
        observeBannerData()
        resizeBanner()
        setupViewPager()
        onStateChanged(-1, true)
        ReceiverUtils.registerReceiver(
                context,
                downloadReceiver,
                "download_update_comic_broadcast",
                "download_delete_comic_broadcast",
                "download_update_book_broadcast",
                "download_delete_book_broadcast",
                "download_update_audio_book_broadcast",
                "download_delete_audio_book_broadcast"
        )
    }


    private fun initTabViews(view: View) {
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(
                true
        ).init()
        tabLayout = binding.bookCaseTab
        appBar = binding.appbarLayout
        viewPager = binding.viewPager
        editButton = binding.bookcaseRightIcon
        searchButton = binding.bookcaseLeftIcon
        searchButton.setOnClickListener {
            SpmReporter.reportExposure("bookcase.search.0", null)
            BookcaseRouter.openSearch(requireContext())
        }
        bannerLayout = binding.bookcaseContentLayout
        appBar.addOnOffsetChangedListener(offsetListener)
        // Each selection persists the position and restarts the 2 s page-show timer. Only a page
        // that stays selected for 2 s gets reported, and the report reads the persisted position.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                SelectedTabPrefs.setBookcaseLastTab(position)
                viewPager.removeCallbacks(uploadShowRunnable)
                viewPager.postDelayed(uploadShowRunnable, 2000)
            }

            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        })
        // The page is found by type in fragments. A BaseBookCaseFragment opens the manager
        // matching its type with its content type. A TitleProvider opens the local editor. The
        // favorite fragment opens the favorite manager with its cartoonType. Anything else,
        // including a missing entry, throws IllegalStateException.
        editButton.setOnClickListener {
            val position = viewPager.currentItem
            val type = pagerAdapter?.mapPositionToType(position) ?: 0
            val fragment = fragments.get(type, null)
            if (fragment is BaseBookCaseFragment) {
                val contentType = fragment.getContentType()
                SpmReporter.reportClick("$pageId.edit_button.0",
                        bundleOf("feature_name" to fragment.getFeatureName(type),
                                "content_type" to TextFormatUtils.getContentTypeName(fragment.mapContentType(contentType))))
                // A BaseBookCaseFragment stored under TAB_LOCAL or -1 reports the click but opens
                // nothing.
                when (type) {
                    TAB_HISTORY -> context?.let {
                        BookcaseRouter.openHistoryManager(
                                it,
                                contentType
                        )
                    }
                    TAB_FAVORITE -> context?.let {
                        BookcaseRouter.openFavoriteManager(
                                it,
                                contentType
                        )
                    }
                    TAB_DOWNLOAD -> context?.let {
                        BookcaseRouter.openDownloadManager(
                                it,
                                contentType
                        )
                    }
                    else -> {
                    }
                }
            } else if (fragment is TitleProvider) {
                SpmReporter.reportClick("$pageId.edit_button.0",
                        bundleOf("feature_name" to fragment.title))
                BookcaseRouter.openLocalEdit(requireContext())
            } else if (fragment is BookcaseFavoriteFragment) {
                SpmReporter.reportClick("$pageId.edit_button.0",
                    bundleOf("feature_name" to fragment.getFeatureName(), "content_type" to
                    TextFormatUtils.getContentTypeName(fragment.mapTabType(fragment.cartoonType))))
                context?.let {
                    BookcaseRouter.openFavoriteManager(it, fragment.cartoonType)
                }
            } else {
                throw IllegalStateException("fragment type error: $fragment")
            }
        }
        bannerLayout.setOnClickListener(bannerClickListener)
    }

    /**
     * Both branches report the banner click and track the shelf point. A signed-in user goes to
     * the home route. Otherwise a fast login dialog opens, and its TabSelectListener refreshes the
     * banner once it reports a change.
     */
    private val bannerClickListener = View.OnClickListener {
        SpmReporter.reportExposure("$pageId.top_banner.0", null)
        // 跳我的阅历去
        if (UserSession.hasAccessToken()) {
            context?.let { RouteLauncher.launchHome(it) }
        } else { // 未登录状态
            val fm = childFragmentManager
            FastLoginDialogHelper.showFastLoginDialogAt(fm, TabSelectListener(this))
        }
        ShareTrackerHub.trackBookShelfPoint(context)
    }

    // 观察banner数据里, 有没有重要的信息
    private fun observeBannerData() {
        // AndroidViewModelFactory.create builds a new HomeViewModel on each call rather than
        // getting one stored by an owner. The observer is tied to viewLifecycleOwner, so it stops
        // at onDestroyView, and null data is skipped.
        viewModel =
                ViewModelProvider.AndroidViewModelFactory.getInstance(AppContext.getApplication())
                        .create(HomeViewModel::class.java)
        val banners = viewModel.banners
        banners.observe(viewLifecycleOwner) { data ->
            // 获取到最新的数据
            if (data != null) {
                showBadgeCount(data.day, data.isSignIn())
            }
        }
    }

    /**
     * BookCaseAdapter sets the page count from titleResIds.
     */
    private fun setupViewPager() {
        pagerAdapter = BookCaseAdapter(childFragmentManager)

        // A limit of 3 keeps all four pages alive from any position, so fragments stays filled for
        // the edit button.
        viewPager.offscreenPageLimit = 3
        viewPager.adapter = pagerAdapter
        tabLayout.setViewPager(viewPager)
        tabLayout.setTabStyle(TabStyle.STYLE_BLACK)
        // For example, a tabType of 7 becomes 3 and a tabType of -2 becomes 0.
        if (tabType < 0) {
            tabType = 0
        } else if (tabType >= titleResIds.size) {
            tabType = titleResIds.size - 1
        }
        tabLayout.setCurrentTab(tabType)
        // Tab 0 is the pager's starting item, so the page-show timer is posted here. Other tabs
        // rely on the page listener posting it when they are selected.
        if (tabType == 0) {
            viewPager.removeCallbacks(uploadShowRunnable)
            viewPager.postDelayed(uploadShowRunnable, 2000)
        }
    }

    /**
     * The callback arrives later and is skipped if the fragment is detached. A positive count
     * shows a dot on tab index 1, the favorite tab; otherwise the mark is hidden.
     */
    private fun observeUnreadCount() {
        FavoriteCounter.countFavorites(context) { count ->
            if (isDetached) {
                return@countFavorites
            }
            if (count as Int > 0) {
                tabLayout.showDot(TAB_FAVORITE)
            } else {
                tabLayout.hideMsg(TAB_FAVORITE)
            }
        }
    }

    /**
     * This sets the banner image and the day-title visibility, not the edit button. Signed-in
     * users see the title with either the bell image (mustBell) or the signed image. Guests get
     * the guest image with the title hidden. Each image has an English variant chosen by
     * LanguageUtils.
     */
    private fun updateEditState(isLogin: Boolean, mustBell: Boolean) {
        if (isLogin) { // 登陆状态高度变了
            binding.bookcaseTitle.visibility = View.VISIBLE
            if (mustBell) {
                if (LanguageUtils.isEnglish()) {
                    binding.bookBannerImage.setImageResource(R.drawable.banner_bell_en)
                } else {
                    binding.bookBannerImage.setImageResource(R.drawable.banner_bell)
                }
            } else {
                if (LanguageUtils.isEnglish()) {
                    binding.bookBannerImage.setImageResource(R.drawable.banner_signed_en)
                } else {
                    binding.bookBannerImage.setImageResource(R.drawable.banner_signed)
                }
            }
        } else {
            binding.bookcaseTitle.visibility = View.GONE
            if (LanguageUtils.isEnglish()) {
                binding.bookBannerImage.setImageResource(R.drawable.banner_guest_en)
            } else {
                binding.bookBannerImage.setImageResource(R.drawable.banner_guest)
            }
        }
    }

    /**
     * The level is the digit count minus one, capped at 3. For example, day 150 gives level 2, so
     * both margins are the screen width times the ratios at index 2, and the text size is
     * dpSizes[2] sp. Day 12345 displays 9999 at level 3, and a negative day gets level 0. Each
     * ChannelMetrics array therefore needs four entries.
     */
    private fun showBadgeCount(day: Int, isSignIn: Boolean) {
        var day = day
        val layerLevel: Int
        if (day > 9999) {
            day = 9999
            layerLevel = 3
        } else if (day > 999) {
            layerLevel = 3
        } else if (day > 99) {
            layerLevel = 2
        } else if (day > 9) {
            layerLevel = 1
        } else {
            layerLevel = 0
        }

        val screenWidth = resources.displayMetrics.widthPixels.toFloat()
        val lp = binding.bookcaseTitle.layoutParams as RelativeLayout.LayoutParams
        lp.rightMargin = (screenWidth * ChannelMetrics.fadeRatios[layerLevel]).toInt()
        lp.bottomMargin = (screenWidth * ChannelMetrics.scaleRatios[layerLevel]).toInt()
        binding.bookcaseTitle.layoutParams = lp

        binding.bookcaseTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, ChannelMetrics.dpSizes[layerLevel]
                .toFloat())
        binding.bookcaseTitle.text = Integer.toString(day)
        updateEditState(true, isSignIn)
    }


    /**
     * Its size (4) is the page count and the upper bound for tabType. Its order must match
     * mapPositionToType: history, favorite, download, local.
     */
    private val titleResIds = intArrayOf(string.history, string.c0, string.O, string.p0)

    /**
     * Behavior flag 1 is FragmentPagerAdapter's resume-only-current mode, so only the primary page
     * is resumed.
     */
    private inner class BookCaseAdapter(fm: FragmentManager?) :
        FragmentPagerAdapter(fm!!, 1) {

        // Both are set in setPrimaryItem. primaryPosition holds a tab type and stays -1 until the
        // first call, so onStateChanged ignores child reports until then.
        var currentFragment: Fragment? = null
            private set
        var primaryPosition = -1
            private set

        // FragmentPagerAdapter calls this only when its manager has no fragment for the position.
        // A cached page of the right class gets its position argument updated; otherwise a new one
        // is created and cached. Only the page whose position equals tabType gets initialPosition.
        // For example, with tabType 1 and initialPosition 2, favorite opens sub-tab 2 while
        // history gets defaultPosition.
        override fun getItem(position: Int): Fragment {
            var fragment: Fragment?
            val type = mapPositionToType(position)
            when (type) {
                TAB_HISTORY -> {
                    // The local name shadows the field, hence the explicit outer reference.
                    val initialPosition = if (position == tabType) this@BookCaseFragment.initialPosition else defaultPosition
                    fragment = fragments.get(TAB_HISTORY)
                    if (fragment is HistoryFragment) {
                        fragment.setPositionArgument(fragment, initialPosition)
                    } else {
                        Logger.debug("BookCaseFragment",
                                "getItem: mShortCutHistory = $shortCutHistory")
                        fragment = HistoryFragment.newInstance(this@BookCaseFragment,
                                initialPosition, shortCutHistory)
                        fragments.append(TAB_HISTORY, fragment)
                    }
                }
                TAB_FAVORITE -> {
                    val pos = if (position == tabType) initialPosition else defaultPosition
                    fragment = fragments.get(TAB_FAVORITE)
                    if (fragment is BookcaseFavoriteFragment) {
                        fragment.setFragmentPosition(fragment, pos)
                    } else {
                        fragment = BookcaseFavoriteFragment.newInstance(pos)
                        fragments.append(TAB_FAVORITE, fragment)
                    }
                }
                // The local page takes no position argument and is reused whatever its class.
                TAB_LOCAL -> {
                    fragment = fragments.get(TAB_LOCAL)
                    if (fragment == null) {
                        fragment = BookcaseRouter.createLocalChildFragment(
                                requireContext(),
                                childFragmentManager
                        )
                        fragments.append(TAB_LOCAL, fragment)
                    }
                }
                else -> {
                    // This branch covers TAB_DOWNLOAD and also -1, which getCount keeps from
                    // occurring.
                    val pos = if (position == tabType) initialPosition else defaultPosition
                    fragment = fragments.get(TAB_DOWNLOAD)
                    if (fragment is DownloadFragment) {
                        fragment.setPositionArgument(fragment, pos)
                    } else {
                        fragment = DownloadFragment.newInstance(this@BookCaseFragment, pos)
                        fragments.append(TAB_DOWNLOAD, fragment)
                    }
                }
            }
            return fragment!!
        }

        // super may return a fragment the FragmentManager restored without calling getItem. put,
        // unlike append, replaces the cached entry so fragments points at the live instance.
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val item = super.instantiateItem(container, position)
            if (item is Fragment) {
                fragments.put(mapPositionToType(position), item)
            }
            return item
        }

        // Positions 0 to 3 map to the type constants of the same value, and anything else maps to
        // -1. tabLayout.showDot(TAB_*) relies on this identity to use types as tab indexes.
        fun mapPositionToType(position: Int): Int {
            return when (position) {
                0 -> TAB_HISTORY
                1 -> TAB_FAVORITE
                2 -> TAB_DOWNLOAD
                3 -> TAB_LOCAL
                else -> -1
            }
        }

        override fun getCount(): Int {
            return titleResIds.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return resources.getString(
                titleResIds[position]
            )
        }

        // currentFragment is recorded before super so every currentFragment-based helper follows
        // the page the pager treats as primary.
        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            currentFragment = `object` as? Fragment
            primaryPosition = mapPositionToType(position)
            super.setPrimaryItem(container, position, `object`)
        }


    }

    /**
     * This is the sub-tab used when none is requested. It is re-read on each access, so a change
     * to RequestCodes.isDefaultTabEnabled applies to pages created later.
     */
    private val defaultPosition: Int
        get() = if (RequestCodes.isDefaultTabEnabled) 1 else 0

    /**
     * The banner is first set to the signed or guest image. With a token, loadBanners follows and
     * its result reaches showBadgeCount through the observer, which may switch to the bell image.
     * viewModel must already exist from observeBannerData.
     */
    private fun refreshData() {
        updateEditState(UserSession.hasAccessToken(), false)
        if (UserSession.hasAccessToken()) {
            viewModel.loadBanners()
        }
    }

    /**
     * Handed to the fast login dialog. Only onCountChanged acts, re-running refreshData on the
     * fragment it holds, and onPriceChanged is ignored.
     */
    class TabSelectListener(private val mBookCaseFragment: BookCaseFragment) : ValueListener {
        override fun onPriceChanged(price: Int) {}

        override fun onCountChanged(tickets: Int) {
            mBookCaseFragment.refreshData()
        }
    }

    /**
     * The flag makes each ImmersionBar change run once per transition instead of on every scroll
     * frame. When totalScrollRange is 0, every offset counts as collapsed.
     */
    private val offsetListener = object : AppBarLayout.OnOffsetChangedListener {
        private var mIsStatusBarShown = true

        val isStatusBarShown: Boolean
            get() = mIsStatusBarShown

        override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
            // For example, with a range of 300, an offset of -300 is collapsed: the status bar
            // gets colorPrimaryDark and the flag goes false. An offset of -120 restores
            // transparency and sets the flag true.
            if (Math.abs(verticalOffset) >= appBarLayout.totalScrollRange) {
                if (mIsStatusBarShown) {
                    Logger.debug("BookCaseFragment",
                            "show status bar, verticalOffset = $verticalOffset: max = ${appBarLayout.totalScrollRange}")
                    val typedValue = TypedValue()
                    activity?.theme?.resolveAttribute(
                            android.R.attr.colorPrimaryDark,
                            typedValue,
                            true
                    )
                    activity?.let { ImmersionBar.with(it).statusBarDarkFont(true).statusBarColor(typedValue.resourceId).init() }
                    mIsStatusBarShown = false
                }
            } else {
                if (!mIsStatusBarShown) {
                    Logger.debug("BookCaseFragment",
                            "hide status bar,  verticalOffset = $verticalOffset: max = ${appBarLayout.totalScrollRange}")
                    activity?.let { ImmersionBar.with(it).statusBarDarkFont(true).transparentStatusBar().init() }
                    mIsStatusBarShown = true
                }
            }
            // The favorite page receives the part of the app bar still visible, for example 300 +
            // (-120) = 180.
            val fragment = if (pagerAdapter != null) pagerAdapter!!.currentFragment else null
            if (fragment is BookcaseFavoriteFragment) {
                fragment.setDragState(appBarLayout.totalScrollRange + verticalOffset)
            }
        }
    }

    /**
     * Each broadcast cancels the pending check before reposting, so a burst within 1 s leads to
     * one DownloadStore query.
     */
    private val refreshRunnable = Runnable { setTabDot(DownloadStore.hasActiveDownload()) }
    private fun postRefreshDelayed() {
        viewPager.removeCallbacks(refreshRunnable)
        viewPager.postDelayed(refreshRunnable, 1000)
    }

    /**
     * The lock is on this fragment instance. A detached fragment skips the update, and the dot
     * goes on tab index 2, the download tab.
     */
    @Synchronized
    private fun setTabDot(hasUpdate: Boolean) {
        if (isDetached) {
            return
        }
        if (hasUpdate) {
            tabLayout.showDot(TAB_DOWNLOAD)
        } else {
            tabLayout.hideMsg(TAB_DOWNLOAD)
        }
    }

    private val downloadReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The six actions repeat the ones registered in onViewCreated, and any other action is
            // ignored.
            when (intent.action) {
                "download_update_comic_broadcast", "download_delete_comic_broadcast", "download_update_book_broadcast", "download_delete_book_broadcast", "download_update_audio_book_broadcast", "download_delete_audio_book_broadcast" -> postRefreshDelayed()
            }
        }
    }

    // 进入页面2秒后上传页面显示
    private val uploadShowRunnable = Runnable {
        // The Chinese comment above says the shown page is reported 2 s after entry. The persisted
        // last tab is used instead of viewPager.currentItem, and the local tab, mapped to 3, is
        // reported as "unknown".
        Logger.debug("PAGE_SHOW_UPLOAD", "run: UploadBookCaseFeatureShow")
        if (context != null && pagerAdapter != null) {
            when (pagerAdapter!!.mapPositionToType(SelectedTabPrefs.getBookcaseLastTab(0))) {
                TAB_DOWNLOAD -> {
                    ShareTrackerHub.trackBookShelfFeature(
                            context, "download")
                }
                TAB_FAVORITE -> {
                    ShareTrackerHub.trackBookShelfFeature(
                            context, "collect")
                }
                TAB_HISTORY -> {
                    ShareTrackerHub.trackBookShelfFeature(
                            context, "history")
                }
                else -> {
                    ShareTrackerHub.trackBookShelfFeature(
                            context, "unknown")
                }
            }
        }
    }

    /**
     * These values double as SparseArray keys in fragments and as tab indexes for the dot calls.
     */
    companion object {
        const val TAB_HISTORY = 0
        const val TAB_FAVORITE = 1
        const val TAB_DOWNLOAD = 2
        const val TAB_LOCAL = 3
    }
}
