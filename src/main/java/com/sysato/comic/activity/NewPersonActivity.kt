package com.sysato.comic.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.d
import com.sysato.comic.R
import com.sysato.comic.adapter.ItemAdapter
import com.sysato.comic.analytics.AnalyticsHelper
import com.sysato.comic.apps.BaseActivity
import com.sysato.comic.apps.ComicApps
import com.sysato.comic.apps.NewLoginActivity
import com.sysato.comic.apps.PersonUserSettingActivity
import com.sysato.comic.apps.SettingsActivity
import com.sysato.comic.apps.WebViewActivity
import com.sysato.comic.billing.BillingManager
import com.sysato.comic.config.UrlConfig
import com.sysato.comic.language.Language
import com.sysato.comic.layouts.trend.DockBarItem
import com.sysato.comic.logics.AccountLogic
import com.sysato.comic.logics.PageNavigator
import com.sysato.comic.logics.ShareHelper
import com.sysato.comic.logics.SignInLogic
import com.sysato.comic.logics.purchase.BookCaseLogic
import com.sysato.comic.message.NewMessageActivity
import com.sysato.comic.models.PostResult
import com.sysato.comic.models.UserManager
import com.sysato.comic.page.lifecycle.PageObserver
import com.sysato.comic.person.PersonViewModel
import com.sysato.comic.person.item.EnVipItem
import com.sysato.comic.person.item.EnVipViewBinder
import com.sysato.comic.person.item.LocalItemPayload
import com.sysato.comic.person.item.LocalItemType
import com.sysato.comic.person.item.LocalItemViewBinder
import com.sysato.comic.person.item.LocalItemsHeader
import com.sysato.comic.person.item.OrderItem
import com.sysato.comic.person.item.OrderViewBinder
import com.sysato.comic.person.item.PersonHeaderItem
import com.sysato.comic.person.item.PersonItemType
import com.sysato.comic.person.item.PersonItemViewBinder
import com.sysato.comic.person.item.VipBannerItem
import com.sysato.comic.person.item.VipBannerViewBinder
import com.sysato.comic.person.model.PersonDataResult
import com.sysato.comic.person.model.PersonUserResult
import com.sysato.comic.person.model.PurchaseRecord
import com.sysato.comic.utils.AppUtils
import com.sysato.comic.utils.DeviceUtils
import com.sysato.comic.utils.LocaleUtils
import com.sysato.comic.utils.PurchaseVerifiers

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NewPersonActivity : BaseActivity() {

    private lateinit var viewModel: PersonViewModel
    /**
     * Binders are registered in setupRecyclerView, which must happen before any item of that type
     * is added.
     */
    private val adapter = ItemAdapter()
    private var messageCount = 0
    /**
     * Null until personData first delivers.
     */
    private var results: ArrayList<PurchaseRecord>? = null
    private lateinit var billingManager: BillingManager

    override fun onCreate(savedInstanceState: Bundle?) {
        setRightClickListener(View.OnClickListener {
            DeviceUtils.startActivity(
                this@NewPersonActivity,
                SettingsActivity::class.java
            )
        })
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_person)
        setTitle(getString(R.string.cmui_dock_bar_person))
        selectDockBarItem(DockBarItem.DOCK_BAR_ITEM_PERSON)

        // Order matters. initBilling must run before any PAY_EVENT arrives, since onPostEvent uses
        // billingManager. buildItems runs while results is still null, so the first list has no
        // OrderItems.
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
        AppUtils.refreshSettings(this)
    }

    override fun onStart() {
        super.onStart()
        refreshLoginItems()
    }

    override fun onDestroy() {
        super.onDestroy()
        releaseResources()
    }

    /** 刷新头部项及紧随其后的 VIP 项，已登录时重新拉取用户信息 */
    private fun refreshLoginItems() {
        // Only the first PersonHeaderItem and the item right after it are refreshed. If the list
        // is still empty, nothing is notified.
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
        // Runs from onStart and onTabSelected, so user info is re-fetched each time the page
        // becomes visible while logged in.
        if (UserManager.isLoggedIn()) {
            viewModel.refreshUser()
        }
    }

    // ==================== Items ====================
    private fun buildItems() {
        // Rebuilds the whole list in a fixed order. The header is always at 0, and VipBannerItem
        // is at 1 only for Language.ZH. The index-0 and index-1 checks in observeViewModel rely on
        // this. Example: ZH with 2 records gives 5 items; other languages give 4.
        adapter.items.clear()
        adapter.items.add(PersonHeaderItem())
        // Throws if currentLanguage is still null when the list is built.
        when (ComicApps.currentLanguage!!) {
            Language.ZH -> adapter.items.add(VipBannerItem())
            else -> {
            }
        }
        // Uses the latest stored messageCount, so a count that arrived before the list existed
        // still shows up here.
        adapter.items.add(LocalItemsHeader(messageCount))

        val currentResults = results
        if (currentResults != null) {
            for (result in currentResults) {
                adapter.items.add(OrderItem(result))
            }
        }
        adapter.notifyDataSetChanged()
    }

    private fun requestPersonData() {
        viewModel.loadPersonData()
    }

    private fun setupRecyclerView() {
        adapter.register(PersonHeaderItem::class.java, PersonItemViewBinder { itemType ->
            when (itemType) {
                PersonItemType.TYPE_LOGIN -> {
                    if (!UserManager.isLoggedIn()) {
                        NewLoginActivity.start(this)
                        AnalyticsHelper.track(this, "login")
                    }
                }
                PersonItemType.TYPE_HEAD_IMAGE -> {
                    if (LocaleUtils.helper.isLoginRequired) {
                        PersonUserSettingActivity.start(this, 0)
                    } else {
                        PersonCenterActivity.start(this, UserManager.get().id)
                    }
                }
                PersonItemType.TYPE_RICE -> {
                    openSourceDefault(
                        this@NewPersonActivity,
                        "source_person_mili_icon"
                    )
                    AnalyticsHelper.track(this@NewPersonActivity, "rice_icon")
                }
                PersonItemType.TYPE_READ_COUPON -> {
                    PageNavigator.openUrl(
                        this@NewPersonActivity,
                        UrlConfig.couponUrl()
                    )
                }
                else -> {

                }
            }
        })

        adapter.register(VipBannerItem::class.java, VipBannerViewBinder {isReadVip ->
            if (isReadVip) {
                openSource(
                    this@NewPersonActivity,
                    1,
                    "source_person_read_vip_button"
                )
            } else {
                openSource(
                    this@NewPersonActivity,
                    2,
                    "source_person_audio_video_vip_button"
                )
            }
        })

        adapter.register(EnVipItem::class.java, EnVipViewBinder { _ ->
            openSource(
                this@NewPersonActivity,
                3,
                "source_person_en_vip_button"
            )
        })

        adapter.register(OrderItem::class.java, OrderViewBinder())
        adapter.register(LocalItemsHeader::class.java, LocalItemViewBinder { itemType ->
            when (itemType) {
                LocalItemType.LOCAL_ITEM_RECHARGE -> {
                    openSourceDefault(
                        this@NewPersonActivity,
                        "source_person_recharge"
                    )
                    AnalyticsHelper.track(this@NewPersonActivity, "recharge_cell")
                }
                LocalItemType.LOCAL_ITEM_MESSAGE -> {
                    DeviceUtils.startActivity(
                        this,
                        NewMessageActivity::class.java
                    )
                }
                LocalItemType.LOCAL_ITEM_MY_TICKET -> {
                    if (UserManager.isLoggedIn())
                        PageNavigator.openUrl(
                            this,
                            UrlConfig.ticketUrl()
                        )
                    else
                        goToLogin()
                }
                LocalItemType.LOCAL_ITEM_MISSION -> {
                    refreshPage()
                    AnalyticsHelper.track(
                        this@NewPersonActivity,
                        "point"
                    )
                }
                LocalItemType.LOCAL_ITEM_WELFARE -> {
                    // Gated on welfareKey rather than on isLoggedIn. A null or empty key sends the
                    // user to login.
                    if (TextUtils.isEmpty(UserManager.get().welfareKey))
                        goToLogin()
                    else PageNavigator.openUrl(
                        this,
                        UrlConfig.welfareUrl()
                    )
                }
                LocalItemType.LOCAL_ITEM_PURCHASE_RECORD -> {
                    if (UserManager.isLoggedIn()) {
                        PageNavigator.openUrl(
                            this,
                            UrlConfig.purchaseRecordUrl()
                        )
                    } else {
                        goToLogin()
                    }
                }
                LocalItemType.LOCAL_ITEM_INVITE_FRIENDS -> {
                    if (UserManager.isLoggedIn()) {
                        // Requires login because the share text embeds the user's nickname.
                        val shareInfo = getString(
                            R.string.cmui_all_share_invita_content,
                            UserManager.get().nickName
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
                        // Called right after the chooser opens, whatever target the user picks or
                        // if they cancel.
                        ShareHelper.share(this@NewPersonActivity)
                    } else {
                        goToLogin()
                    }
                }
                LocalItemType.LOCAL_ITEM_FEEDBACK -> {
                    val intent = Intent(this, WebViewActivity::class.java)
                    intent.putExtra(
                        "web_view_url",
                        UrlConfig.getUrl(UrlConfig.UrlKey.MY_MANGA)
                    )
                    startActivity(intent)
                }
                LocalItemType.LOCAL_ITEM_GOOD_COMMENT -> {
                    AppUtils.openRating(this)
                }
            }
        })

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Offset 0 means the list is at its top, so the top bar is shown. Any downward
                // offset hides it.
                if (recyclerView.computeVerticalScrollOffset() <= 0) showTopBar() else hideTopBar()
            }
        })
    }

    private fun observeViewModel() {
        // Must run before requestPersonData and before onStart, because both use the lateinit
        // viewModel. The ViewModel is scoped to this activity, and its observers stop when the
        // activity is destroyed.
        viewModel = ViewModelProviders.of(this)[PersonViewModel::class.java]
        viewModel.userResult().observe(this, object : Observer<PersonUserResult> {
            override fun onChanged(result: PersonUserResult) {
                if (result.isSuccess) {
                    refreshUserInfo()
                    UserManager.get().save(this@NewPersonActivity)
                    AccountLogic.save(this@NewPersonActivity, result.data)
                    // Position 0 is always the header placed by buildItems.
                    adapter.notifyItemChanged(0)
                    // Index 1 holds a VIP item only when buildItems added one, so the type is
                    // checked before notifying.
                    if (adapter.items.size > 1) {
                        val nextItem = adapter.items[1]
                        if (nextItem is VipBannerItem || nextItem is EnVipItem) {
                            adapter.notifyItemChanged(1)
                        }
                    }
                } else {
                    // On failure the message is shown at once. The logout check waits 500 ms on
                    // the handler.
                    openPageWithSource(applicationContext, result.message)
                    handler.postDelayed({
                        // -1001：登录已失效，执行登出
                        if (-1001 == result.error_code) {
                            openPageWithCode(
                                this@NewPersonActivity,
                                R.string.cmui_all_logout_success
                            )
                            AccountLogic.logout(this@NewPersonActivity)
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
                // A new result replaces the stored records and rebuilds everything. Null data
                // leaves only the fixed items.
                this@NewPersonActivity.results = results.data
                buildItems()
            }
        })
    }

    private fun checkAutoSignIn() {
        // Signs in automatically only when auto sign-in is on and a user is logged in.
        if (SignInLogic.isAutoSignIn() && UserManager.isLoggedIn()) {
            SignInLogic.signIn()
        }
    }

    private fun initBilling() {
        billingManager = BillingManager(this as Activity,
            object : BillingManager.BillingListener {
                override fun onBillingReady() {

                }

                override fun onPurchasesUpdated(
                    purchases: List<d>?,
                    needAdjust: Boolean
                ) {
                    // A null or empty batch does nothing.
                    if (purchases == null || purchases.isEmpty()) return
                    // Each purchase goes to handleExisting or handlePurchase, depending on e().
                    // Both receive the purchase JSON and this activity's event bus.
                    for (purchase in purchases) {
                        if (purchase.e()) {
                            BookCaseLogic.handleExisting(
                                purchase,
                                DeviceUtils.getPurchaseJson(purchase),
                                eventBus
                            )
                        } else {
                            BookCaseLogic.handlePurchase(
                                purchase,
                                DeviceUtils.getPurchaseJson(purchase),
                                eventBus
                            )
                        }
                    }
                }

                override fun onBillingDisconnected() {

                }

                override fun onPurchaseConsumed(token: String, responseCode: Int) {

                }
            })
    }

    /**
     * Delivered on the main thread, so billingManager and the UI can be used directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPostEvent(result: PostResult) {
        if (UrlConfig.PAY_EVENT == result.eventType) {
            // Besides "success", an "error" with errorCode -2002 takes the same path: consume and
            // verify.
            if ("success" == result.status || ("error" == result.status && result.errorCode == -2002)) {
                val dataBundle = result.extras
                // Without extras the event is dropped; there is nothing to consume or verify.
                if (dataBundle != null) {
                    val purchaseToken = dataBundle.getString("pay_purchase", null)
                    val originJson = result.extras.getString("pay_origin_json", "")
                    // Consumption happens only when a token is present. Verification below runs
                    // either way.
                    if (!TextUtils.isEmpty(purchaseToken))
                        billingManager.consumePurchase(purchaseToken)
                    verifyPurchase(originJson)
                }
            }
        }
    }

    private fun verifyPurchase(purchaseJson: String) {
        PurchaseVerifiers.verifier.verify(this@NewPersonActivity, purchaseJson, billingManager)
    }

    override fun onMessageCountChanged(count: Int) {
        super.onMessageCountChanged(count)
        // The count is kept so that the next buildItems shows it, even when no LocalItemsHeader is
        // in the list yet.
        messageCount = count
        val items = adapter.items
        for ((index, item) in items.withIndex()) {
            if (item is LocalItemsHeader) {
                // The payload lets the binder update only the message entry instead of rebinding
                // the whole header.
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
        findViewById<RecyclerView>(R.id.recycler_view).smoothScrollBy(0, 0)
    }

    override fun onTabSelected(currentTab: Int) {
        super.onTabSelected(currentTab)
        refreshLoginItems()
    }

    companion object {

        fun start(context: Context) {
            val intent = Intent(context, NewPersonActivity::class.java)
            // With CLEAR_TOP, an existing instance in the task has the activities above it
            // finished instead of a second copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)
        }
    }
}
