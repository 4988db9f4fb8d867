/*
 * Runs the home screen: a tab strip and ViewPager of category pages, a header with gender, ranking
 * and mission buttons, and a chain of popups. onViewCreated finds the views and builds a
 * HomeViewModel whose LiveData drives the screen. onActivityCreated registers the favorite-sync
 * broadcast and EventBus, attaches the pager, and requests categories and the keep dialog. The
 * keep dialog's image must load before keepDialogReady allows a normal dialog to be fetched.
 * Values that arrive while the fragment is hidden are parked in pending fields and replayed on
 * resume or when it is shown again. Category-view tracking goes through a main-thread Handler with
 * a 2 second delay.
 */
package com.sysato.comic.home.home

import app.analytics.ShareTrackerHub
import app.auth.AppConfig
import app.comic.util2.Logger
import app.home.HomeAnnouncements
import app.home.MangaNavigator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.flyco.tablayout.listener.OnTabSelectListener
import com.sysato.comic.apps.BaseDialogActivity as BaseActivity
import app.rank.BaseFragment
import com.sysato.comic.apps.fragments.home.HomeDialogData
import com.sysato.comic.home.R
import com.sysato.comic.home.home.model.HomeCategoryItem
import com.sysato.comic.home.home.model.HomeKeepDialog
import com.sysato.comic.home.home.model.HomeNormalDialog
import com.sysato.comic.home.homerecommend.HomeRecommendFragment2
import com.sysato.comic.models.FavoriteUpdateItemV2
import com.sysato.comic.view.MangaSlidingTabLayout
import com.sysato.comic.view.TabStyle
import com.bravovio.comic.base.res.R as BaseR
import config.HomeConfig
import app.context.AppContext
import databinding.FragmentHomeBinding
import dayupdate.DayUpdateFragment
import app.home.model.HomeHiddenChangedEvent
import app.home.model.HomeListScrollChangedEvent
import app.args.FragmentArgs
import app.dialog4.FavoriteUpdateBottomSheet
import favorite.ComicUrls
import app.dormenix.FavoriteSyncTask
import app.dormenix.GetFavoriteIdsTask
import feature.FeatureToggle
import app.event.GenderChangeEvent
import app.home2.HomeDialogFragment
import app.home2.HomeRecommendFragment
import homepage.HomeDialogState
import image.loader.ImageTaskManager
import message.MessageCountCallback
import message.MessageCountLoader
import mode.AppMode
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import page.ArgumentsReceiver
import page.BackPressHandler
import page.Reselectable
import app.settings.UserSettings
import callback.ResponseCallback
import app.comic.util2.SpmReporter
import track.TrackParamsProvider
import home.HomeViewModel
import home.TabStyleChangeListener
import java.util.Calendar

