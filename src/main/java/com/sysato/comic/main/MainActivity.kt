/*
 * Runs the app's main screen: a dock bar with five tabs, each backed by a fragment that is built
 * from a route url on first use, cached, and then shown or hidden in one fragment transaction.
 * onCreate starts a series of independent requests (force and regular version checks, system
 * notices, new-user status, url and API configuration, profile refresh), and their callbacks store
 * results or open dialogs by string tag through createDialogViewWithArgs. Badge counts for the
 * bookcase and mine tabs come from loader callbacks and are refreshed on resume, after download
 * broadcasts and after new messages are stored. Deep-link urls pick the starting tab and become
 * arguments for the selected fragment. Flags in the companion object are shared by every instance
 * in the process.
 */
package com.sysato.comic.main

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.facebook.drawee.backends.pipeline.Fresco
import com.google.firebase.analytics.FirebaseAnalytics
import com.gyf.immersionbar.ImmersionBar
import com.sysato.comic.activity.FloatButtonBaseActivity
import com.sysato.comic.db.SystemMessageProvider
import com.sysato.comic.layouts.dialog.DialogMessageConfirmView
import com.bravovio.web.ResponseCallback
import com.bravovio.web.WebResponse
import org.greenrobot.eventbus.ThreadMode
import app.router.RouterFacade
import app.dock.DockBarItem
import app.dock.DockBarListener
import app.dock.DockBarUrls
import app.dock.FragmentRouter
import app.account2.ProfileResponse
import app.account2.UserSession
import app.account.AccountApi
import app.account.AccountInfoApi
import app.auth.AppConfig
import app.dormenix.FavoriteUpdateScheduler
import app.comic.util2.AccountLogoutHelper
import app.comic.util2.ApkUpdater
import app.comic.util2.MangaMessageStore
import app.comic.util2.PaymentOrderChecker
import app.comic.util2.PendingMessageHolder
import app.comic.util2.ReceiverUtils
import app.comic.util2.SpmReporter
import com.sysato.comic.configure.models.ApiConfiguration
import app.download3.DownloadStore
import event.LoginSuccessEvent
import app.home.model.ConfigResult

import app.home.model.ListResult
import app.home.model.CheckStatusResult
import app.home.model.NoticeListResult
import app.home.model.VersionResult
import app.message.FavoriteTotalCounter
import app.message.SystemMessageLoader
import app.page.BadgeAware
import app.page.RouteArgsReceiver
import scroll.ScrollToTopable
import app.page.StatusBarThemed
import app.session.UserApi
import app.settings.UserSettings
import appupdate.AppUpdateService
import app.user.UserPrefs
import app.version.VersionChecker
import app.config3.UrlConfig
import api.reading.ReadingApi
import api.RequestCodes
import app.dialog4.ViewDialogFragment
import databinding.ActivityMainBinding
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import extras.PageSource
import extras.SpmReportManager

/**
 * Implements PageSource so analytics can identify the main page through getSpmId; hosted fragments
 * that are also PageSource get page enter and hide reports from switchFragment.
 */
class MainActivity : FloatButtonBaseActivity(), PageSource {
    private lateinit var binding: ActivityMainBinding

