/*
 * Hosts the home screen: a sliding tab strip over a ViewPager whose pages come from home groups
 * loaded by MainViewModel, under a header with the user's avatar, a history button and an
 * unread-message dot. onCreate reads the requested tab type and group from the intent, builds the
 * adapter and then calls initViewModel, because the observers write straight into that adapter.
 * Each home-groups update refilters the groups, selects the page that matches selectedType and
 * selectedGroup, and centers its tab. Home dialogs from the ViewModel are shown and reported back
 * to it, and login changes, language events and a delayed praise prompt each hook in from onCreate
 * and are released in onDestroy.
 */
package media.ake.showfun.main.main

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.common.core.account.AccountListener
import media.ake.showfun.analytics.Analytics
import app.common.core.config.AppConfig
import app.common.core.event.LanguageChangeEvent
import app.navigation.PlaceholderFragment
import app.common.core.main.dialog.ImageNotificationDialogFragment
import app.base.main.page.home.model.HomeGroup
import app.common.core.main.praise.PraiseHelper
import media.ake.showfun.main.navigation.TabFragmentFactory
import app.common.core.message.LoginHelper
import app.common.core.notice.MessageSummary
import app.common.core.ui.ScrollableFragment
import app.common.core.util.CheckUtils
import app.common.core.util.ImageUtils
import com.facebook.fresco.helper.ImageLoader
import com.facebook.fresco.helper.listener.IResult
import com.flyco.tablayout.listener.OnTabSelectListener
import com.bravovio.router.annotation.Router
import com.bravovio.router.annotation.Routers
import androidx.viewpager.widget.ViewPager
import com.facebook.drawee.view.SimpleDraweeView
import media.ake.showfun.main.widget.StyleSlidingTabLayout
import media.ake.showfun.widget.CommonLayout
import kotlinx.coroutines.launch
import lib.log.core.Logger
import lib.report.source.ReportSource
import media.ake.showfun.base.ImmersiveBaseActivity
import media.ake.showfun.main.R
import media.ake.showfun.main.dialog.TextNotificationDialogFragment
import media.ake.showfun.main.main.model.BaseHomeDialogUi
import media.ake.showfun.main.widget.TabStyleEnum
import media.ake.showfun.manager.AccountManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Routers(
  routers = [Router(
    scheme = "showfun",
    host = "app",
    path = "/main"
  )], desc = "ShowFun App主界面"
)
class MainActivity : ImmersiveBaseActivity(), ReportSource {
    private lateinit var viewModel: MainViewModel
    private lateinit var pagerAdapter: TabPagerAdapter
    /**
     * Time in ms of the last back press that showed the exit toast; because it starts at 0, the
     * first press always shows the toast.
     */
    private var lastBackPressTime = 0L
    /**
     * Runs praiseRunnable; onDestroy removes it, so a pending prompt never fires after the
     * activity is destroyed.
     */
    private val handler = Handler()
    /**
     * Group type whose tab opens first; it is reset from the intent's type extra and defaults to
     * recommend_type.
     */
    private var selectedType: String = "recommend_type"
    // A tab's link names its group too (showfun://app/main/hot?group_id=…): of that type's tabs, the home opens on it.
    private var selectedGroup: String? = null
    /**
     * These lazy lookups resolve each view on first use, so none of them may be touched before
     * setContentView in onCreate.
     */
    private val common_layout by lazy { findViewById<CommonLayout>(R.id.common_layout) }
    private val tab_layout by lazy { findViewById<StyleSlidingTabLayout>(R.id.tab_layout) }
    private val view_pager by lazy { findViewById<ViewPager>(R.id.view_pager) }
    private val sdv_header by lazy { findViewById<SimpleDraweeView>(R.id.sdv_header) }
    private val iv_header_left by lazy { findViewById<ImageView>(R.id.iv_header_left) }
    private val iv_history by lazy { findViewById<ImageView>(R.id.iv_history) }