// 首页
class HomeFragment : BaseFragment(), ArgumentsReceiver, Reselectable, BackPressHandler, TrackParamsProvider,
    FeatureToggle, TabStyleChangeListener {

    /**
     * Nulled in onDestroyView; the binding getter throws after that, so async callbacks check this
     * field before touching views.
     */
    private var _binding: FragmentHomeBinding? = null
    private lateinit var viewModel: HomeViewModel

    /**
     * Starts at 0, so the first isFavoriteCheckDue call is always true, because the current time
     * minus 0 exceeds any interval.
     */
    private var lastFavoriteCheckTime: Long = 0
    private var eventBus: EventBus = EventBus.getDefault()

    /**
     * This page reports false for both forms of the FeatureToggle flag.
     */
    override val enable: Boolean
        get() = false

    override fun getPageName(): String {
        return "home"
    }

    override fun getSpm(): String {
        return SpmReporter.buildMainSpm("home.0.0")
    }

    override fun enable(): Boolean {
        return false
    }

    /**
     * Read here so categoryIdArg is set before the categories observer picks the first tab; a
     * saved state bundle can supply the value after recreation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readCategoryIdArg(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = FragmentHomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    // 页面不可见时重置普通弹窗显示标志
    override fun onPause() {
        super.onPause()
        // Clearing the flag lets the next resume call viewModel.loadNormalDialog again through
        // showPendingDialogs, provided keepDialogReady is set.
        normalDialogShown = false
    }

    override fun onResume() {
        super.onResume()
        // Refreshed on every resume, even while hidden.
        updateMessageBadge()
        if (!isHidden) {
            // 检查收藏更新
            checkFavoriteSync()
            // 显示保留弹窗
            pendingKeepDialog?.let {
                // loadKeepDialogImage returns Unit, which is never null, so the elvis branch runs
                // only when no keep dialog is pending; that way the keep dialog always comes
                // before a normal one.
                loadKeepDialogImage(it)
            } ?: showPendingDialogs()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registrations in onActivityCreated; the tracking task is removed so it
        // cannot fire for a destroyed fragment.
        LocalBroadcastManager.getInstance(AppContext.application()).unregisterReceiver(favoriteSyncReceiver)
        unregisterEventBus()
        handler.removeCallbacks(uploadPageShowTask)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // Must come before observeViewModel, because the observers write to the lateinit views
        // assigned here.
        bindViews(view)
        observeViewModel()

        // Starts the S2S ad check; its observer opens the returned action URL when that URL is
        // non-empty.
        loadHomeData()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // 注册本地广播
        val favoriteSyncFilter = IntentFilter("broadcast_action_favorite_sync_finish")
        // The receiver reruns checkFavoriteSync when a sync finishes, so a sync requested there is
        // followed by a fresh check.
        LocalBroadcastManager.getInstance(AppContext.application())
            .registerReceiver(favoriteSyncReceiver, favoriteSyncFilter)

        // 注册事件通知
        eventBus.register(this)

        // Only reselection is reported, with the category id and name read from the adapter list
        // at the tapped index.
        tabs.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {

            }

            override fun onTabReselect(position: Int) {
                val item = pagerAdapter.getCategories()[position]
                val props = Bundle().also {
                    it.putInt("category_id", item.id)
                    it.putString("tag_name", item.name)
                }
                SpmReporter.reportClick("home.tab.0", props)
            }
        })

        viewPager.adapter = pagerAdapter
        // Keeps up to four pages on each side of the current one alive, so switching between
        // nearby categories does not rebuild them.
        viewPager.offscreenPageLimit = 4
        viewPager.addOnPageChangeListener(pageChangeListener)

        // Tapping the error view retries the category request.
        binding.errorView.setOnClickListener { loadMainData() }

        // 性别标签
        setupGenderView()

        // 首页主要数据
        loadMainData()

        // 首页广告数据
        loadAdData()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (!hidden) {
            // 更新消息标志
            updateMessageBadge()

            // 检查收藏更新
            checkFavoriteSync()

            // 显示保留弹窗
            pendingKeepDialog?.let {
                loadKeepDialogImage(it)
            } ?: showPendingDialogs()

            // 更新性别标签
            val gender = UserSettings.getUserGender(context)

            // The tag holds the gender last drawn, or -1 if none was drawn, so a gender changed
            // elsewhere while this page was hidden is redrawn and broadcast once.
            val oldGender = genderView.tag as? Int ?: -1
            if (gender != oldGender) {
                updateGenderIcon(gender)
                postGenderChanged(gender)
            }

        } else {
            // 在不可见后, 重置标志
            normalDialogShown = false
        }

        // Posted for both hidden and shown, so listeners can follow the visibility state.
        EventBus.getDefault().post(HomeHiddenChangedEvent(hidden))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onListScrollStateChangedEvent(event: HomeListScrollChangedEvent) {

        // Runs only while the small image is shown: scrolling tucks it half away, and each stop
        // reschedules the restore 3 seconds later, so only the last stop counts.
        if (smallDialogView.visibility == View.VISIBLE) {
            if (event.isScrolling()) {
                hideSmallDialog()
            } else {
                handler.removeCallbacks(showSmallDialogTask)
                handler.postDelayed(showSmallDialogTask, 3000L)
            }
        }
    }

    // 首页主要数据
    private fun loadMainData() {
        // Results come back through the loading, error and categories observers.
        viewModel.loadCategories()
    }

    // 保留弹窗数据
    private fun loadAdData() {
        viewModel.loadKeepDialog()
    }

    private fun loadHomeData() {
        // The result is handled by the s2sAdResult observer.
        viewModel.checkS2SAd()
    }

    override fun onNewArguments(arguments: Bundle?) {
        // Passing null makes readCategoryIdArg read only the new arguments; if no current category
        // has that id, the default tab is selected.
        this.arguments = arguments
        readCategoryIdArg(null)
        setCurrentCategory(findCategoryIndex(categories, categoryIdArg))
    }

    override fun onReselected() {
        // Forwards to the page last reported by setPrimaryItem, if that page handles reselection.
        val fragment = pagerAdapter.getCurrentFragment()
        if (fragment is Reselectable) {
            fragment.onReselected()
        }
    }

    override fun onBackPressed(): Boolean {
        val fragment = pagerAdapter.getCurrentFragment()
        // Returning false tells the caller the back press was not consumed here.
        return if (fragment is BackPressHandler) {
            fragment.onBackPressed()
        } else {
            false
        }
    }

    override fun onTabStyleChanged(tabStyle: TabStyle) {
        setTabStyleOf(tabStyle)
        applyHeaderStyleOf(tabStyle)
    }

    private fun setTabStyleOf(tabStyle: TabStyle) {
        tabs.setTabStyle(tabStyle)
    }

    private fun applyHeaderStyleOf(tabStyle: TabStyle) {
        // Reuses the gender stored in the tag, so the icon keeps its gender and changes only its
        // style; -1 draws the female icon.
        val genderValue = (genderView.tag as? Int ?: -1)
        updateGenderIcon(genderValue, tabStyle)
        if (tabStyle == TabStyle.STYLE_HOME_DAYUPDATE) {
            rankView.setImageResource(R.drawable.ic_home_rank_dayupdate)
        } else {
            rankView.setImageResource(R.drawable.ic_home_rank)
        }
        if (tabStyle == TabStyle.STYLE_HOME_DAYUPDATE) {
            missionView.setImageResource(R.drawable.ic_home_mission_dayupdate)
        } else {
            missionView.setImageResource(R.drawable.ic_home_mission)
        }
    }

    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private val binding get() = _binding!!

    /**
     * Last list from the view model; onCategoryShown uses its size to bound positions.
     */
    private var categories: List<HomeCategoryItem> = emptyList()

    // 更新消息标志
    private fun updateMessageBadge() {
        // Only a logged-in user (non-empty access token) asks for the unread count; an error
        // leaves the badge as it was.
        if (!TextUtils.isEmpty(AppConfig.accessToken)) {
            MessageCountLoader.load(
                AppConfig.uid,
                "manka",
                AppUtils.getAppVersionCode().toString(),
                object : MessageCountCallback {
                    override fun onError() {
                    }

                    override fun onResult(code: Int, hasNew: Boolean, count: Int) {
                        // The callback may arrive after the view is destroyed, when the binding
                        // getter would throw.
                        if (_binding == null) {
                            return
                        }
                        if (count > 0) {
                            binding.messageCount.text = count.toString()
                            binding.messageCount.visibility = View.VISIBLE
                        } else {
                            binding.messageCount.visibility = View.GONE
                        }
                        val context = context
                        if (context != null) {
                            // The same count is passed to HomeAnnouncements as the mission number.
                            HomeAnnouncements.setMissionNumber(context, count)
                        }
                    }
                })
        } else {
            binding.messageCount.visibility = View.GONE
        }
    }

    // 检查收藏更新
    private fun checkFavoriteSync() {

        // 有待显示的收藏更新
        if (!pendingFavorites.isNullOrEmpty()) {
            // Favorites parked while the page was hidden are shown first, and no new check is
            // started on this call.
            showFavoriteUpdates(pendingFavorites)
            return
        }

        if (!FavoriteSyncTask.isSyncEnabled()) {
            return
        }

        // 检查时机到
        if (isFavoriteCheckDue()) {
            // Once the interval has passed, the guard is released. A logged-in user with a sync
            // pending gets a sync instead of a check. The sync-finish broadcast then calls
            // checkFavoriteSync again.
            favoriteSyncing = false

            if (!TextUtils.isEmpty(AppConfig.accessToken) && FavoriteSyncTask.isPendingSync()) {
                FavoriteSyncTask.requestSync()
                return
            }
        }

        // favoriteSyncing is shared by every instance and is cleared only when the interval has
        // passed or by resetState, so one load at most starts per interval. If a pending sync is
        // requested instead, lastFavoriteCheckTime is left alone and the next call is still due.
        if (!favoriteSyncing) {
            favoriteSyncing = true

            // 重置检查时间
            lastFavoriteCheckTime = System.currentTimeMillis()

            // 检查更新
            GetFavoriteIdsTask.loadFavoriteIds(ResponseCallback())
        }
    }

    // 到达检查时机
    private fun isFavoriteCheckDue(): Boolean {
        // The interval is in seconds; for example, a value of 300 needs 300000 ms since the last
        // check before this returns true.
        return System.currentTimeMillis() - lastFavoriteCheckTime >= HomeConfig.favoriteCheckInterval() * 1000L
    }

    private fun showPendingDialogs() {
        // 显示普通弹窗
        pendingNormalDialog?.let { data ->
            prepareNormalDialog(data)
        } ?: let {
            // 保留弹窗处理完且普通弹窗未显示时, 加载普通弹窗
            if (keepDialogReady && !normalDialogShown) {
                viewModel.loadNormalDialog()
            }
        }
    }

    /**
     * -1 when the "id" argument is absent.
     */
    private var categoryIdArg = -1
    /**
     * Read by uploadPageShowTask when it runs, not when it is posted.
     */
    private var currentCategoryId: Int = -1

    /**
     * Built on childFragmentManager, so the category pages are children of this fragment.
     */
    private val pagerAdapter by lazy {
        CategoryPagerAdapter(childFragmentManager)
    }

    /**
     * Main-looper handler for the tracking task and the small-image restore task.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    private fun readCategoryIdArg(savedInstanceState: Bundle?) {
        categoryIdArg = FragmentArgs.getIntArgument(this, savedInstanceState, "id", -1)
    }

    private fun findCategoryIndex(
        data: List<HomeCategoryItem>,
        categoryId: Int
    ): Int {
        // The first category whose id matches wins; for example, id 7 in [3, 7, 9] gives index 1.
        data.forEachIndexed { index, homeCategoryItem ->
            if (homeCategoryItem.id == categoryId) {
                return index
            }
        }
        return defaultTabIndex(data)
    }

    private fun defaultTabIndex(data: List<HomeCategoryItem>): Int {
        // Outside lite mode with a non-empty list, the default is index 1, the second tab;
        // otherwise it is 0.
        return if (!AppMode.isLiteMode() && data.isNotEmpty()) {
            // 默认选择第2个Tab
            1
        } else {
            0
        }
    }

    private fun setCurrentCategory(position: Int) {
        // The tab strip is hidden and shown again 500 ms later in onCategoryShown, which also
        // applies the style for the chosen category.
        viewPager.currentItem = position
        tabs.visibility = View.GONE
        tabs.postDelayed({
            onCategoryShown(position)
        }, 500)
        // Setting the pager to the page it already shows does not fire onPageSelected, so the
        // tracking for page 0 is scheduled here.
        if (position == 0) {
            pagerAdapter.getCategories().firstOrNull()?.let { currentCategoryId = it.id }
            handler.removeCallbacks(uploadPageShowTask)
            handler.postDelayed(uploadPageShowTask, 2000)
        }
    }

    // 重新显示标签栏, 并按当前分类切换样式
    private fun onCategoryShown(position: Int) {
        tabs.visibility = View.VISIBLE
        // With an empty list, size - 1 is -1, so no style is applied and only the visibility is
        // restored.
        if (position >= 0 && position <= categories.size - 1) {
            if (pagerAdapter.getCategory(position).isDayUpdate()) {
                setTabStyleOf(TabStyle.STYLE_HOME_DAYUPDATE)
            } else {
                setTabStyleOf(TabStyle.STYLE_HOME_NORMAL)
            }
        }
    }

    private fun postGenderChanged(gender: Int) {
        // Sent on the default bus, so subscribers elsewhere can react to the new gender.
        EventBus.getDefault().post(GenderChangeEvent(gender))
    }

    private fun unregisterEventBus() {
        // Matches the register call in onActivityCreated.
        eventBus.unregister(this@HomeFragment)
    }

    // 性别标签
    private fun setupGenderView() {
        // Draws the stored gender, which also sets the tag that onGenderClick reads.
        val gender = UserSettings.getUserGender(context)
        updateGenderIcon(gender)
        genderView.setOnClickListener { v -> onGenderClick(v) }
    }

    // 切换性别: 1 -> 2, 其他 -> 1
    private fun onGenderClick(v: View) {
        val tag = v.tag
        // Nothing happens until updateGenderIcon has stored an Int tag; each switch reports the
        // from/to values, shows a toast, saves the gender, redraws the icon and broadcasts the
        // change.
        if (tag is Int) {
            val gender: Int
            if (tag == 1) {
                gender = 2
                ShareTrackerHub.trackHomeGenderClick(context, "female")
                val bundle = Bundle()
                bundle.putInt("from", 1)
                bundle.putInt("to", 2)
                SpmReporter.reportClick("home.gender.0", bundle)
                ToastUtils.showShort(getString(BaseR.string.home_gender_switch_female))
            } else {
                gender = 1
                ShareTrackerHub.trackHomeGenderClick(context, "male")
                val bundle = Bundle()
                bundle.putInt("from", 2)
                bundle.putInt("to", 1)
                SpmReporter.reportClick("home.gender.0", bundle)
                ToastUtils.showShort(getString(BaseR.string.home_gender_switch_male))
            }
            UserSettings.setUserGender(context, gender)
            updateGenderIcon(gender)
            postGenderChanged(gender)
        }
    }

    /**
     * Callers that pass no style get the day-update variant. Any gender other than 1 draws the
     * female icon. The tag keeps the raw value.
     */
    private fun updateGenderIcon(gender: Int, tabStyle: TabStyle = TabStyle.STYLE_HOME_DAYUPDATE) {
        if (gender == 1) {
            if (tabStyle == TabStyle.STYLE_HOME_DAYUPDATE) {
                genderView.setImageResource(BaseR.drawable.ic_gender_male_dayupdate)
            } else {
                genderView.setImageResource(BaseR.drawable.ic_gender_male)
            }
        } else if (tabStyle == TabStyle.STYLE_HOME_DAYUPDATE) {
            genderView.setImageResource(BaseR.drawable.ic_gender_female_dayupdate)
        } else {
            genderView.setImageResource(BaseR.drawable.ic_gender_female)
        }
        genderView.tag = gender
    }

    private fun bindViews(view: View) {
        // Assigns every lateinit view that the observers and click handlers use.
        tabs = view.findViewById(R.id.home_tabs)
        genderView = view.findViewById(R.id.home_gender)
        rankView = view.findViewById(R.id.home_rank)
        rankView.setOnClickListener {
            onRankClick()
        }
        missionView = view.findViewById(R.id.home_mission)
        missionView.setOnClickListener(missionClickListener)
        viewPager = view.findViewById(R.id.home_view_pager)
        smallDialogView = view.findViewById(R.id.home_small_dialog)
    }

    private fun onRankClick() {
        SpmReporter.reportClick("home.rank.0")
        // requireContext throws if the fragment is detached, but a click cannot reach here without
        // an attached view.
        MangaNavigator.openRanking(requireContext())
    }

    private fun observeViewModel() {
        // The factory's create builds a new instance on every call, so each view creation gets its
        // own view model, not one kept by a ViewModelStore.
        viewModel = ViewModelProvider.AndroidViewModelFactory(AppContext.application())
            .create(HomeViewModel::class.java)

        viewModel.s2sAdResult.observe(viewLifecycleOwner) { result ->
            if (!TextUtils.isEmpty(result.actionUrl)) {
                MangaNavigator.openUrlWithSpmid(requireContext(), result.actionUrl, "home.s2sad.0")
            }
        }

        // Shows or hides the loading view and hides the error view; content is only hidden by
        // showErrorState.
        viewModel.loading.observe(viewLifecycleOwner) { loading ->
            if (loading!!) {
                showLoadingState()
            } else {
                showContentState()
            }
        }

        viewModel.error.observe(viewLifecycleOwner) { error ->
            if (error!!) {
                showErrorState()
            }
        }

        // Shows the header buttons (lite mode hides gender and ranking), fills the adapter before
        // linking the tabs, and stores the list before selecting, because onCategoryShown reads
        // it.
        viewModel.categories.observe(viewLifecycleOwner) { list ->
            missionView.visibility = View.VISIBLE
            if (AppMode.isLiteMode()) {
                genderView.visibility = View.GONE
                rankView.visibility = View.GONE
            } else {
                genderView.visibility = View.VISIBLE
                rankView.visibility = View.VISIBLE
            }
            showContentState()
            pagerAdapter.setCategories(list!!)
            tabs.setViewPager(viewPager)
            categories = list
            setCurrentCategory(findCategoryIndex(list, categoryIdArg))
        }

        // While hidden the dialog is parked for showPendingDialogs; when visible, the shown flag
        // is set first so a resume cannot request another one.
        viewModel.normalDialog.observe(viewLifecycleOwner) { dialog ->
            if (isHidden) {
                pendingNormalDialog = dialog
            } else {
                normalDialogShown = true
                prepareNormalDialog(dialog)
            }
        }

        // A keep dialog arriving while hidden waits for onResume or onHiddenChanged.
        viewModel.keepDialog.observe(viewLifecycleOwner) { dialog ->
            if (isHidden) {
                pendingKeepDialog = dialog
            } else {
                loadKeepDialogImage(dialog)
            }
        }

        // Same park-or-show split as the dialogs; pendingFavorites wins on the next
        // checkFavoriteSync.
        viewModel.favoriteUpdates.observe(viewLifecycleOwner) { list ->
            if (isHidden) {
                pendingFavorites = list
            } else {
                showFavoriteUpdates(list)
            }
        }
    }

    private fun showContentState() {
        binding.errorView.visibility = View.GONE
        binding.loadingView.visibility = View.GONE
    }

    private fun showLoadingState() {
        binding.errorView.visibility = View.GONE
        binding.loadingView.visibility = View.VISIBLE
    }

    private fun showErrorState() {
        // The error state hides the header buttons; the categories observer shows them again on
        // success.
        missionView.visibility = View.GONE
        genderView.visibility = View.GONE
        rankView.visibility = View.GONE
        binding.errorView.visibility = View.VISIBLE
        binding.loadingView.visibility = View.GONE
    }

    // 小弹窗向侧边收起一半
    private fun hideSmallDialog() {
        // Any pending restore is cancelled first, so a scroll that starts again keeps the image
        // tucked away.
        handler.removeCallbacks(showSmallDialogTask)
        if (!smallDialogHidden) {
            smallDialogHidden = true
            // Moves right by half the width plus 8 dp; for example, a 160 px view with 8 dp = 24
            // px moves 104 px.
            val offset = (smallDialogView.width / 2 + SizeUtils.dp2px(8f)).toFloat()
            val animator = ObjectAnimator.ofFloat(smallDialogView, "translationX", offset)
            animator.duration = 200L
            animator.interpolator = DecelerateInterpolator()
            animator.start()
        }
    }

    private fun showFavoriteUpdates(list: ArrayList<FavoriteUpdateItemV2>?) {
        // Cleared first so the same list is not shown twice; nothing shows for an empty list, a
        // detached fragment or a saved state.
        pendingFavorites = null
        if (list != null) {
            val data = if (list.isEmpty() || context == null || isStateSaved) null else list
            if (data != null) {
                val dialog = FavoriteUpdateBottomSheet(requireContext())
                for (item in data) {
                    // Each item's cover URL is rebuilt from its type and id before the sheet is
                    // filled.
                    item.img_url = ComicUrls.coverUrl(item.type, item.id)
                }
                dialog.addItems(data)
                dialog.show()
            }
        }
    }

    private fun showKeepDialog(dialog: HomeKeepDialog) {
        // showNow commits at once and would throw after onSaveInstanceState; reading
        // childFragmentManager throws when the fragment is not attached, and that case is skipped
        // through the null.
        if (!isStateSaved) {
            val manager: FragmentManager? = try {
                childFragmentManager
            } catch (e: Exception) {
                null
            }
            if (manager != null) {
                // The small image stays hidden until the dialog's callback; its bottom margin is
                // 20% of the screen height minus the value from BaseActivity.getContentLayoutId(),
                // for example 400 px on a 2000 px screen in another activity.
                smallDialogView.visibility = View.GONE
                val layoutParams = smallDialogView.layoutParams
                if (layoutParams is RelativeLayout.LayoutParams) {
                    val margin = (ScreenUtils.getScreenHeight() * 0.2).toInt()
                    val bottomOffset = if (activity is BaseActivity) {
                        (activity as BaseActivity).getContentLayoutId()
                    } else {
                        0
                    }
                    layoutParams.bottomMargin = margin - bottomOffset
                }
                HomeDialogFragment.newInstance(
                    HomeDialogData(
                        dialog.sub_id,
                        dialog.link_url,
                        dialog.image_url,
                        dialog.mini_image_url,
                        SizeUtils.dp2px(56f).toFloat(),
                        SizeUtils.dp2px(56f).toFloat(),
                        SizeUtils.dp2px(16f).toFloat(),
                        (ScreenUtils.getScreenHeight() * 0.2).toFloat()
                    )
                ) { data, animate ->
                    smallDialogView.visibility = View.VISIBLE
                    if (animate) {
                        val scaleX = ObjectAnimator.ofFloat(smallDialogView, "scaleX", 0f, 1f)
                        scaleX.duration = 150L
                        scaleX.interpolator = DecelerateInterpolator()
                        val scaleY = ObjectAnimator.ofFloat(smallDialogView, "scaleY", 0f, 1f)
                        scaleY.duration = 150L
                        scaleY.interpolator = DecelerateInterpolator()
                        val set = AnimatorSet()
                        set.play(scaleX).with(scaleY)
                        set.start()
                    }
                    smallDialogView.setImageURI(data.smallImageUrl)
                    smallDialogView.setOnClickListener {
                        MangaNavigator.openUrlWithSpmid(
                            context,
                            data.url,
                            SpmReporter.buildMainSpm("home.dialog_keep.small_image")
                        )
                        val bundle = Bundle()
                        bundle.putInt("id", data.id)
                        bundle.putString("url", data.url)
                        SpmReporter.reportClick("home.dialog_keep.small_image", bundle)
                    }
                }.showNow(manager, "home_keep_dialog")
            }
        }
    }

    private fun loadKeepDialogImage(dialog: HomeKeepDialog?) {
        // Cleared first so the dialog is handled once. keepDialogReady is set only when the bitmap
        // loads; a failed load leaves it false, so showPendingDialogs will not request a normal
        // dialog until resetState.
        pendingKeepDialog = null
        if (dialog != null) {
            ImageTaskManager.loadBitmapAsync(dialog.image_url) { _, bitmap ->
                if (bitmap != null) {
                    showKeepDialog(dialog)
                    keepDialogReady = true
                }
            }
        } else {
            // No keep dialog counts as handled, so the chain goes straight on to the normal
            // dialog.
            keepDialogReady = true
            showPendingDialogs()
        }
    }

    private fun showNormalDialog(dialog: HomeNormalDialog) {
        // Uses the same state-saved and manager guards as showKeepDialog.
        if (!isStateSaved) {
            val manager: FragmentManager? = try {
                childFragmentManager
            } catch (e: Exception) {
                null
            }
            if (manager != null) {
                HomeDialogFragment.newInstance(
                    HomeDialogData(dialog.sub_id, dialog.link_url, dialog.image_url)
                ).showNow(manager, "home_normal_dialog")
            }
        }
    }

    // 按已显示次数和间隔判断是否显示普通弹窗
    private fun prepareNormalDialog(dialog: HomeNormalDialog?) {
        // A stored record with the same sub_id blocks the dialog once its showCount reaches
        // dialog.count, or when checkInterval() holds and it was already shown on today's
        // day-of-year; otherwise its count carries over.
        pendingNormalDialog = null
        if (dialog != null && context != null) {
            val day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
            var showCount = 0
            val records = HomeAnnouncements.loadAnnouncements(context)
            if (records != null && records.size > 0) {
                for (record in records) {
                    if (record.sub_id == dialog.sub_id) {
                        if (record.showCount >= dialog.count) {
                            return
                        }
                        if (record.checkInterval() && day == record.day) {
                            return
                        }
                        showCount = record.showCount
                        break
                    }
                }
            }
            // end_time is compared in seconds; an expired dialog loads nothing and saves no
            // record.
            val now = System.currentTimeMillis() / 1000
            if (dialog.end_time > now) {
                ImageTaskManager.loadBitmapAsync(dialog.image_url) { _, bitmap ->
                    if (!isHidden) {
                        // The record is saved even if the bitmap failed, so a failed image still
                        // uses up a show; for example, with count 3 and a stored 2, this saves 3
                        // and later calls return early.
                        dialog.showCount = ++showCount
                        dialog.day = day
                        HomeAnnouncements.addAnnouncement(context, dialog, records)
                        if (bitmap != null) {
                            showNormalDialog(dialog)
                        }
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getLatestFavorites(updateItems: ArrayList<FavoriteUpdateItemV2>) {

        if (isDetached) {
            return
        }
        viewModel.favoriteUpdates.postValue(updateItems)
    }

    /**
     * Inner class, so it can restyle the outer fragment's tabs and header from page callbacks.
     */
    inner class CategoryPagerAdapter(
        fm: FragmentManager
    ) : FragmentPagerAdapter(fm, 1) {

        private var items: List<HomeCategoryItem> = ArrayList()

        private var currentFragment: Fragment? = null

        override fun getItem(position: Int): Fragment {
            val item = items[position]
            // Day-update categories get DayUpdateFragment with the extra_data t and s values, or
            // -1 when absent; other categories get a feed chosen by HomeConfig.
            return if (item.isDayUpdate()) {
                DayUpdateFragment.newInstance(
                    item.id,
                    item.extra_data?.t ?: -1,
                    item.extra_data?.s ?: -1
                )
            } else {
                (if (HomeConfig.isNewHomeFeedEnabled()) {
                    // The new feed calls back with a style that restyles both the tabs and the
                    // header; the callback's result is null.
                    HomeRecommendFragment.newInstance(item.id) { tabStyle ->
                        setTabStyleOf(tabStyle as TabStyle)
                        applyHeaderStyleOf(tabStyle)
                        null
                    }
                } else {
                    HomeRecommendFragment2.newInstance(item.id)
                })!!
            }
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            // Records the page the pager now shows, for onReselected and onBackPressed.
            currentFragment = `object` as? Fragment
            super.setPrimaryItem(container, position, `object`)
        }

        override fun getCount(): Int {
            return items.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return items[position].name
        }

        fun getCurrentFragment(): Fragment? {
            return currentFragment
        }

        fun getCategories(): List<HomeCategoryItem> {
            return items
        }

        fun getCategory(position: Int): HomeCategoryItem {
            return items[position]
        }

        fun setCategories(data: List<HomeCategoryItem>) {
            // Copies the caller's list before telling the pager the data changed.
            items = data.toCollection(ArrayList())
            notifyDataSetChanged()
        }
    }

    // ======== UI ========

    private lateinit var tabs: MangaSlidingTabLayout

    // 顶部性别切换标签
    private lateinit var genderView: ImageView

    // 榜单
    private lateinit var rankView: ImageView

    // 任务标签
    private lateinit var missionView: ImageView

    private lateinit var viewPager: ViewPager

    // 保留弹窗关闭后显示的小图
    private lateinit var smallDialogView: SimpleDraweeView

    /**
     * Values that arrived while hidden; each consumer clears its field before acting on it.
     */
    private var pendingKeepDialog: HomeKeepDialog? = null
    private var pendingNormalDialog: HomeNormalDialog? = null
    private var pendingFavorites: ArrayList<FavoriteUpdateItemV2>? = null

    /**
     * True once a normal dialog was delivered while visible; cleared on pause and on hide.
     */
    private var normalDialogShown = false

    // 切换分类后延迟上报页面展示
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {}
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        // Each selection stores the category id and restarts the 2 second timer, so quick swipes
        // report only the page where the user stops.
        override fun onPageSelected(position: Int) {
            val categoryItem = pagerAdapter.getCategory(position)
            currentCategoryId = categoryItem.id
            handler.removeCallbacks(uploadPageShowTask)
            handler.postDelayed(uploadPageShowTask, 2000)
        }
    }

    private val favoriteSyncReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // 收藏同步完成
            if ("broadcast_action_favorite_sync_finish" == intent.action) {
                checkFavoriteSync()
            }
        }
    }

    private val missionClickListener = View.OnClickListener {
        // Opens the mission screen, or login, through the child manager, then sends the two
        // tracking events.
        HomeAnnouncements.openMissionOrLogin(context, childFragmentManager)
        ShareTrackerHub.trackHomeMission(context)
        SpmReporter.reportClick("home.mission.0")
    }

    // 小弹窗移回原位
    private val showSmallDialogTask = Runnable {
        // Does nothing unless hideSmallDialog moved the image; the 200 ms slide back mirrors that
        // animation.
        if (smallDialogHidden) {
            smallDialogHidden = false
            val animator = ObjectAnimator.ofFloat(smallDialogView, "translationX", 0f)
            animator.duration = 200L
            animator.interpolator = DecelerateInterpolator()
            animator.start()
        }
    }

    private val uploadPageShowTask = Runnable {
        // Skips reporting once the fragment has no context.
        Logger.debug("PAGE_SHOW_UPLOAD", "run: UploadPageShow :$currentCategoryId")
        val context = context
        if (context != null) {
            ShareTrackerHub.trackHomeCategory(context, currentCategoryId)
        }
    }

    /**
     * These flags live in the companion, so all instances share them and they outlive recreation
     * of the fragment; resetState clears them together with HomeDialogState.shown.
     */
    companion object {
        private var favoriteSyncing = false
        private var smallDialogHidden = false
        private var keepDialogReady = false

        fun resetState() {
            favoriteSyncing = false
            smallDialogHidden = false
            keepDialogReady = false
            HomeDialogState.shown = false
        }
    }

}