    /**
     * Registered in onCreate for the four download actions and unregistered in onDestroy. Adding
     * or deleting a download can change both the bookcase dot and the message counts, so each of
     * these actions schedules a delayed dot check and reloads the counts.
     */
    private val updateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "download_update_comic_broadcast",
                "download_delete_comic_broadcast",
                "download_update_book_broadcast",
                "download_delete_book_broadcast" -> {
                    postBookcaseBadgeRefresh()
                    refreshMessageCounts()
                }
            }
        }
    }
    /**
     * Kept as one instance so postBookcaseBadgeRefresh can remove the pending post before adding
     * another; when it runs, the bookcase dot shows only while a download is active.
     */
    private val badgeRefreshRunnable = Runnable { setBookcaseBadgeVisible(DownloadStore.hasActiveDownload()) }

    /**
     * Tab whose fragment is shown now. It is null until the first successful switchFragment, so
     * that first call hides nothing and onResume skips the status bar update.
     */
    private var currentItem: DockBarItem? = null
    /**
     * Stays true until a force-version response arrives while the activity is not finishing; after
     * that, checkForceUpdate does nothing for this instance.
     */
    private var forceUpdateChecking = true
    /**
     * Receives the favorites total from FavoriteTotalCounter. A positive Int shows the bookcase
     * dot; zero falls back to the download state, so 0 favorites with one active download still
     * shows the dot. Results that are not Int change nothing.
     */
    private val bookcaseCountListener = SystemMessageLoader.MessageCallback { result: Any? ->
        when (result) {
            is Int -> {
                if (result > 0) {
                    binding.dockBar.showRedDot(DockBarItem.DOCK_BAR_ITEM_BOOK_CASE)
                } else {
                    binding.dockBar.hideRedDot(DockBarItem.DOCK_BAR_ITEM_BOOK_CASE)

                    // 设置已下载小红点
                    setBookcaseBadgeVisible(DownloadStore.hasActiveDownload())
                }
            }
        }
    }

    /**
     * Adds new manga messages to the system message count, e.g. 3 unread notices plus 2 new manga
     * messages puts 5 on the mine tab and passes 5 to the shown fragment. The result is cast
     * straight to Int, so the loader has to deliver an Int here.
     */
    private val mineCountListener = SystemMessageLoader.MessageCallback { result: Any? ->
        val total: Int = result as Int + MangaMessageStore.countNewMessages()
        binding.dockBar.setBadgeCount(DockBarItem.DOCK_BAR_ITEM_MINE, total)
        updateMineBadge(total)
    }

    /**
     * Synchronized on the activity, so the delayed runnable and the count callback never run their
     * show or hide at the same time.
     */
    @Synchronized
    private fun setBookcaseBadgeVisible(visible: Boolean) {
        if (visible) {
            binding.dockBar.showRedDot(DockBarItem.DOCK_BAR_ITEM_BOOK_CASE)
        } else {
            binding.dockBar.hideRedDot(DockBarItem.DOCK_BAR_ITEM_BOOK_CASE)
        }
    }

    /**
     * Keyed by the tab's route url. Each tab fragment is created once and then reused, so
     * switching back keeps its state instead of building a new instance.
     */
    private val fragmentCache: MutableMap<String?, Fragment> = HashMap()
    /**
     * Set on the dock bar in onCreate. A new selection swaps fragments and reports the click with
     * re_click = 0.
     */
    private val dockBarItemClickListener: DockBarListener = object : DockBarListener {
        override fun onItemSelected(item: DockBarItem) {
            switchFragment(item)
            sendDockerItemEvent(item, false)
        }

        // A tab clicked again scrolls to the top and reports re_click = 1.
        override fun onItemReselected(item: DockBarItem) {
            scrollFragmentToTop(item)
            sendDockerItemEvent(item, true)
        }
    }

    /**
     * Tabs with no url in DockBarUrls are ignored. The intent's data uri is resolved by the router
     * on every call; its extras become the arguments of a newly created fragment or, for a
     * fragment already added, are handed to it if it is a RouteArgsReceiver.
     */
    private fun switchFragment(item: DockBarItem){
        val url= DockBarUrls.getUrls().get(item)
        if (url!=null){
            var fragment : Fragment? = fragmentCache[url]
            // When the intent has no data, the null uri's toString() passes the text "null" to the
            // router and into ROUTER_URL.
            val routeResult = RouterFacade.resolve(applicationContext,intent?.data.toString())
            routeResult.extras.putString("ROUTER_URL",intent?.data.toString())
            // Clearing the data after reading it applies a deep link to only the next tab switch;
            // later switches no longer see that link.
            intent?.data = null
            if (fragment == null) {
                // A failed route gives the new fragment an empty Bundle. If no fragment can be
                // created, the method returns before the transaction and currentItem keeps its old
                // value.
                fragment = FragmentRouter.createFragment(applicationContext, supportFragmentManager, url, if (routeResult.isSuccess) routeResult.extras else Bundle())
                if (fragment == null) return
                fragmentCache[url] = fragment
            }

            val transaction = supportFragmentManager.beginTransaction()
            if (currentItem != null) {
                val oldUrl = DockBarUrls.getUrls()[currentItem]
                val oldFragment = fragmentCache[oldUrl]
                // The old fragment is hidden rather than removed, so its views and state survive
                // until the tab is chosen again; its page-hide report is sent at the same time.
                if (oldFragment != null && oldFragment.isAdded) {
                    transaction.hide(oldFragment)
                    if (oldFragment is PageSource) {
                        val source = oldFragment as PageSource
                        SpmReportManager.hidePage(source.getSpmId(), source.getExtras())
                    }
                }
            }

            //显示对应的新fragment
            if (fragment.isAdded) { //已存在，显示
                transaction.show(fragment)
                if(routeResult.isSuccess){
                    val routeArgsReceiver = fragment  as? RouteArgsReceiver
                    routeArgsReceiver?.receiveArgs(routeResult.extras)
                }
            } else { //新创建，添加
                // The url is used as the fragment tag. updateStatusBarTheme, scrollFragmentToTop
                // and updateMineBadge look the fragment up by that url, so the two must stay
                // equal.
                transaction.add(R.id.fragment_container, fragment, url)
            }
            // Committing now means the fragment is already added when updateStatusBarTheme looks
            // it up by tag a few lines below; allowing state loss lets the switch run even if it
            // comes after the state has been saved.
            transaction.commitNowAllowingStateLoss()
            // Set only after a successful commit, so the next switch hides this fragment.
            currentItem = item

            //修改状态栏的颜色
            updateStatusBarTheme(item)
            if (fragment is PageSource) {
                // The enter report is keyed by the fragment's hashCode, so each cached instance is
                // tracked as one page across switches.
                SpmReportManager.enterPage(fragment.hashCode(), fragment.getSpmId(), fragment.getExtras())
            }
        }
    }

    /**
     * If a forced update is needed, a dialog that cannot be dismissed is shown and nothing else
     * runs. Otherwise the app_update service is asked to check, then the regular version check
     * runs and hands its response to showVersionDialog.
     */
    private fun checkForceUpdate() {
        if (forceUpdateChecking) {
            VersionChecker.checkForceVersion(object : ResponseCallback {
                override fun onResponse(response: WebResponse) {
                    // Returning here leaves forceUpdateChecking true, so a later call on this
                    // instance would ask again.
                    if (isFinishing) {
                        return
                    }
                    forceUpdateChecking = false
                    val data = response.data
                    if (data != null) {
                        // Any non-null data must be a VersionResult; another type fails at this
                        // cast.
                        val versionResult = data as VersionResult
                        if (versionResult.isSuccess && ApkUpdater.isUpdateRequired(applicationContext, packageName, versionResult.versionCode)) {
                            val args = Bundle(2)
                            args.putString("apk_update_url", versionResult.downloadUrl)
                            args.putString("dialog_message", versionResult.whatIsNew)
                            showDialogWithArgs("force_update_apk_dialog_tag", args)
                            return
                        }
                    }
                    // The service is looked up by the name app_update; if none is registered, this
                    // step is skipped and the regular version check still runs.
                    val service = RouterFacade.getService(AppUpdateService::class.java, "app_update") as AppUpdateService?
                    service?.checkAppUpdate(this@MainActivity)
                    VersionChecker.checkVersion { showVersionDialog(it) }
                }
            })
        }
    }

    /**
     * Only a pending stored flag triggers the request. handleNewUserResult replaces it with
     * NEW_USER or IS_NEW_USER_DONE, so after one successful answer, later launches skip the
     * request.
     */
    private fun checkNewUserStatus() {
        val isNewUser = UserPrefs.getIsNewUser(applicationContext)
        if (isNewUser == RequestCodes.IS_NEW_USER_PENDING) {
            AccountInfoApi.fetchAccountInfo{ handleNewUserResult(it) }
        }
    }

    /**
     * configRequested starts true and is cleared only when handleApiConfiguration receives an
     * ApiConfiguration, so every new instance asks again until one request succeeds in this
     * process.
     */
    private fun fetchApiConfiguration() {
        if (configRequested) {
            UserApi.loadUserInfo { handleApiConfiguration(it) }
        }
    }

    /**
     * The flag is set before the token check, so the refresh is tried at most once per process,
     * even if no token was present the first time.
     */
    private fun fetchUserProfile() {
        if (profileRequested) {
            return
        }
        profileRequested = true
        if (UserSession.hasAccessToken()){
            AccountApi.refreshSession { handleUserProfileResult(it) }
        }
    }

    /**
     * Called from onDestroy. Any exception from the image pipeline is swallowed, so destroy still
     * completes and the gc request still runs.
     */
    private fun clearImageMemory() {
        try {
        Fresco.getImagePipeline().clearMemoryCaches()

        }catch (e : Exception){

        }
        System.gc()
    }

    /**
     * Looks up the tab's fragment by its url tag. Fragments that are not StatusBarThemed get a
     * light status bar font.
     */
    private fun updateStatusBarTheme(item: DockBarItem){
        val url = DockBarUrls.getUrls()[item]
        if (url!=null){
            val fragment = supportFragmentManager.findFragmentByTag(url)
            if (fragment !=null && fragment.isAdded){
                val dark = fragment as? StatusBarThemed
                ImmersionBar.with(this).statusBarDarkFont(dark?.isDarkStatusBar ?: false).init()
            }
        }
    }

    private fun scrollFragmentToTop(item :DockBarItem){
        val url = DockBarUrls.getUrls()[item]
        if (url !=null){
            val fragment = supportFragmentManager.findFragmentByTag(url)
            if (fragment != null && fragment.isAdded){
                val scrollable = fragment as? ScrollToTopable
                scrollable?.scrollToTop()
            }
        }
    }

    /**
     * The when has no else branch, so it must cover every DockBarItem; a new item needs a branch
     * here before this compiles.
     */
    private fun sendDockerItemEvent(item: DockBarItem, reClick: Boolean) {
        val args = Bundle()
        val dockerItem: String = when (item) {
            DockBarItem.DOCK_BAR_ITEM_HOME -> "home"
            DockBarItem.DOCK_BAR_ITEM_CHANNEL -> "channel"
            DockBarItem.DOCK_BAR_ITEM_BOOK_CASE -> "bookcase"
            DockBarItem.DOCK_BAR_ITEM_COMMUNITY -> "community"
            DockBarItem.DOCK_BAR_ITEM_MINE -> "mine"
        }
        args.putString("docker_item", dockerItem)
        args.putInt("re_click", if (reClick) 1 else 0)
        SpmReporter.reportClick("main.docker.0", args)
    }

    /**
     * Requests only while UrlConfig has no listener. handleAppConfigResult sets one on success,
     * after which later instances skip the request.
     */
    private fun fetchAppConfig(){
        if (UrlConfig.getListener() == null) {
            UserApi.loadUserInfoRefresh {
                handleAppConfigResult(it)
            }
        }
    }

    private fun setDockBarSelectedItem(item: DockBarItem?) {
        if (item != null) {
            binding.dockBar.setItemSelected(item)
        }
    }

    private fun parseDockItemFromUrl(url: String): DockBarItem {
        return if (url.startsWith("manga://app/main") || url.startsWith("truecolor.manga://home")) {
            DockBarItem.DOCK_BAR_ITEM_HOME
        } else if (url.startsWith("truecolor.manga://category")) {
            DockBarItem.DOCK_BAR_ITEM_CHANNEL
        } else if (url.startsWith("truecolor.manga://history") || url.startsWith("truecolor.manga://favorite") || url.startsWith("truecolor.manga://download")) {
            DockBarItem.DOCK_BAR_ITEM_BOOK_CASE
        } else if (url.startsWith("truecolor.manga://forum") || url.startsWith("truecolor.manga://square")) {
            DockBarItem.DOCK_BAR_ITEM_COMMUNITY
        } else if (url.startsWith("truecolor.manga://mymanga")) {
            DockBarItem.DOCK_BAR_ITEM_MINE
        } else {
            DockBarItem.DOCK_BAR_ITEM_HOME
        }
    }

    /**
     * Runs two independent requests: notices newer than the latest stored id, and a manga message
     * list. Each stores its data and refreshes counts only when the list is non-empty. It also
     * runs again after a login event.
     */
    private fun loadSystemMessages() {
        // 获取系统消息
        ReadingApi.fetchNotice(SystemMessageProvider.getLatestMessageId()) { handleSystemMessages(it) }

        ReadingApi.fetchItemIfValid(UserSettings.getMangaMessageId(this), object : ResponseCallback {
            override fun onResponse(response: WebResponse?) {
                val result = response?.data
                if (result is ListResult && result.data?.isNotEmpty() == true) {
                    MangaMessageStore.saveMessages(applicationContext, result.description, result.data)
                    refreshMessageCounts()
                }
            }
        })
    }

    /**
     * Called from onResume and paired with PendingMessageHolder.clear() in onPause, so pending
     * router urls are handled while the activity is in the foreground.
     */
    private fun subscribeRouterUrl(){
        PendingMessageHolder.setListener{url: String? -> handleRouterUrl(url) }
    }
    /**
     * Only the force-update tag gets a custom fragment. It ignores back and outside taps, so the
     * user must choose update or exit; every other tag uses the base class.
     */
    override fun createDialogFragmentWithArgs(fragTag: String, args: Bundle?): Fragment? {
        if ("force_update_apk_dialog_tag" == fragTag) {
            val v = createDialogViewWithArgs(fragTag, args)
            val fragment = ViewDialogFragment.newInstance()
            fragment.setContentView(v)
            fragment.setCanceledOnTouchOutside(false)
            fragment.setCancelable(false)
            return fragment
        }
        return super.createDialogFragmentWithArgs(fragTag, args)
    }

    /**
     * Builds one confirm view per tag. A force-update dialog with no args has no message or
     * listeners. The maintenance dialog hides the cancel button, so confirm is the only way to
     * dismiss it.
     */
    override fun createDialogViewWithArgs(fragTag: String, args: Bundle?): View {
        if ("exit_dialog_tag" == fragTag) {
            val v = DialogMessageConfirmView(this)
            v.setConfirmText(com.bravovio.comic.base.res.R.string.exit)
            v.setConfirmClickListener(exitConfirmListener)
            v.setCancelClickListener(exitCancelListener)
            v.setMessage(R.string.exit_message)
            return v
        } else if ("force_update_apk_dialog_tag" == fragTag) {
            val v = DialogMessageConfirmView(this)
            if (args != null) {
                val message = args.getString("dialog_message", "")
                val apkUpdateUrl = args.getString("apk_update_url", "")
                v.setMessage(message)
                v.setConfirmText(com.bravovio.comic.base.res.R.string.update)
                v.setCancelText(com.bravovio.comic.base.res.R.string.exit)
                v.setCancelClickListener { onForceUpdateCancel(it) }
                v.setConfirmClickListener { onForceUpdateConfirm(apkUpdateUrl, it) }
            }
            return v
        } else if ("update_apk_dialog_tag" == fragTag) {
            val v = DialogMessageConfirmView(this)
            if (args != null) {
                v.setMessage(args.getString("dialog_message", ""))
                // The whole Bundle goes with the confirm button; downloadApkFromDialog expects the
                // clicked view's tag to be this Bundle and does nothing otherwise.
                v.setConfirmTag(args)
                v.setCancelClickListener(updateCancelListener)
                v.setConfirmText(com.bravovio.comic.base.res.R.string.update)
                v.setConfirmClickListener(updateConfirmListener)
            }
            return v
        } else if ("SERVER_MAINTENANCE_ANNOUNCEMENT" == fragTag) {
            val v = DialogMessageConfirmView(this)
            v.setMessage(if (args == null) null else args.getString("dialog_message"))
            v.setConfirmClickListener { dismissMaintenanceDialog(it) }
            v.setCancelViewVisible(false)
            return v
        }
        return super.createDialogViewWithArgs(fragTag, args)
    }

    /**
     * Click listeners for the update and exit dialogs, attached in createDialogViewWithArgs.
     */
    private val updateCancelListener = View.OnClickListener {
        dismissUpdateDialog(it)
    }

    private val updateConfirmListener = View.OnClickListener {
        downloadApkFromDialog(it)
    }

    private val exitCancelListener = View.OnClickListener { dismissExitDialog(it) }

    private val exitConfirmListener = View.OnClickListener { exitApp(it) }

    /**
     * Stores only a non-empty notice list, then recounts so the mine badge includes the new
     * notices.
     */
    private fun handleSystemMessages(response: WebResponse){
        val result = response.data
        if (result is NoticeListResult){
            if (result.data?.isNotEmpty() == true){
                SystemMessageProvider.insertMessages(result.data)
                refreshMessageCounts()
            }
        }
    }

    /**
     * Null or empty urls are dropped; anything else is handed to the router with this activity as
     * the context.
     */
    private fun handleRouterUrl(url: String?){
        if (!TextUtils.isEmpty(url)){
            RouterFacade.route(this,url)
        }
    }

    /**
     * Debounces download broadcasts: broadcasts at 0 ms and 600 ms cancel the first post and give
     * one check at 1600 ms.
     */
    private fun postBookcaseBadgeRefresh() {
        // 取消之前的post
        handler.removeCallbacks(badgeRefreshRunnable)
        // 延迟1秒post更新
        handler.postDelayed(badgeRefreshRunnable, 1000)
    }

    /**
     * Starts two asynchronous loads; the results arrive through mineCountListener and
     * bookcaseCountListener, which update the dock badges.
     */
    private fun refreshMessageCounts() {
        SystemMessageLoader.loadMessages(this, 1200, null, mineCountListener)
        FavoriteTotalCounter.countAllFavorites(this, bookcaseCountListener)
    }

    /**
     * Sends the total to whichever tab is selected, not only the mine tab, and only if that
     * fragment is added and BadgeAware.
     */
    private fun updateMineBadge(total: Int){
        val  url = DockBarUrls.getUrls()[binding.dockBar.getCurrentSelectedItem()]
        if (url!=null){
            val fragment = supportFragmentManager.findFragmentByTag(url)
            if (fragment != null && fragment.isAdded) {
                val badgeAware = fragment as? BadgeAware
                badgeAware?.setBadgeCount(total)
            }
        }
    }

    /**
     * A back key press is consumed and always opens the exit dialog instead of the default back
     * handling; other key events go to the base class.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_BACK) {
            //按下BACK键时弹出退出对话框
            showDialog("exit_dialog_tag")
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun getSpmId(): String? {
        return SpmReporter.buildMainSpm("main.0.0")
    }

    /**
     * Returns the dock bar's height in pixels, which is 0 until the view has been laid out.
     */
    override fun getContentLayoutId(): Int {
        return binding.dockBar.height
    }

    /**
     * The binding must exist before the dock bar listener and the first tab selection. The tab is
     * chosen from the intent only on a fresh start; after recreation, onRestoreInstanceState
     * selects the saved tab instead.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).init()
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initPushLayout()
        binding.dockBar.setDockBarItemClickListener(dockBarItemClickListener)

        if (savedInstanceState == null) {
            val url = intent?.data?.toString() ?: ""
            val item = parseDockItemFromUrl(url)
            setDockBarSelectedItem(item)
        }
        setPushEnabled(false)
        checkForceUpdate()
        loadSystemMessages()
        checkNewUserStatus()
        fetchAppConfig()
        fetchApiConfiguration()
        fetchUserProfile()
        ReceiverUtils.registerReceiver(this, updateReceiver, "download_update_comic_broadcast",
                "download_delete_comic_broadcast",
                "download_update_book_broadcast",
                "download_delete_book_broadcast")
        // Paired with the unregister in onDestroy; onLoginSuccessEvent is delivered on the main
        // thread.
        EventBus.getDefault().register(this)
        // 上报udid
        FirebaseAnalytics.getInstance(applicationContext).setUserProperty("_udid", AppConfig.udid)

        FavoriteUpdateScheduler.schedulePeriodicCheck(this)

        // Pending payment orders are checked only for a signed-in session.
        if (UserSession.hasAccessToken()){
            PaymentOrderChecker.checkPendingOrders(this)
        }
        // 请求通知权限（Android 13+）
        requestNotificationPermission(this)
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions ask nothing.
     * The result is not handled in this class.
     */
    private fun requestNotificationPermission(activity: Activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    100) // requestCode
            }
        }
    }

    /**
     * Undoes the receiver and EventBus registrations from onCreate, then frees image memory.
     */
    override fun onDestroy() {
        super.onDestroy()
        ReceiverUtils.unregisterReceiver(this, updateReceiver)
        EventBus.getDefault().unregister(this)
        clearImageMemory()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccessEvent(loginSuccessEvent: LoginSuccessEvent) {
        loadSystemMessages()
    }

    /**
     * setIntent lets the next switchFragment read the new data uri. With no data the url becomes
     * "null", which selects home.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        val url = intent?.data.toString()
        val item = parseDockItemFromUrl(url)
        binding.dockBar.setItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        PendingMessageHolder.clear()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // A missing or non-DockBarItem value returns early and leaves the selection unchanged.
        val item = savedInstanceState.getSerializable("SAVE_DOCKER_ITEM") as? DockBarItem ?: return
        binding.dockBar.setItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Counts are reloaded on every resume, and the status bar theme is reapplied for the shown
        // tab.
        refreshMessageCounts()
        currentItem?.let {
            updateStatusBarTheme(it)
        }
        subscribeRouterUrl()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the selected tab so onRestoreInstanceState can select it after recreation.
        outState.putSerializable("SAVE_DOCKER_ITEM", binding.dockBar.getCurrentSelectedItem())
    }

    private fun dismissExitDialog(v: View) {
        dismissDialog("exit_dialog_tag")
    }

    private fun exitApp(v: View) {
        exitApp()
    }

    private fun downloadApkFromDialog(v: View) {
        // Reads the url and message stored by setConfirmTag; a view without a Bundle tag does
        // nothing.
        val args = v.tag as? Bundle ?: return
        val apkUpdateUrl = args.getString("apk_update_url", null)
        val message = args.getString("dialog_message", null)
        ApkUpdater.openMarketOrDownload(applicationContext, apkUpdateUrl, getString(com.sysato.comic.base.ui.R.string.apk_download_title), message)
    }

    private fun dismissUpdateDialog(v: View) {
        dismissDialog("update_apk_dialog_tag")
    }

    /**
     * Declining a forced update dismisses the dialog and exits the app.
     */
    private fun onForceUpdateCancel(v: View) {
        dismissDialog("force_update_apk_dialog_tag")
        exitApp()
    }

    /**
     * The dialog stays open after the browser opens, so the user still faces the same choice on
     * return.
     */
    private fun onForceUpdateConfirm(apkUpdateUrl: String?, v: View) {
        ApkUpdater.openInBrowser(applicationContext, apkUpdateUrl)
    }

    private fun dismissMaintenanceDialog(v: View) {
        dismissDialog("SERVER_MAINTENANCE_ANNOUNCEMENT")
    }

    /**
     * Non-null data is cast to ConfigResult; only a successful result with url data is stored in
     * UrlConfig.
     */
    private fun handleAppConfigResult(response: WebResponse) {
        val data = response.data
        if (data != null) {
            val configResult = data as ConfigResult
            if (configResult.isSuccess) {
                val urlResult = configResult.data
                if (urlResult != null) {
                    UrlConfig.setListener(urlResult)
                }
            }
        }
    }

    /**
     * A true checkStatus marks the user as new; otherwise the flag is set to done and the
     * CHANNEL_SHOW_PUBLISH preference is turned off.
     */
    private  fun handleNewUserResult(response: WebResponse?){
        val data = response?.data
        if (data != null) {
            val result = data as CheckStatusResult
            if (result.isSuccess) {
                val newUser = result.data
                if (newUser != null) {
                    if (newUser.checkStatus) {
                        UserPrefs.setIsNewUser(applicationContext,
                                RequestCodes.NEW_USER)
                    } else {
                        UserPrefs.setIsNewUser(applicationContext,
                                RequestCodes.IS_NEW_USER_DONE)
                        UserSettings.setBooleanPref(applicationContext,
                                RequestCodes.CHANNEL_SHOW_PUBLISH, false)
                    }
                }
            }
        }
    }

    /**
     * URLs are set up before the maintenance dialog is shown. A response of another type leaves
     * configRequested true, so a later instance asks again.
     */
    private fun handleApiConfiguration(response: WebResponse){
        val result  = response.data
        if (result as? ApiConfiguration !=null){
            configRequested = false
            val config = result as ApiConfiguration
            UrlConfig.initUrls(applicationContext,config)
            if (!TextUtils.isEmpty(config.server_maintenance_announcement)) {
                val args = Bundle()
                args.putString("dialog_message", config.server_maintenance_announcement)
                showDialogWithArgs("SERVER_MAINTENANCE_ANNOUNCEMENT", args)
            }
        }
    }

    /**
     * A success stores the profile in the session. A failure with error code -1001 logs the user
     * out, and other failures leave the session as it is.
     */
    private fun handleUserProfileResult(response: WebResponse?){
        val data = response?.data
        if (data != null) {
            val result = data as ProfileResponse
            if (result.isSuccess) {
                UserSession.getInstance().setProfile(this,result.data)
            } else {
                if (result.errorCode == -1001) {
                    AccountLogoutHelper.logout(
                        applicationContext
                    )
                }
            }
        }
    }

    /**
     * Shows the optional update dialog only for a successful response whose version needs an
     * update. Unlike the forced dialog, this one can be dismissed.
     */
    private fun showVersionDialog(response: WebResponse?) {
        if (response == null || RequestCodes.SUCCESS != response.code) {
            // 更新接口请求失败
            return
        }
        val data = response.data
        if (data == null) {
            // 新版本为null
            return
        }
        val versionInfo = data as VersionResult
        if (ApkUpdater.isUpdateRequired(applicationContext, packageName, versionInfo.versionCode)) {
            val args = Bundle(2)
            args.putString("apk_update_url", versionInfo.downloadUrl)
            args.putString("dialog_message", versionInfo.whatIsNew)
            showDialogWithArgs("update_apk_dialog_tag", args)
        }
    }



    /**
     * Shared by every MainActivity instance in the process, so recreating the activity does not
     * repeat the profile refresh or reset the config request.
     */
    companion object {
        private var profileRequested = false
        private var configRequested = true
    }
}
