/*
 * Runs the personal center screen, a list made of a header row, a VIP banner row for Chinese only,
 * a row of local cells and one row per purchase record. Taps on each row open other screens
 * through AppRouter. PersonViewModel feeds the list in two ways: person data stores the records
 * and rebuilds the whole list, and profile results rebind only the header and the row after it.
 * Google Play purchases go out as order requests, and their replies come back through the event
 * bus to onPostEvent, which consumes the token and uploads the purchase. The listener setup in
 * onCreate has to run before initData, and observeViewModel must assign viewModel before anything
 * reads it.
 */
package com.sysato.comic.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.Purchase
import com.sysato.comic.R
import com.drakeet.multitype.MultiTypeAdapter as ItemAdapter
import app.analytics.ShareTrackerHub
import com.sysato.comic.apps.BaseActivity
import app.api.AppRouter
import com.sysato.comic.apps.WebViewActivity
import app.billing2.BillingManager
import api.ApiUrls
import com.sysato.comic.global.WebServiceConfigure
import app.font.FontLanguage
import app.font.LanguageUtils
import app.dock.DockBarItem
import app.comic.util2.AppDataResetter
import app.comic.util2.AnalyticsEvents
import com.sysato.comic.logics.SignInLogic
import app.billing.PaymentUtils
import app.billing.PurchaseOrderRequests
import app.home.model.EarnCurrencyResult
import api.RequestCodes
import com.bravovio.web.WebResponse
import app.account2.UserSession
import com.sysato.comic.page.lifecycle.PageObserver
import com.sysato.comic.person.PersonViewModel
import mine.recommend.LoginPromptItem as EnVipItem
import mine.recommend.LoginPromptDelegate as EnVipViewBinder
import mine.recommend.PersonLocalItemPayload as LocalItemPayload
import com.sysato.comic.person.binder.PersonLocalItemType as LocalItemType
import mine.recommend.PersonLocalLayoutBinder as LocalItemViewBinder
import mine.recommend.PersonLocalLayout as LocalItemsHeader
import com.sysato.comic.person.item.OrderItem
import com.sysato.comic.person.item.OrderViewBinder
import mine.recommend.PersonHeadItem as PersonHeaderItem
import com.sysato.comic.person.binder.PersonHeadClickType as PersonItemType
import mine.recommend.PersonHeadDelegate as PersonItemViewBinder
import mine.recommend.PersonAccountItem as VipBannerItem
import mine.recommend.PersonAccountBinder as VipBannerViewBinder
import com.sysato.comic.person.model.PersonDataResult
import com.sysato.comic.account.model.UserProfileResult as PersonUserResult
import com.sysato.comic.models.PurchaseRecordResult.PurchaseRecord
import app.comic.util2.SpmReporter
import app.navigate.Navigator
import androidx.appcompat.widget.Toolbar
import com.blankj.utilcode.util.ToastUtils
import app.comic.util2.GoodCommentUtils
import app.comic.util2.PurchaseUploadUtils

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NewPersonActivity : BaseActivity() {

    /**
     * Assigned in observeViewModel during onCreate, so onStart and onTabSelected can use it
     * through refreshLoginItems.
     */
    private lateinit var viewModel: PersonViewModel
    /**
     * One adapter lives as long as the activity. buildItems swaps its whole item list, while other
     * methods only rebind single positions.
     */
    private val adapter = ItemAdapter()
    /**
     * Holds the last count from onMessageCountChanged, so a later buildItems keeps the message
     * badge in the new LocalItemsHeader.
     */
    private var messageCount = 0
    /**
     * Purchase records from the latest person data. While this is null, buildItems adds no
     * OrderItem rows.
     */
    private var results: ArrayList<PurchaseRecord>? = null
    /**
     * Created in initBilling. onPostEvent consumes tokens through it and releaseResources ends its
     * connection.
     */
    private lateinit var billingManager: BillingManager

    override fun onCreate(savedInstanceState: Bundle?) {
        // The listener is only stored here. initData later passes it to right_button, so moving
        // this call after initData would leave the button with a null listener.
        setRightClickListener(View.OnClickListener {
            AppRouter.openSettings(this@NewPersonActivity)
        })
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_person)
        setTitle(getString(R.string.cmui_dock_bar_person))
        setDockBarItem(DockBarItem.DOCK_BAR_ITEM_MINE)

        // Binders are registered in setupRecyclerView before buildItems sets items.
        // requestPersonData needs the viewModel that observeViewModel assigns. The first list has
        // no order rows, because results stays null until the personData observer fires.
        initData()
        setupRecyclerView()
        observeViewModel()
        checkAutoSignIn()
        initBilling()
        requestPersonData()
        buildItems()
        lifecycle.addObserver(PageObserver(this, "27"))
    }

    override fun onRestart() {
        super.onRestart()
        // onRestart runs when the page comes back from another activity, for example after the
        // good-comment cell's launchAppDetail.
        GoodCommentUtils.checkAppDetailEnd(this)
    }

    override fun onStart() {
        super.onStart()
        // Login state may have changed while the page was hidden, so the header rows are rebound
        // on every start.
        refreshLoginItems()
    }

    override fun onDestroy() {
        super.onDestroy()
        releaseResources()
    }

    /** 刷新头部项及紧随其后的 VIP 项，已登录时重新拉取用户信息 */
    private fun refreshLoginItems() {
        // This rebinds rows in place and never rebuilds the list. For Chinese the list starts
        // [header, VipBanner, LocalItemsHeader...], so positions 0 and 1 are notified. For other
        // languages it starts [header, LocalItemsHeader...], so only position 0 is notified. The
        // loop stops at the first header.
        val items = adapter.items
        for ((index, item) in items.withIndex()) {
            if (item is PersonHeaderItem) {
                adapter.notifyItemChanged(index)
                val nextIndex = index + 1
                if (nextIndex < adapter.items.size) {
                    val nextItem = adapter.items[nextIndex]
                    if (nextItem is VipBannerItem || nextItem is EnVipItem) {
                        adapter.notifyItemChanged(nextIndex)
                    }
                }
                break
            }
        }
        // The reply reaches the userProfileView observer, which rebinds the same rows.
        if (UserSession.isLoggedIn()) {
            viewModel.getUserProfile()
        }
    }

    // ==================== Items ====================
    private fun buildItems() {
        // The row order is header, optional banner, local cells, then one row per record, and the
        // observers' index 1 checks rely on this order.
        val items = ArrayList<Any>()
        items.add(PersonHeaderItem())
        // Only FontLanguage.ZH gets the VIP banner, and every other language skips straight to the
        // local cells.
        when (LanguageUtils.getLanguage()) {
            FontLanguage.ZH -> items.add(VipBannerItem())
            else -> {
            }
        }
        items.add(LocalItemsHeader(messageCount, null))

        val currentResults = results
        if (currentResults != null) {
            for (result in currentResults) {
                items.add(OrderItem(result))
            }
        }
        // Rows can be added or removed, so positions shift. That is why the full
        // notifyDataSetChanged is used instead of a per-item notify.
        adapter.items = items
        adapter.notifyDataSetChanged()
    }

    private fun requestPersonData() {
        viewModel.loadPersonData()
    }

    private fun setupRecyclerView() {
        // Every class put into adapter.items needs a binder registered here, or the adapter cannot
        // bind that row.
        adapter.register(PersonHeaderItem::class.java, PersonItemViewBinder { itemType ->
            when (itemType) {
                // The tap does nothing when the user is already logged in.
                PersonItemType.TYPE_LOGIN -> {
                    if (!UserSession.isLoggedIn()) {
                        AppRouter.openLogin(this)
                        ShareTrackerHub.trackMyCenter(this, "login")
                    }
                }
                // English users go to profile editing with argument 0, and everyone else goes to
                // the person center for the current userId.
                PersonItemType.TYPE_HEAD_IMAGE -> {
                    if (LanguageUtils.isEnglish()) {
                        AppRouter.openEditProfile(this, 0)
                    } else {
                        AppRouter.openPersonCenter(this, UserSession.getInstance().userId)
                    }
                }
                // Uses the default tab index through named arguments. The VIP rows below pass 1, 2
                // and 3 explicitly.
                PersonItemType.TYPE_RICE -> {
                    AppRouter.openTabByIndex(
                        this@NewPersonActivity,
                        from = "source_person_mili_icon",
                        fromSpmId = SpmReporter.buildMainSpm("mine.rice_icon.0")
                    )
                    ShareTrackerHub.trackMyCenter(this@NewPersonActivity, "rice_icon")
                }
                PersonItemType.TYPE_READ_COUPON -> {
                    AppRouter.openWebView(
                        this@NewPersonActivity,
                        ApiUrls.getMyTicketByTypeUrl()
                    )
                }
                else -> {

                }
            }
        })

        // The boolean from the binder chooses tab 1 or tab 2, each with its own source and spm id.
        adapter.register(VipBannerItem::class.java, VipBannerViewBinder {isReadVip ->
            if (isReadVip) {
                AppRouter.openTabByIndex(
                    this@NewPersonActivity,
                    1,
                    "source_person_read_vip_button",
                    SpmReporter.buildMainSpm("mine.read_vip.0")
                )
            } else {
                AppRouter.openTabByIndex(
                    this@NewPersonActivity,
                    2,
                    "source_person_audio_video_vip_button",
                    SpmReporter.buildMainSpm("mine.av_vip.0")
                )
            }
        })

        adapter.register(EnVipItem::class.java, EnVipViewBinder { _ ->
            AppRouter.openTabByIndex(
                this@NewPersonActivity,
                3,
                "source_person_en_vip_button",
                SpmReporter.buildMainSpm("mine.en_vip.0")
            )
        })

        adapter.register(OrderItem::class.java, OrderViewBinder())
        // Most gated cells check UserSession.isLoggedIn before opening. The welfare cell checks
        // for an empty access token instead.
        adapter.register(LocalItemsHeader::class.java, LocalItemViewBinder { itemType ->
            when (itemType) {
                LocalItemType.LOCAL_ITEM_RECHARGE -> {
                    AppRouter.openTabByIndex(
                        this@NewPersonActivity,
                        from = "source_person_recharge",
                        fromSpmId = SpmReporter.buildMainSpm("mine.recharge.0")
                    )
                    ShareTrackerHub.trackMyCenter(this@NewPersonActivity, "recharge_cell")
                }
                LocalItemType.LOCAL_ITEM_MESSAGE -> {
                    AppRouter.openMessage(this)
                }
                LocalItemType.LOCAL_ITEM_MY_TICKET -> {
                    if (UserSession.isLoggedIn())
                        AppRouter.openWebView(
                            this,
                            ApiUrls.getMyTicketUrl()
                        )
                    else
                        goToLogin()
                }
                // The mission cell opens pages through refreshPage and logs the "point" event.
                LocalItemType.LOCAL_ITEM_MISSION -> {
                    refreshPage()
                    ShareTrackerHub.trackMyCenter(
                        this@NewPersonActivity,
                        "point"
                    )
                }
                LocalItemType.LOCAL_ITEM_WELFARE -> {
                    if (TextUtils.isEmpty(UserSession.getInstance().accessToken))
                        goToLogin()
                    else AppRouter.openWebView(
                        this,
                        ApiUrls.getWelfareUrl()
                    )
                }
                LocalItemType.LOCAL_ITEM_PURCHASE_RECORD -> {
                    if (UserSession.isLoggedIn()) {
                        AppRouter.openWebView(
                            this,
                            ApiUrls.getExpensesUrl()
                        )
                    } else {
                        goToLogin()
                    }
                }
                LocalItemType.LOCAL_ITEM_INVITE_FRIENDS -> {
                    if (UserSession.isLoggedIn()) {
                        // The share text puts the user's nickname into the invite string. It is
                        // sent as a plain-text ACTION_SEND through a system chooser.
                        val shareInfo = getString(
                            R.string.cmui_all_share_invita_content,
                            UserSession.getInstance().nickname
                        )
                        val intent = Intent()
                        intent.action = Intent.ACTION_SEND
                        intent.putExtra(Intent.EXTRA_TEXT, shareInfo)
                        intent.type = "text/plain"

                        startActivity(
                            Intent.createChooser(
                                intent,
                                resources.getText(R.string.commonlibs_qxwebview_share_to)
                            )
                        )
                        AnalyticsEvents.logShare("System", "main.mine.invite_friends.0")
                    } else {
                        goToLogin()
                    }
                }
                LocalItemType.LOCAL_ITEM_FEEDBACK -> {
                    // Feedback starts WebViewActivity directly with the "web_view_url" extra
                    // instead of going through AppRouter.openWebView.
                    val intent = Intent(this, WebViewActivity::class.java)
                    intent.putExtra(
                        "web_view_url",
                        WebServiceConfigure.feedbackUrl(WebServiceConfigure.FeedbackFrom.MY_MANGA)
                    )
                    startActivity(intent)
                }
                LocalItemType.LOCAL_ITEM_GOOD_COMMENT -> {
                    GoodCommentUtils.launchAppDetail(this)
                }
            }
        })

        // This RecyclerView is also the target of onDockItemReselected.
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Runs on each scroll event. The toolbar shows only while the list is at the very
                // top (offset 0) and hides at any other offset.
                if (recyclerView.computeVerticalScrollOffset() <= 0) showTopBar() else hideTopBar()
            }
        })
    }

    private fun observeViewModel() {
        // ViewModelProvider scoped to this activity returns the same PersonViewModel across
        // configuration changes, so loaded data survives a rotation.
        viewModel = ViewModelProvider(this)[PersonViewModel::class.java]
        viewModel.userProfileView.observe(this, object : Observer<PersonUserResult> {
            override fun onChanged(result: PersonUserResult) {
                // On success the list is rebuilt first, then the session is updated from
                // result.data. Rows 0 and 1 are then rebound so they read the updated session.
                if (result.isSuccess) {
                    refreshUserInfo()
                    UserSession.getInstance().clearCoverAndImage(this@NewPersonActivity)
                    UserSession.getInstance().updateFromProfileData(this@NewPersonActivity, result.data)
                    adapter.notifyItemChanged(0)
                    // The size check keeps index 1 in range when the list holds only one row.
                    if (adapter.items.size > 1) {
                        val nextItem = adapter.items[1]
                        if (nextItem is VipBannerItem || nextItem is EnVipItem) {
                            adapter.notifyItemChanged(1)
                        }
                    }
                } else {
                    ToastUtils.showShort(result.message)
                    // The failure message toast shows first. After 500 ms, only error -1001 clears
                    // app data and rebinds the header rows into the logged-out state.
                    handler.postDelayed({
                        // -1001：登录已失效，执行登出
                        if (-1001 == result.errorCode) {
                            ToastUtils.showShort(R.string.cmui_all_logout_success)
                            AppDataResetter.INSTANCE.clearAppData(this@NewPersonActivity)
                            adapter.notifyItemChanged(0)
                            if (adapter.items.size > 1) {
                                val nextItem = adapter.items[1]
                                if (nextItem is VipBannerItem || nextItem is EnVipItem) {
                                    adapter.notifyItemChanged(1)
                                }
                            }
                        }
                    }, 500L)
                }
            }
        })
        viewModel.personData().observe(this, object : Observer<PersonDataResult> {
            override fun onChanged(results: PersonDataResult) {
                // Stores the records, which may be null, then rebuilds so the order rows match
                // them.
                this@NewPersonActivity.results = results.data
                buildItems()
            }
        })
    }

    private fun checkAutoSignIn() {
        // Sign-in runs only when auto sign-in is enabled and a user is logged in.
        if (SignInLogic.isAutoSignIn() && UserSession.isLoggedIn()) {
            SignInLogic.signIn()
        }
    }

    private fun initBilling() {
        billingManager = BillingManager(
            object : BillingManager.BillingListener {
                override fun onServiceReady() {

                }

                override fun onPurchasesLoaded(
                    purchases: MutableList<Purchase>?,
                    needAdjust: Boolean
                ) {
                    // A null or empty list means nothing to reconcile.
                    if (purchases == null || purchases.isEmpty()) return
                    for (purchase in purchases) {
                        // Auto-renewing purchases go out as subscription orders and the rest as
                        // purchase orders. Each reply is posted to eventBus for onPostEvent. If
                        // eventBus is null, the reply is dropped.
                        if (purchase.isAutoRenewing) {
                            PurchaseOrderRequests.sendSubsOrderWithListener(
                                purchase,
                                PaymentUtils.buildHistoryOrder(purchase)
                            ) { eventBus?.post(it) }
                        } else {
                            PurchaseOrderRequests.sendPurchaseOrderWithListener(
                                purchase,
                                PaymentUtils.buildHistoryOrder(purchase)
                            ) { eventBus?.post(it) }
                        }
                    }
                }

                override fun onItemUnavailable() {

                }

                override fun onConsumed(token: String, responseCode: Int) {

                }
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPostEvent(response: WebResponse) {
        val result = response.data
        // Only EarnCurrencyResult replies to the two Google request codes are handled. Both
        // "success" and an "error" with code -2002 continue to consume and upload.
        if (result is EarnCurrencyResult && (RequestCodes.GOOGLE_PURCHASE == response.requestCode || RequestCodes.GOOGLE_SUBSCRIPTION == response.requestCode)) {
            if ("success" == result.status || ("error" == result.status && result.errorCode == -2002)) {
                val dataBundle = response.params
                if (dataBundle != null) {
                    // The token defaults to null and is consumed only when it is non-empty. The
                    // JSON defaults to "" and is passed to verifyPurchase either way.
                    val purchaseToken = dataBundle.getString("pay_purchase", null)
                    val originJson = dataBundle.getString("pay_origin_json", "")
                    if (!TextUtils.isEmpty(purchaseToken))
                        billingManager.consumePurchase(purchaseToken)
                    verifyPurchase(originJson)
                }
            }
        }
    }

    private fun verifyPurchase(purchaseJson: String) {
        // Uploads with the application context, together with the same billingManager.
        PurchaseUploadUtils.uploadPurchase(application, purchaseJson, billingManager)
    }

    /**
     * The count is saved for later rebuilds. Then only the first LocalItemsHeader gets a payload
     * update for the message cell. If no such row exists yet, the count is only stored.
     */
    override fun onMessageCountChanged(count: Int) {
        super.onMessageCountChanged(count)
        messageCount = count
        val items = adapter.items
        for ((index, item) in items.withIndex()) {
            if (item is LocalItemsHeader) {
                adapter.notifyItemChanged(
                    index,
                    LocalItemPayload(
                        LocalItemType.LOCAL_ITEM_MESSAGE,
                        count
                    )
                )
                break
            }
        }
    }

    override fun onDockItemReselected(dockItem: DockBarItem) {
        // Tapping the current dock item again scrolls smoothly back to the first row.
        findViewById<RecyclerView>(R.id.recycler_view).smoothScrollToPosition(0)
    }

    override fun onTabSelected(currentTab: Int) {
        // Switching tabs refreshes the header rows in the same way onStart does.
        super.onTabSelected(currentTab)
        refreshLoginItems()
    }

    /** Opens the settings from the title bar's right button (bound in initData). */
    private var rightClickListener: View.OnClickListener? = null

    private fun setRightClickListener(listener: View.OnClickListener) {
        rightClickListener = listener
    }

    /** The title bar and its settings button; the page's event bus for the purchase answers. */
    private fun initData() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        findViewById<View>(R.id.right_button).setOnClickListener(rightClickListener)
        registerEventBus()
    }

    private fun releaseResources() {
        unregisterEventBus()
        // The bus is unregistered first, so no purchase reply can reach onPostEvent and use
        // billingManager after its connection ends.
        billingManager.endConnection()
    }

    private fun goToLogin() {
        AppRouter.openLogin(this)
    }

    /** The missions page (the mission cell). */
    private fun refreshPage() {
        AppRouter.openDefaultPage(this)
        // Opens two pages in sequence, the default page and then type 13 with argument -1.
        Navigator.openType13(this, -1)
    }

    /** The list again from the fresh profile (the VIP row follows the reader's language and state). */
    private fun refreshUserInfo() {
        buildItems()
    }

    private fun showTopBar() {
        findViewById<View>(R.id.toolbar).visibility = View.VISIBLE
    }

    private fun hideTopBar() {
        // GONE removes the toolbar from layout as well as hiding it, so the list takes its space.
        findViewById<View>(R.id.toolbar).visibility = View.GONE
    }

    companion object {

        fun start(context: Context) {
            val intent = Intent(context, NewPersonActivity::class.java)
            // With CLEAR_TOP, any activities above an existing instance of this page in the task
            // are finished.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)
        }
    }
}