    /**
     * Refreshes the avatar whenever login state changes; refreshHeader moves to the UI thread
     * itself, so this callback may arrive on any thread.
     */
    private val accountListener = object : AccountListener {
        override fun onLoginStatusChanged(isLogin: Boolean) {
            Logger.tag("MainActivity").log("onChanged $isLogin")
            refreshHeader()
        }
    }

    override fun getSpmId(): String {
        return Analytics.formatSpmId("home.0.0")
    }

    override fun onBackPressed() {
        exitOnDoubleBack()
    }

    /**
     * Example: a press at 10,000 ms shows the toast; a second press at 11,500 ms (1,500 ms later)
     * finishes the activity, while one at 12,500 ms shows the toast again and restarts the window.
     */
    private fun exitOnDoubleBack() {
        val curTime = System.currentTimeMillis()
        if (curTime - lastBackPressTime > 2000) {
            Toast.makeText(this, R.string.app_exit_toast, Toast.LENGTH_SHORT).show()
            lastBackPressTime = System.currentTimeMillis()
        } else {
            finish()
        }
    }

    private fun fetchHomeData() {
        viewModel.getHomeDialog()
    }

    private fun openUserCenter() {
        Analytics.reportClick("home.header.0")
        TabFragmentFactory.openUserCenter(this)
    }

    /**
     * Must run after pagerAdapter is assigned, because the home-groups observer calls into it.
     */
    private fun initViewModel() {
        viewModel = ViewModelProvider(this)[MainViewModel::class.java]
        viewModel.uiStateLiveData.observe(this) {
            common_layout.setCommonType(it)
        }
        viewModel.homeGroupsLiveData.observe(this) {
            // The adapter filters the list itself; the same filter is repeated below so the
            // indices found here match the adapter's pages.
            pagerAdapter.setTabItems(it)


            // Stays -1 when no tab matches; ViewPager then clamps to the first page, and the
            // centering task below finds no tab view and stops.
            var selectedIndex = -1
            val tabItems = it.filter { group ->
                (group.type == "collect_type" || group.type == "recommend_type" || group.type == "special_type")
                        && group.name.isNullOrEmpty().not() && group.type.isNullOrEmpty().not()
            }
            for (i in tabItems.indices) {
                val item = tabItems[i]
                // With no group_id the first tab of the type wins; type special_type with group_id
                // 42 picks the special tab whose id is 42.
                if (item.type == selectedType && (selectedGroup == null || item.id.toString() == selectedGroup)) {
                    selectedIndex = i
                    break
                }
            }

            tab_layout.setTabStyle(TabStyleEnum.STYLE_SHOW_FUN_MAIN)
            // Bound after setTabItems, so the adapter already holds the filtered pages.
            tab_layout.setViewPager(view_pager)
            // Passing false jumps to the page without a scroll animation.
            view_pager.setCurrentItem(selectedIndex, false)

            tab_layout.setOnTabSelectListener(object : OnTabSelectListener {
                override fun onTabSelect(position: Int) {
                    Logger.tag("MainActivity").log("onTabSelect position: $position")
                }

                // Tapping the current tab again scrolls its page to the top when that page
                // implements ScrollableFragment; a page the adapter has already destroyed is
                // missing from its cache and is ignored.
                override fun onTabReselect(position: Int) {
                    Logger.tag("MainActivity").log("onTabReselect position: $position")
                    val fragment = pagerAdapter.getCachedFragment(position)
                    (fragment as? ScrollableFragment)?.scrollToTop()
                }
            })

            // An empty list has still cleared the pages above; only the tab centering is skipped.
            if (it.isEmpty()){
                return@observe
            }

            // selectedIndex is a var, so it is copied to give the delayed lambda a fixed value.
            val finalSelectedIndex = selectedIndex
            // Scroll the tab strip so the selected tab sits in the middle
            tab_layout.postDelayed({
                // Example: a strip spanning left 0 to right 1080 gives middleX 540; a tab with
                // left 700 and width 200 has its center at 800, so the strip scrolls by 260 px.
                val middleX = (tab_layout.left + tab_layout.right) / 2
                // Tab views are children of the strip's first child; an index with no view ends
                // the task.
                val selectView = (tab_layout.getChildAt(0) as ViewGroup).getChildAt(finalSelectedIndex)
                        ?: return@postDelayed
                val viewX = tab_layout.left + selectView.left + selectView.width / 2
                val offset = viewX - middleX
                tab_layout.smoothScrollBy(offset, 0)

                Logger.tag("MainActivity").log("selectView.width / 2: ${selectView.width / 2} tab_layout.left: ${tab_layout.left} tab_layout.right: ${tab_layout.right} " +
                        "middleX: $middleX selectViewX: ${selectView.left} offset: $offset")
            }, 100)
        }
        viewModel.homeDialogLiveData.observe(this) {
            Logger.tag("dialog").log("$it")
            // Passing the when as an expression makes the compiler require a branch for every
            // BaseHomeDialogUi case.
            CheckUtils.exhaustive(when (it) {
                is BaseHomeDialogUi.HomeDialogUiText -> {
                    val dialog = TextNotificationDialogFragment.newInstance(it)
                    dialog.show(supportFragmentManager, "")
                    // The ViewModel is told only once the dialog is actually shown.
                    viewModel.showHomeDialog(it)
                }
                is BaseHomeDialogUi.HomeDialogUiImage -> {
                    // The image is loaded first; if the result is null, no dialog appears and
                    // showHomeDialog is not called.
                    ImageLoader.loadImage(applicationContext, it.image, object :
                            IResult<Bitmap> {
                        override fun onResult(result: Bitmap?) {
                            if (result != null) {
                                val dialog =
                                        ImageNotificationDialogFragment.newInstance(it)
                                dialog.show(supportFragmentManager, "")
                                viewModel.showHomeDialog(it)
                            }
                        }
                    })

                }
            })
        }
        AccountManager.addListener(accountListener)
    }

