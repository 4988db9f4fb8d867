/*
 * Gives the app's pages shared behaviour: network-state dialogs, in-app push message handling, an
 * optional guide overlay, locale setup, and helpers that open readers, players, payment and share
 * screens. A network receiver (registered in onStart, dropped in onStop) and the check in onResume
 * both consult the global ElapsedTimeTracker.isCached flag and Preferences, so once the flag is
 * set neither raises the mobile-data dialog again while it holds. Dialogs run through one chain:
 * showDialog asks createDialogFragment, which wraps the view from buildDialogView in a
 * ViewDialogFragment, and showFragment swaps it in under its tag, so subclasses add dialogs by
 * overriding buildDialogView. Push handling needs initPushMessageView before onStart, since every
 * push step is skipped while pushMessageLayout is null or pushEnabled is false. The companion
 * tracks the resumed page weakly for getInstance, and ActivityHandler forwards messages to
 * onHandleMessage without keeping the page alive.
 */
package com.sysato.comic.apps

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NavUtils
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.sysato.comic.base.ui.R
import com.sysato.comic.global.WebServiceConfigure
import com.sysato.comic.layouts.dialog.DialogMessageConfirmView
import com.sysato.comic.layouts.trend.NewMainDockBar
import com.sysato.comic.models.ComicDetailResult
import com.sysato.comic.push.layout.PushMessageFrameLayout
import com.bravovio.thirdparty.ThirdPartyRouter
import access.AccessChecker
import audio.history.AudioBookHistory
import api.RequestCodes
import app.account2.UserSession
import app.auth.AppConfig
import app.comic.util2.BrightnessController
import app.comic.util2.FastLoginDialogHelper
import app.comic.util2.Logger
import app.comic.util2.ReceiverUtils
import app.comic.util2.SpmReporter
import app.comic.util2.UnfinishedRequestQueue
import app.dialog4.ValueListener
import app.dialog4.ViewDialogFragment
import app.dock.DockBarItem
import app.dock.DockBarListener
import app.dormenix.HistoryDb
import app.font.LanguageUtils
import app.nav.UriRequest
import app.navigate.Navigator
import app.navigation2.RouteLauncher
import app.notice.ApiResponse
import app.payment.PaymentNavigator
import app.push.PushClickListener
import app.push.PushCloseListener
import app.push.PushMessageManager
import app.router.RouterFacade
import app.session.ElapsedTimeTracker
import app.storage.Preferences
import app.track.PageTracker
import message.MessageCountCallback
import message.MessageCountLoader
import permission.PermissionUtils
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus

open class BaseActivity : AppCompatActivity(),
    ValueListener {
    /**
     * Registered in onStart for exactly the two actions it checks and unregistered in onStop, so
     * only a started page reacts; every branch that raises a dialog also calls
     * onNetworkStateChanged.
     */
    @JvmField
    var networkReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if ("action_notify_network_change" == action) {
                // ElapsedTimeTracker.isCached is shared by all activities. While it is true,
                // network change broadcasts raise no dialog here.
                if (!ElapsedTimeTracker.isCached) {
                    // With no network the dialog is raised on each such broadcast, since this
                    // branch leaves isCached unchanged.
                    if (!AppConfig.networkAvailable) {
                        onNetworkStateChanged()
                        showDialog(DIALOG_NO_NETWORK_TAG)
                    } else {
                        if (!AppConfig.wifiConnected) {
                            // Mobile data without Wi-Fi: the dialog is raised only while the
                            // warning preference is on (read as true by default), and isCached is
                            // set first so later broadcasts and onResume skip it.
                            if (Preferences.getBoolean(KEY_USE_MOBILE_NOTIFY, true)) {
                                ElapsedTimeTracker.isCached = true
                                showDialog(DIALOG_USING_MOBILE_TAG)
                                onNetworkStateChanged()
                            }
                        }
                        // Retry the requests that were left unfinished while offline
                        // The stored list replaces the one in memory; it is replayed only when non-empty.
                        if (UnfinishedRequestQueue.restoreQueue()) {
                            UnfinishedRequestQueue.processQueue()
                        }
                    }
                }
            } else if ("intent_action_download_error" == action) {
                // This branch does not consult isCached; it raises its dialog only when mobile
                // data is in use and Wi-Fi is not.
                val isWifi = NetworkUtils.isWifiConnected()
                val isMobile = NetworkUtils.isMobileData()
                if (!isWifi && isMobile) {
                    onNetworkStateChanged()
                    showDialog(DIALOG_DOWNLOAD_NOTIFY_MOBILE_TAG)
                }
            }
        }
    }
    @JvmField
    var eventBus: EventBus? = null
    /**
     * Set by initPushMessageView; stays null on pages without a push_message_view, which turns
     * every push step into a no-op.
     */
    @JvmField
    var pushMessageLayout: PushMessageFrameLayout? = null
    @JvmField
    var selectedIndex = -1
    /**
     * Preference key written false when the last guide image is clicked; it must be non-null
     * whenever guideImages is set, as guideClickListener asserts it.
     */
    @JvmField
    var guideKey: String? = null
    /**
     * Drawable ids shown in order by guideClickListener; null means no guide is active.
     */
    @JvmField
    var guideImages: IntArray? = null
    /**
     * Overlay view added to the window's decor view; its tag holds the Int index of the image now
     * shown.
     */
    @JvmField
    var guideImageView: ImageView? = null
    /**
     * When true, closing the guide sends MESSAGE_FINISH through handler to onHandleMessage.
     */
    @JvmField
    var pendingFinish = false
    /**
     * Gates the push work in onStart, exitActivity and startActivityForResult; false turns it off
     * for this page.
     */
    @JvmField
    var pushEnabled = true
    /**
     * Created during construction, so the Handler binds to the constructing thread's looper;
     * onDestroy clears its queue.
     */
    @JvmField
    var handler: ActivityHandler = ActivityHandler(this)

    companion object {
        // Log tag used by unregisterReceiverSafe.
        @JvmField
        val TAG: String = Logger.buildTag("BaseActivity")

        @JvmField
        val READ_LOGIN_SUCCESS_IMAGES = intArrayOf(
            R.drawable.base_ui_read_login_success_one,
            R.drawable.base_ui_read_login_success_two,
            R.drawable.base_ui_read_login_success_three
        )
        @JvmField
        val EN_READ_LOGIN_SUCCESS_IMAGES = intArrayOf(
            R.drawable.base_ui_en_read_login_success_one,
            R.drawable.base_ui_en_read_login_success_two,
            R.drawable.base_ui_en_read_login_success_three
        )

        // Fragment tags of dialogs; showFragment and dismissDialog find a dialog by its tag, so
        // one tag means at most one shown instance.
        private const val DIALOG_NO_NETWORK_TAG = "no_network_dialog_tag"
        private const val DIALOG_DOWNLOAD_NOTIFY_MOBILE_TAG = "download_notify_mobile_dialog_tag"
        private const val DIALOG_USING_MOBILE_TAG = "using_mobile_dialog_tag"
        private const val DIALOG_PERMISSION_WRITE_DONT_ASK_TAG = "permission_write_dont_ask_dialog_tag"
        private const val DIALOG_PERMISSION_CAMERA_DONT_ASK_TAG = "permission_camera_dont_ask_dialog_tag"
        private const val DIALOG_CARTOON_UNDERCARRIAGE_TAG = "CARTOON_UNDERCARRIAGE_DIALOG_TAG"
        private const val DIALOG_BUY_FAIL_TAG = "buy_episode_fail_dialog_tag"
        private const val DIALOG_KEY_RETURN_MESSAGE = "return_message"
        private const val DIALOG_KEY_EPISODE_ID = "episode_id"
        // Preference keys; KEY_USE_MOBILE_NOTIFY is read as true until usingMobileCancelListener
        // writes false.
        private const val KEY_USE_MOBILE_NOTIFY = "use_mobile_notify"
        private const val KEY_DOWNLOAD_NOTIFY = "download_notify"
        private const val KEY_CAN_DOWNLOAD_BY_3G = "can_download_by_3g"
        private const val KEY_IS_MOBILE_WARN = "is_mobile_Warn"
        // Extra names put on the reader and player routes.
        private const val KEY_DETAIL_ID = "detail_id"
        private const val KEY_EPISODE_INDEX = "episode_index"
        private const val KEY_FROM_SPMID = "from_spmid"
        // Request code set on the comic, audio and player routes.
        private const val REQUEST_CODE_OPEN_READ_PAGE = 1000
        // Sent by guideClickListener to handler when pendingFinish is set; the base
        // onHandleMessage ignores it, so a subclass must act on it.
        private const val MESSAGE_FINISH = 10000

        /** The live dock's link for each tab of the old activity dock. */
        private val DOCK_TAB_LINKS = mapOf(
            DockBarItem.DOCK_BAR_ITEM_HOME to "truecolor.manga://home",
            DockBarItem.DOCK_BAR_ITEM_CHANNEL to "truecolor.manga://category",
            DockBarItem.DOCK_BAR_ITEM_BOOK_CASE to "truecolor.manga://favorite",
            DockBarItem.DOCK_BAR_ITEM_COMMUNITY to "truecolor.manga://forum",
            DockBarItem.DOCK_BAR_ITEM_MINE to "truecolor.manga://mymanga"
        )

        /** The page of this kind in front (resumed), held weakly. */
        private var current: WeakReference<BaseActivity>? = null

        /** Set while a link from outside the app goes to the welcome screen to be opened. */
        @JvmStatic
        var handlingPush = false

        /** The page in front, or null when none of these pages is resumed. */
        @JvmStatic
        fun getInstance(): BaseActivity? = current?.get()
    }

    /**
     * Every start for a result, including the settings page opened by noNetworkSettingsListener,
     * first drops the push message now shown from PushMessageManager's list. Final, so subclasses
     * cannot skip this step.
     */
    final override fun startActivityForResult(intent: Intent, requestCode: Int) {
        if (pushEnabled) {
            val view = pushMessageLayout
            if (view != null) {
                val item = PushMessageManager.getCurrentPushMessage(view)
                if (item != null) {
                    PushMessageManager.removeFromMessageList(item.id)
                }
            }
        }
        super.startActivityForResult(intent, requestCode)
    }

    /**
     * When a parent is declared and this activity is the task root, or the parent belongs to
     * another task, back rebuilds the parent stack instead of leaving the app. In that branch
     * super.finish() runs after the parent stack is started.
     */
    final override fun finish() {
        val upIntent = NavUtils.getParentActivityIntent(this)
        if (upIntent != null) {
            if (this.shouldUpRecreateTask(upIntent) || this.isTaskRoot) {
                val builder = TaskStackBuilder.create(this)
                // Uses the explicit component when the parent intent names one, else resolves it;
                // with neither, only the parent intent itself is pushed, with no ancestors.
                var component = upIntent.component
                if (component == null) {
                    component = upIntent.resolveActivity(this.packageManager)
                }
                if (component != null) {
                    builder.addParentStack(component)
                }
                builder.addNextIntent(upIntent)
                builder.startActivities()
                super.finish()
            } else {
                super.finish()
            }
        } else {
            super.finish()
        }
    }

    /**
     * Same push-message cleanup as startActivityForResult, then finish (which may rebuild the
     * parent stack) and the exit animation; overridePendingTransition must come right after finish
     * to apply to this exit.
     */
    open fun exitActivity() {
        if (pushEnabled) {
            val view = pushMessageLayout
            if (view != null) {
                val item = PushMessageManager.getCurrentPushMessage(view)
                if (item != null) {
                    PushMessageManager.removeFromMessageList(item.id)
                }
            }
        }
        finish()
        this.overridePendingTransition(R.anim.c, R.anim.i)
    }

    /**
     * Consumes only the back key's ACTION_DOWN and routes it to exitActivity; the ACTION_UP and
     * all other keys still go to super.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Receives the messages ActivityHandler delivers, including MESSAGE_FINISH from the guide;
     * does nothing here.
     */
    open fun onHandleMessage(msg: Message) {
    }

    /**
     * ValueListener callbacks; no-ops in this base page.
     */
    override fun onCountChanged(count: Int) {
    }

    override fun onPriceChanged(price: Int) {
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    public override fun onStart() {
        super.onStart()
        // Pairs with onStop, so the receiver lives only while the page is started. Push messages
        // load with the argument "all" only when initPushMessageView has already found the layout,
        // so that call belongs before onStart, for example in onCreate after the content view is
        // set.
        ReceiverUtils.registerReceiver(this, networkReceiver,
            "action_notify_network_change",
            "intent_action_download_error")
        if (pushEnabled) {
            val view = pushMessageLayout
            if (view != null) {
                PushMessageManager.loadPushMessages(this, "all", view)
            }
        }
        BrightnessController.applyAutoBrightness(window)
    }

    public override fun onStop() {
        super.onStop()
        val br = networkReceiver
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that case is ignored here.
        try {
            unregisterReceiver(br)
        } catch (_: IllegalArgumentException) {
        }
    }

    public override fun onResume() {
        super.onResume()
        // Claims the getInstance slot; onPause releases it.
        current = WeakReference(this)
        // Same check as the receiver, run on each resume; here isCached is set in both branches
        // after the dialog, so the first page to resume with no network or on mobile data shows it
        // and later pages skip it while the flag holds.
        if (!ElapsedTimeTracker.isCached) {
            if (!AppConfig.networkAvailable) {
                onNetworkStateChanged()
                showDialog(DIALOG_NO_NETWORK_TAG)
                ElapsedTimeTracker.isCached = true
            } else {
                if (!AppConfig.wifiConnected && Preferences.getBoolean(KEY_USE_MOBILE_NOTIFY,
                        true)
                ) {
                    onNetworkStateChanged()
                    showDialog(DIALOG_USING_MOBILE_TAG)
                    ElapsedTimeTracker.isCached = true
                }
            }
        }
        // Tracked under the runtime subclass name, so each subclass counts as its own page.
        PageTracker.getInstance(this).trackPage(javaClass.simpleName)
        // Pages that never called setDockBarItem stop here; dock tab pages get onTabSelected with
        // the item's ordinal and a fresh unread count.
        val item = dockBarItem ?: return
        onTabSelected(item.ordinal)
        // onError leaves the badge at its last value; a result goes to onMessageCountChanged,
        // which by default sets the notice on the MINE item.
        MessageCountLoader.load(AppConfig.uid, "manka", AppConfig.appVersion.orEmpty(), object : MessageCountCallback {
            override fun onError() {
            }

            override fun onResult(code: Int, hasNew: Boolean, count: Int) = onMessageCountChanged(count)
        })
    }

    /** The tab this page is on the old activity dock, once setDockBarItem has named it. */
    private var dockBarItem: DockBarItem? = null

    /**
     * Makes this page a tab of the old activity dock, the bar (id dock_bar) of its layout: the item shows
     * selected, another item opens that tab on the live dock, this one again calls onDockItemReselected.
     */
    fun setDockBarItem(item: DockBarItem) {
        // Stored before the lookup, so onResume treats the page as a dock tab even when the layout
        // has no dock_bar.
        dockBarItem = item
        val dockBar = findViewById<NewMainDockBar>(R.id.dock_bar) ?: return
        dockBar.setItemSelected(item)
        dockBar.setDockBarItemClickListener(object : DockBarListener {
            // An item with no entry in DOCK_TAB_LINKS passes null to openUri.
            override fun onItemSelected(item: DockBarItem) = openUri(DOCK_TAB_LINKS[item])

            override fun onItemReselected(item: DockBarItem) = onDockItemReselected(item)
        })
    }

    /**
     * Hook for a second tap on this page's own dock item; does nothing here.
     */
    open fun onDockItemReselected(item: DockBarItem) {
    }

    /** Called each time this dock tab page comes to the front, with its item's place on the dock. */
    open fun onTabSelected(currentTab: Int) {
    }

    /** The reader's unread message count, counted each time this dock tab page comes to the front. */
    open fun onMessageCountChanged(count: Int) {
        // With no dock_bar in the layout, the count is dropped.
        findViewById<NewMainDockBar>(R.id.dock_bar)?.setItemNotice(DockBarItem.DOCK_BAR_ITEM_MINE, count)
    }

    public override fun onPause() {
        super.onPause()
        // Identity check: clears the slot only if it still holds this page, so a pause never
        // clears another page that has already taken it.
        if (current?.get() === this) {
            current = null
        }
    }

    public override fun onRestart() {
        super.onRestart()
    }

    public override fun onDestroy() {
        super.onDestroy()
        // A null token matches every queued message and callback, so a pending MESSAGE_FINISH
        // cannot reach a destroyed page.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // PermissionUtils gets the result after super, with this page passed along.
        PermissionUtils.handlePermissionResult(requestCode, permissions, grantResults, this)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The registered sign-in providers see the result before super, which forwards it to
        // fragments.
        ThirdPartyRouter.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Creates a private EventBus for this page on first call rather than the shared default
     * instance, so only posts to this field reach its subscribers. The isRegistered check makes
     * repeat calls harmless, since EventBus rejects registering the same subscriber twice.
     */
    fun registerEventBus() {
        if (eventBus == null) {
            eventBus = EventBus()
        }
        if (!eventBus!!.isRegistered(this)) {
            eventBus!!.register(this)
        }
    }

    fun unregisterEventBus() {
        // No-op when registerEventBus was never called.
        eventBus?.unregister(this)
    }

    /**
     * Same cleanup as onStop, but logs the IllegalArgumentException instead of ignoring it.
     */
    fun unregisterReceiverSafe(receiver: BroadcastReceiver) {
        try {
            unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            Logger.print(TAG, 6, null,
                "unregisterReceiverSafe: " + e.message + " receiver = " + receiver.toString())
        }
    }

    fun initPushMessageView() {
        // Looks up the overlay in the current content view, so it must run after the layout is
        // set; the field is assigned even when the lookup gives null.
        val layout = findViewById<PushMessageFrameLayout>(R.id.push_message_view)
        if (layout != null) {
            layout.setClickListener(pushItemClickListener)
            layout.setCloseListener(pushCloseListener)
        }
        pushMessageLayout = layout
    }

    /**
     * Hook called whenever the receiver or onResume raises a network dialog.
     */
    open fun onNetworkStateChanged() {
    }

    /**
     * Hook run after the user turns off downloading on mobile data in the download dialog.
     */
    open fun onDownloadMobileConfirmed() {
    }

    /**
     * Hook run after the user turns off the mobile-data warning.
     */
    open fun onMobileWarnConfirmed() {
    }

    /**
     * Goes through createDialogFragment, createDialogView, buildDialogView with a null bundle and
     * wrapInFragment; an unknown tag yields null and nothing is shown.
     */
    fun showDialog(tag: String?) {
        showFragment(tag, createDialogFragment(tag))
    }

    /**
     * Same chain, but the bundle reaches buildDialogView as extraInfo.
     */
    fun showDialogWithBundle(tag: String?, bundle: Bundle?) {
        showFragment(tag, createDialogFragmentWithBundle(tag, bundle))
    }

    /**
     * Commits only when a fragment with the tag exists; otherwise the begun transaction is
     * dropped.
     */
    fun dismissDialog(tag: String?) {
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        val fragment = fragmentManager.findFragmentByTag(tag)
        if (fragment != null) {
            transaction.remove(fragment)
            transaction.commit()
        }
    }

    fun showDialogViewByType(dialogType: Int) {
        FastLoginDialogHelper.showFastLoginDialogAt(supportFragmentManager, this, dialogType)
    }

    /**
     * Same as showDialogViewByType(4).
     */
    fun showLoginPrompt() {
        FastLoginDialogHelper.showFastLoginDialogAt(supportFragmentManager, this, 4)
    }

    open fun createDialogFragment(tag: String?): Fragment? {
        return wrapInFragment(createDialogView(tag))
    }

    open fun createDialogFragmentWithBundle(tag: String?, bundle: Bundle?): Fragment? {
        return wrapInFragment(buildDialogView(tag, bundle))
    }

    /**
     * Returns null for a null view, which makes showFragment skip its commit. Confirm views get a
     * full-width dialog.
     */
    open fun wrapInFragment(view: View?): Fragment? {
        if (view != null) {
            val dialog = ViewDialogFragment.newInstance()
            dialog.contentView = view
            if (view is DialogMessageConfirmView) {
                dialog.setFullWidth(true)
            }
            return dialog
        }
        return null
    }

    open fun createDialogView(tag: String?): View? {
        return buildDialogView(tag, null)
    }

    /**
     * Each known tag builds a DialogMessageConfirmView with its message, button texts and
     * listeners; extraInfo is not read here, so it serves overrides. Unknown tags give null.
     */
    open fun buildDialogView(tag: String?, extraInfo: Bundle?): View? {
        var result: View? = null
        if (DIALOG_NO_NETWORK_TAG == tag) {
            val view = DialogMessageConfirmView(this)
            view.setMessage(R.string.base_ui_cmui_all_no_network)
            view.setConfirmText(R.string.base_ui_cmui_all_settings)
            view.setConfirmClickListener(noNetworkSettingsListener)
            view.setCancelClickListener(noNetworkCancelListener)
            result = view
        } else if (DIALOG_DOWNLOAD_NOTIFY_MOBILE_TAG == tag) {
            val view = DialogMessageConfirmView(this)
            view.setMessage(R.string.base_ui_cmui_all_only_wifi_download_message)
            view.setConfirmText(R.string.base_ui_cmui_all_notify_mobile_network_close)
            view.setConfirmClickListener(mobileDownloadConfirmListener)
            view.setCancelText(R.string.base_ui_cmui_all_notify_mobile_network_sure)
            view.setCancelClickListener(downloadNotifyCancelListener)
            result = view
        } else if (DIALOG_USING_MOBILE_TAG == tag) {
            val view = DialogMessageConfirmView(this)
            view.setMessage(R.string.base_ui_cmui_all_notify_mobile_network)
            view.setConfirmText(R.string.base_ui_cmui_all_notify_mobile_network_sure)
            view.setCancelText(R.string.base_ui_cmui_all_notify_mobile_network_close)
            view.setConfirmClickListener(usingMobileConfirmListener)
            view.setCancelClickListener(usingMobileCancelListener)
            result = view
        } else if (DIALOG_PERMISSION_WRITE_DONT_ASK_TAG == tag) {
            val view = DialogMessageConfirmView(this)
            view.setMessage(R.string.base_ui_cmui_all_provide_write_storage_permission_fail)
            view.setConfirmText(R.string.base_ui_cmui_all_settings)
            view.setConfirmClickListener(permissionSettingsListener)
            view.setCancelClickListener(permissionCancelListener)
            result = view
        } else if (DIALOG_PERMISSION_CAMERA_DONT_ASK_TAG == tag) {
            val view = DialogMessageConfirmView(this)
            view.setMessage(R.string.base_ui_cmui_all_provide_camera_permission_fail)
            view.setConfirmText(R.string.base_ui_cmui_all_settings)
            view.setConfirmClickListener(permissionSettingsListener)
            view.setCancelClickListener(permissionCancelListener)
            result = view
        } else if (DIALOG_CARTOON_UNDERCARRIAGE_TAG == tag) {
            val view = DialogMessageConfirmView(this)
            view.setMessage(R.string.base_ui_cmui_all_cartoon_undercarriage_dialog_message)
            view.setConfirmText(R.string.base_ui_cmui_all_dialog_ok)
            view.setConfirmClickListener(View.OnClickListener { dismissDialog(DIALOG_CARTOON_UNDERCARRIAGE_TAG) })
            view.setCancelViewVisible(false)
            result = view
        }
        return result
    }

    /**
     * Without an access token this shows the login prompt and opens nothing; otherwise it picks
     * the page by type (1 buyVipPath, 2 buyAvvipPath, any other rechargeRicePath) and hands bb and
     * callback to PaymentNavigator unchanged.
     */
    fun requireLoginThen(type: Int, bb: String?, callback: String?) {
        if (!UserSession.hasAccessToken()) {
            showLoginPrompt()
            return
        }
        lateinit var url: String
        when (type) {
            1 -> url = WebServiceConfigure.buyVipPath()
            2 -> url = WebServiceConfigure.buyAvvipPath()
            else -> url = WebServiceConfigure.rechargeRicePath()
        }
        PaymentNavigator.openPayment(this, url, R.string.g, type, bb, callback)
    }

    /**
     * Does nothing once the page is finishing. An existing fragment with the same tag is removed
     * in the same transaction that adds the new one, so showing a dialog again replaces it instead
     * of stacking two. Container id 0 adds it with no parent view. With a null fragment the
     * transaction is never committed, so the old fragment stays.
     */
    fun showFragment(tag: String?, fragment: Fragment?) {
        if (isFinishing) {
            return
        }
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        var existing = fragmentManager.findFragmentByTag(tag)
        if (existing != null) {
            transaction.remove(existing)
        }
        if (fragment != null) {
            transaction.add(0, fragment, tag)
            transaction.commit()
        }
    }

    @JvmField
    var noNetworkCancelListener = View.OnClickListener { dismissDialog(DIALOG_NO_NETWORK_TAG) }

    /**
     * Opens the system wireless settings through startActivityForResult, so the push cleanup in
     * that override also runs.
     */
    @JvmField
    var noNetworkSettingsListener = View.OnClickListener {
        dismissDialog(DIALOG_NO_NETWORK_TAG)
        val intent = Intent(Settings.ACTION_WIRELESS_SETTINGS)
        startActivityForResult(intent, 0)
    }
    @JvmField
    var mobileDownloadConfirmListener = View.OnClickListener {
        dismissDialog(DIALOG_DOWNLOAD_NOTIFY_MOBILE_TAG)
        Preferences.putBoolean(KEY_DOWNLOAD_NOTIFY, false)
        Preferences.putBoolean(KEY_CAN_DOWNLOAD_BY_3G, false)
        onDownloadMobileConfirmed()
    }

    @JvmField
    var downloadNotifyCancelListener = View.OnClickListener { dismissDialog(DIALOG_DOWNLOAD_NOTIFY_MOBILE_TAG) }

    @JvmField
    var usingMobileConfirmListener = View.OnClickListener { dismissDialog(DIALOG_USING_MOBILE_TAG) }

    @JvmField
    var usingMobileCancelListener = View.OnClickListener {
        dismissDialog(DIALOG_USING_MOBILE_TAG)
        Preferences.putBoolean(KEY_USE_MOBILE_NOTIFY, false)
        Preferences.putBoolean(KEY_IS_MOBILE_WARN, false)
        onMobileWarnConfirmed()
    }

    @JvmField
    var permissionSettingsListener = View.OnClickListener {
        dismissDialog(DIALOG_PERMISSION_WRITE_DONT_ASK_TAG)
        dismissDialog(DIALOG_PERMISSION_CAMERA_DONT_ASK_TAG)
        // 根据包名打开对应的设置界面
        val packageURI = Uri.parse("package:" + Utils.getApp().packageName)
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(packageURI)
        // Started from the application context, which is not an activity, so
        // FLAG_ACTIVITY_NEW_TASK is required.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Starts the settings screen only when some activity resolves the intent, avoiding
        // ActivityNotFoundException on devices without that screen.
        if (Utils.getApp().packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY).size > 0) {
            Utils.getApp().startActivity(intent)
        }
    }

    @JvmField
    var permissionCancelListener = View.OnClickListener {
        dismissDialog(DIALOG_PERMISSION_WRITE_DONT_ASK_TAG)
        dismissDialog(DIALOG_PERMISSION_CAMERA_DONT_ASK_TAG)
    }

    @JvmField
    var pushItemClickListener: PushClickListener = object : PushClickListener {
        // Reports the click and hides the message, then routes to clickUrl only when it is
        // non-empty; Navigator.onInnerPushClick runs in every case, even with an empty URL.
        override fun onClick(item: ApiResponse.MessageItem) {
            SpmReporter.reportClick("inner_push.item.0", null)
            PushMessageManager.dismissPushMessage(this@BaseActivity, pushMessageLayout, item.id)
            if (!TextUtils.isEmpty(item.clickUrl)) {
                RouteLauncher.launchRoute(applicationContext, item.clickUrl,
                    SpmReporter.buildMainSpm("inner_push.item.0"))
            }
            Navigator.onInnerPushClick(this@BaseActivity, item.clickUrl)
        }
    }

    @JvmField
    var pushCloseListener: PushCloseListener = object : PushCloseListener {
        // Besides dismissing, asks PushMessageManager to schedule the next message for the same
        // layout.
        override fun onClose(item: ApiResponse.MessageItem) {
            SpmReporter.reportClick("inner_push.close.0", null)
            PushMessageManager.dismissPushMessage(this@BaseActivity, pushMessageLayout, item.id)
            PushMessageManager.scheduleNextPush(this@BaseActivity, "all", pushMessageLayout)
            Navigator.onInnerPushClose(this@BaseActivity)
        }
    }

    // Steps through the guide images; the last click removes the overlay
    @JvmField
    var guideClickListener = View.OnClickListener { v: View ->
        val tag = v.tag
        // Example with three images: a click on tag 0 shows images[1] and sets tag 1; tag 1 shows
        // images[2]; a click on tag 2 removes the overlay, clears guideImages, writes false under
        // guideKey and, if pendingFinish, sends MESSAGE_FINISH.
        val images = guideImages
        // A view without a tag, or a guide already closed, ignores the click.
        if (tag == null || images == null) {
            return@OnClickListener
        }
        // The tag must hold an Int; any other type throws ClassCastException.
        var index = tag as Int
        if (index == images.size - 1) {
            (window.decorView as FrameLayout).removeView(guideImageView)
            guideImages = null
            // guideKey must be set by now; the !! throws otherwise.
            Preferences.putBoolean(guideKey!!, false)
            if (pendingFinish) {
                handler.sendEmptyMessage(MESSAGE_FINISH)
            }
            return@OnClickListener
        }
        index++
        guideImageView!!.setImageResource(images[index])
        guideImageView!!.tag = index
    }

    open fun shareText(
        selectedName: String?,
        selectedUrl: String?,
    ) {
        // Only the URL reaches the shared text; the chooser title is a string resource.
        val content = buildShareText(selectedUrl)
        val send = Intent()
        send.action = Intent.ACTION_SEND
        send.putExtra(Intent.EXTRA_TEXT, content)
        send.type = "text/plain"
        startActivity(Intent.createChooser(send, this.resources.getText(R.string.base_ui_cmui_all_share_to)))
    }

    fun buildShareText(nullableUrl: String?): String {
        // A null or empty URL falls back to a fixed link.
        val url: String = if (nullableUrl.isNullOrEmpty()) {
            "https://share.example/app"
        } else {
            nullableUrl
        }
        // Example: logged in with nickname N and url u, the text is share_content formatted with
        // N, then CRLF, then u; logged out, the not-logged-in hint takes the nickname's place.
        if (UserSession.hasAccessToken()) {
            return getResources().getString(R.string.base_ui_cmui_all_share_content, UserSession.getInstance().nickname) + "\r\n" + url
        } else {
            return getResources().getString(R.string.base_ui_cmui_all_share_content,
                getResources().getString(R.string.base_ui_cmui_all_share_not_login_name_hint)) + "\r\n" + url
        }
    }

    /**
     * The message goes under return_message and the episode id under episode_id, and both reach
     * buildDialogView as extraInfo with DIALOG_BUY_FAIL_TAG.
     */
    fun showBuyFailDialog(title: String?, episodeId: Int) {
        val bundle = Bundle(1)
        bundle.putString(DIALOG_KEY_RETURN_MESSAGE, title)
        bundle.putInt(DIALOG_KEY_EPISODE_ID, episodeId)
        showDialogWithBundle(DIALOG_BUY_FAIL_TAG, bundle)
    }

    /**
     * Fills in the locale from LanguageUtils only when the configuration has none, so a locale the
     * caller set wins. API 24 and up checks the locale list, older versions the single locale
     * field.
     */
    final override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        if (overrideConfiguration != null) {
            val localeMissing = if (Build.VERSION.SDK_INT >= 24) {
                overrideConfiguration.locales.isEmpty
            } else {
                overrideConfiguration.locale == null
            }
            if (localeMissing) {
                overrideConfiguration.setLocale(LanguageUtils.helper.getLocale(this))
            }
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    /**
     * Applies the locale right after the base context is attached, before any resources are read,
     * as applyOverrideConfiguration requires; since the locale is already set, the override above
     * leaves it as is. Final, so subclasses keep this step.
     */
    public final override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        val overrideConfiguration = Configuration()
        overrideConfiguration.setLocale(LanguageUtils.helper.getLocale(this))
        applyOverrideConfiguration(overrideConfiguration)
    }

    /**
     * backArrowColor is a color resource id, not a color value; it is resolved with
     * ContextCompat.getColor and tints the AppCompat back arrow with SRC_ATOP. Without an action
     * bar nothing is set.
     */
    fun setBackArrowColor(backArrowColor: Int) {
        val upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material)
        if (upArrow != null) {
            upArrow.setColorFilter(ContextCompat.getColor(this, backArrowColor),
                PorterDuff.Mode.SRC_ATOP)
            supportActionBar?.setHomeAsUpIndicator(upArrow)
        }
    }

    /**
     * Counts only the plain space character. Examples: two spaces give true, " a" gives false, a
     * tab gives false, and an empty string gives true because 0 spaces equals length 0. str must
     * not be null; the !! throws.
     */
    fun isBlankString(str: String?): Boolean {
        var result = false
        val emptyChar = " ".toCharArray()[0]
        var emptyCount = 0
        val chars = str!!.toCharArray()
        for (item in chars) {
            if (emptyChar == item) {
                emptyCount++
            }
        }
        if (emptyCount == str.length) {
            result = true
        }
        return result
    }

    /**
     * Routes to the fiction reader with the ids as string extras; the spm extra is added only when
     * non-empty. Unlike openComicRead, no request code is set.
     */
    fun openFictionRead(galleryId: Int, episodeIndex: Int, spmId: String?) {
        val builder = UriRequest(this@BaseActivity, "manga://app/fiction/read")
        builder.withString(KEY_DETAIL_ID, galleryId.toString())
        builder.withString(KEY_EPISODE_INDEX, episodeIndex.toString())
        if (spmId.isNullOrEmpty().not()) {
            builder.withString(KEY_FROM_SPMID, spmId)
        }
        RouterFacade.route(builder)
    }

    /**
     * Passes REQUEST_CODE_OPEN_READ_PAGE and an empty extras bundle to the audio launcher.
     */
    fun openSoundFiction(id: Int, index: Int, spmId: String?) {
        RouteLauncher.launchAudioWithExtras(this@BaseActivity,
            id,
            index,
            spmId,
            REQUEST_CODE_OPEN_READ_PAGE,
            Bundle())
    }

    /**
     * Same extras as openFictionRead, plus REQUEST_CODE_OPEN_READ_PAGE on the request.
     */
    fun openComicRead(detailId: Int, episodeIndex: Int, spmId: String?) {
        val builder = UriRequest(this@BaseActivity, "manga://app/comic/read")
        builder.withString(KEY_DETAIL_ID, detailId.toString())
        builder.withString(KEY_EPISODE_INDEX, episodeIndex.toString())
        if (spmId.isNullOrEmpty().not()) {
            builder.withString(KEY_FROM_SPMID, spmId)
        }
        builder.setRequestCode(REQUEST_CODE_OPEN_READ_PAGE)
        RouterFacade.route(builder)
    }

    /**
     * Each id is sent only when it is zero or more; a negative value omits it. Example:
     * openPlayer(5, -1, 7, -1, null) sends only detail_id=5 and extra_video_id=7.
     */
    fun openPlayer(detailId: Int, episodeId: Int, videoId: Int, continueId: Int, spm: String?) {
        val builder = UriRequest(this, "manga://app/player")
        if (detailId >= 0) {
            builder.withString("detail_id", detailId.toString())
        }
        if (episodeId >= 0) {
            builder.withString("episode_id", episodeId.toString())
        }
        if (videoId >= 0) {
            builder.withString("extra_video_id", videoId.toString())
        }
        if (continueId >= 0) {
            builder.withString("extra_episode_id", continueId.toString())
        }
        if (!spm.isNullOrEmpty()) {
            builder.withString("from_spmid", spm)
        }
        builder.setRequestCode(REQUEST_CODE_OPEN_READ_PAGE)
        RouterFacade.route(builder)
    }

    /**
     * Picks the opener by AccessChecker kind, checked in the order cartoon, book, audio, each
     * starting at lastNaturalEpisode; anything else opens the video link for the id with the flag
     * true. Every branch dereferences detail with !!.
     */
    fun openDetail(detail: ComicDetailResult.ComicDetail?, spmId: String?) {
        if (AccessChecker.isCartoonItem(detail)) {
            openComicRead(detail!!.id, detail.lastNaturalEpisode, spmId)
        } else if (AccessChecker.isBookItem(detail)) {
            openFictionRead(detail!!.id, detail.lastNaturalEpisode, spmId)
        } else if (AccessChecker.isAudioItem(detail)) {
            openSoundFiction(detail!!.id, detail.lastNaturalEpisode, spmId)
        } else {
            RouteLauncher.launchRoute(applicationContext, buildVideoLink(detail!!.id, true), spmId)
        }
    }

    /**
     * Types 1 (comic), 3 (book) and 4 (audio) resume at the episode stored in history for
     * contentId, or at episode 1 when none is stored; type 2 opens the video link; any other type
     * does nothing.
     */
    fun openByType(context: Context, type: Int, contentId: Int, spmId: String?) {
        if (type == 1) {
            var detail: ComicDetailResult.ComicDetail? = HistoryDb.queryComicHistory(context, contentId)
            openComicRead(contentId, detail?.lastNaturalEpisode ?: 1, spmId)
        } else if (type == 3) {
            var detail: ComicDetailResult.ComicDetail? = HistoryDb.queryBookHistory(context, contentId, -1)
            openFictionRead(contentId, detail?.lastNaturalEpisode ?: 1, spmId)
        } else if (type == 4) {
            var detail: AudioBookHistory? = HistoryDb.getCachedEntry(contentId)
            openSoundFiction(contentId, detail?.episodeIndex ?: 1, spmId)
        } else if (type == 2) {
            RouteLauncher.launchRoute(context, buildVideoLink(contentId, true), spmId)
        }
    }

    fun buildDeepLink(id: Int, contentType: Int, referralFlag: Boolean): String? {
        var result: String? = null
        when (contentType) {
            1 -> result = "truecolor.manga://cartoon/${id}/$referralFlag"
            2 -> result = buildVideoLink(id, referralFlag)
            3 -> result = "truecolor.manga://book/${id}/$referralFlag"
            4 -> result = "truecolor.manga://soundFiction/${id}/$referralFlag"
        }
        return result
    }

    fun buildVideoLink(id: Int, referralFlag: Boolean): String {
        return "truecolor.manga://videos/${id}/$referralFlag"
    }

    /**
     * Fills the report URL resource with webBaseUrl, Id and Type in that order, then opens it from
     * the application context.
     */
    fun openReport(Id: Int, Type: Int) {
        val url = StringUtils.getString(com.sysato.comic.base.constant.R.string.base_constant_all_report_url,
            RequestCodes.webBaseUrl, Id, Type)
        RouteLauncher.launchRoute(applicationContext, url, null)
    }

    /** Opens a link (a route of the app or a web page) from this page. */
    fun openUri(uri: String?) {
        // Unlike openReport, launches from this page rather than from the application context.
        RouteLauncher.launchRoute(this, uri, null)
    }

    /**
     * Layout id for subclasses to override; 0 here means none.
     */
    open fun getContentLayout(): Int {
        return 0
    }

    /**
     * Holds the page weakly, so a queued message does not keep a closed page in memory; a message
     * that arrives after the page is gone is dropped.
     */
    class ActivityHandler(baseActivity: BaseActivity) : Handler() {
        @JvmField
        var activity: WeakReference<BaseActivity>? = WeakReference(baseActivity)

        override fun handleMessage(msg: Message) {
            val activity = this.activity?.get()
            activity?.onHandleMessage(msg)
        }
    }
}