    private fun loadData(ignoreCache: Boolean = false) {
        viewModel.loadHomeGroups(ignoreCache)
    }

    /**
     * runOnUiThread runs the block at once on the main thread and posts it otherwise. With no
     * account the logged-out image is shown; an account without an avatar URL gets the default
     * head.
     */
    private fun refreshHeader() {
        runOnUiThread {
            val accountInfo = AccountManager.getUserInfo()
            Logger.tag("MainActivity").log("thread: ${Thread.currentThread().name} refreshSdvHeader accountInfo: $accountInfo")
            if (accountInfo != null) {
                if (accountInfo.avatarUrl.isNullOrEmpty()) {
                    ImageUtils.setImageRes(sdv_header, R.drawable.ic_user_head_image_default)
                } else {
                    sdv_header.setImageURI(accountInfo.avatarUrl)
                }
            } else {
                ImageUtils.setImageRes(sdv_header, R.drawable.ic_user_head_image_unlogin)
            }
        }
    }

    /**
     * Delivered on the main thread, and only while onCreate's EventBus registration is in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeLanguageEvent(event: LanguageChangeEvent) {
        viewModel.clearCache()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        EventBus.getDefault().register(this)


        // A missing type extra falls back to recommend_type; a missing group_id leaves null, which
        // matches any group of that type.
        intent?.run {
            selectedType = getStringExtra("type") ?: "recommend_type"
            selectedGroup = getStringExtra("group_id")
        }


        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible page resumed;
        // offscreenPageLimit 2 keeps up to two pages alive on each side.
        pagerAdapter = TabPagerAdapter(this, supportFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        view_pager.adapter = pagerAdapter
        view_pager.offscreenPageLimit = 2

        initViewModel()

        // Retry passes true to bypass the cache, while the first load allows it.
        common_layout.setRetryCallback {
            loadData(true)
        }
        loadData()
        refreshHeader()

        iv_header_left.setOnClickListener {
            openUserCenter()
        }

        sdv_header.setOnClickListener {
            openUserCenter()
        }


        iv_history.setOnClickListener {
            Analytics.reportClick("home.history.0")
            TabFragmentFactory.openHistory(this@MainActivity)
        }

        val noticeImageView = findViewById<ImageView>(R.id.message_notice_point)
        // If messageSummaryLiveData returns null, nothing is observed and the dot keeps its layout
        // visibility.
        LoginHelper.messageSummaryLiveData()?.observe(this@MainActivity, Observer<MessageSummary> {
            if (it.unreadCount > 0) {
                noticeImageView.visibility = View.VISIBLE
            } else {
                noticeImageView.visibility = View.GONE
            }
        })

        // Runs in lifecycleScope, so the check is cancelled with the activity; the login prompt
        // appears only when the guide is enabled and nobody is logged in.
        lifecycleScope.launch {
            val loginGuideEnabled = AppConfig.isLoginGuideEnabled()
            if (loginGuideEnabled && !AccountManager.isLoggedIn()) {
                val spmId = Analytics.formatSpmId("main_activity.0.0")
                TabFragmentFactory.showLogin(applicationContext, spmId = spmId, fragmentManager = supportFragmentManager)
            }
        }

        fetchHomeData()


        if (PraiseHelper.shouldShowPraiseDialog()) {
            // Schedules the praise prompt 60 s (60 * 1000 ms) after creation.
            handler.postDelayed(praiseRunnable, 60 * 1000)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AccountManager.removeListener(accountListener)
        EventBus.getDefault().unregister(this)
        handler.removeCallbacks(praiseRunnable)
    }

    /**
     * Created with the instance, so it already exists when onCreate posts it; the isFinishing
     * check skips the prompt if the activity is closing when the post runs.
     */
    private val praiseRunnable = Runnable {
        if (!isFinishing) {
            PraiseHelper.showPraiseDialog(this)
        }
    }

    /**
     * A new link to the running activity updates the target tab and reloads; the home-groups
     * observer applies the new selection on its next emission.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        selectedType = intent?.getStringExtra("type") ?: "recommend_type"
        selectedGroup = intent?.getStringExtra("group_id")
        Logger.tag("MainActivity").log("onNewIntent mSelectedType: $selectedType data: ${intent?.data}")
        loadData()
    }

    /**
     * Builds one fragment per filtered home group and keeps a position-to-fragment map so the
     * reselect handler can reach the live page.
     */
    class TabPagerAdapter(private val appContext: Context, private val fragmentManager: FragmentManager, behavior: Int) : FragmentStatePagerAdapter(fragmentManager, behavior) {
        private var tabItems: List<HomeGroup> = listOf()
        /**
         * Holds a fragment only between getItem and destroyItem, so positions that are not
         * instantiated return null.
         */
        private val fragmentCache = SparseArray<Fragment>()


        fun getCachedFragment(position: Int): Fragment? {
           return fragmentCache.get(position)
        }


        /**
         * Only special tabs receive the group id; any other type would get a PlaceholderFragment,
         * though setTabItems already drops such types.
         */
        override fun getItem(position: Int): Fragment {
            val item = tabItems[position]
            val result = when (item.type) {

                "recommend_type" -> {
                    TabFragmentFactory.createRecommendFragment(appContext, fragmentManager)
                }
                "special_type" -> {
                    TabFragmentFactory.createSpecialFragment(appContext, fragmentManager, item.id)
                }
                "collect_type" -> {
                    TabFragmentFactory.createCollectFragment(appContext, fragmentManager)
                }
                else -> {
                    PlaceholderFragment()
                }
            }
            fragmentCache.put(position, result)
            return result
        }

        /**
         * Keeps only collect, recommend and special groups with a non-empty name; for example,
         * [recommend "For you", special "", hot "Hot"] becomes just the recommend group.
         */
        fun setTabItems(tabItems: List<HomeGroup>) {
            this.tabItems = tabItems.filter {
                (it.type == "collect_type" || it.type == "recommend_type" || it.type == "special_type")
                        && it.name.isNullOrEmpty().not() && it.type.isNullOrEmpty().not()
            }
            notifyDataSetChanged()
        }


        override fun getCount(): Int {
            return tabItems.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return tabItems[position].name
        }


        /**
         * Removing the entry keeps getCachedFragment from returning a fragment the pager has
         * released.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            super.destroyItem(container, position, `object`)
            fragmentCache.remove(position)
        }

    }
}
