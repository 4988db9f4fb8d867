/*
 * Shows the "mine" tab as a single RecyclerView whose rows are plain model objects in a
 * ListStatusAdapter, each rendered by a delegate registered in setupView. The view is inflated in
 * onCreateView and the delegates are registered in onViewCreated. onActivityCreated then binds the
 * view model and builds the first list. Later onResume or un-hiding refreshes the login and VIP
 * rows, the message badge and the profile. View model results come back through the LiveData
 * observers. They either patch single rows with partial payloads or rebuild the whole list when
 * the recommendation sections differ. The adapter list, messageCount, banner and recommendList are
 * state shared by all of these paths.
 */
package com.sysato.comic.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ToastUtils
import com.gyf.immersionbar.ImmersionBar
import com.sysato.comic.account.model.UserProfileResult
import com.sysato.comic.apps.PushMessageFragment
import com.sysato.comic.db.SystemMessageProvider
import com.sysato.comic.person.model.MyCenterBanner
import com.sysato.comic.person.model.MyCenterInfoResult
import com.sysato.comic.person.model.MyCenterRecommend
import com.sysato.comic.person.model.MyCenterRecommendItem
import com.sysato.comic.person.model.MyCenterTips
import com.bravovio.comic.base.res.R
import com.sysato.comic.mine.R as MineR

import com.sysato.comic.page.lifecycle.PageObserver as PageStatObserver

import page.BadgeCountListener
import page.LazyLoadListener
import scroll.ScrollToTopable
import page.TabPageable

import app.account.AccountApi
import app.account2.UserSession
import app.api.AppRouter
import com.sysato.comic.person.PersonViewModel as MineViewModel
import app.analytics.ShareTrackerHub
import app.dormenix.FavoriteSyncTask
import app.comic.util2.AnalyticsEvents
import app.comic.util2.AppDataResetter
import app.comic.util2.FastLoginDialogHelper
import app.comic.util2.GoodCommentUtils
import app.comic.util2.MangaMessageStore
import app.comic.util2.PaymentOrderChecker
import app.comic.util2.SpmReporter
import app.dialog4.ValueListener
import app.font.FontLanguage
import app.font.LanguageUtils
import app.list.status.ListStatusAdapter
import app.mine.binding.MineListBinding
import app.navigate.Navigator
import app.session.RemoteConfigManager
import api.ApiUrls
import com.sysato.comic.global.WebServiceConfigure
import extras.PageSource
import mine.recommend.BannerDelegate
import mine.recommend.BannerItem
import mine.recommend.LoginPromptItem as EnVipItem
import mine.recommend.PersonHeadItem as HeaderItem
import com.sysato.comic.person.binder.PersonHeadClickType as HeaderItemType
import com.sysato.comic.person.binder.PersonLocalItemType as LocalItemType
import mine.recommend.PersonLocalLayout as LocalItemTypeInfo
import mine.recommend.LoginPromptDelegate
import mine.recommend.PersonVipItem as LoginVipItem
import mine.recommend.PersonAccountBinder
import mine.recommend.PersonHeadDelegate
import mine.recommend.PersonLocalItemPayload
import mine.recommend.PersonLocalLayoutBinder
import mine.recommend.PersonVipBinder
import mine.recommend.RecommendModel
import mine.recommend.RecommendSectionDelegate
import mine.recommend.PersonAccountItem as VipItem

class MineFragment : PushMessageFragment(), BadgeCountListener, ScrollToTopable, LazyLoadListener, TabPageable, PageSource {
    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws a NullPointerException from the !! below.
     */
    private var _binding: MineListBinding? = null
    private val binding: MineListBinding
        get() = _binding!!
    /**
     * Banner from the last center-info result that changed the recommendations; rebuildItems
     * appends it after the local grid when present.
     */
    private var banner: MyCenterBanner? = null
    /**
     * Recommendation sections currently rendered. hasRecommendChanged compares incoming data
     * against this to decide between a partial patch and a full rebuild.
     */
    private var recommendList: ArrayList<MyCenterRecommend>? = null
    /**
     * Assigned in observeViewModel during onActivityCreated, so refreshProfile and refreshItems
     * must not run before that or they throw UninitializedPropertyAccessException.
     */
    private lateinit var mViewModel: MineViewModel
    /**
     * Unread total last pushed into the local grid row, kept so unchanged counts skip a rebind.
     */
    private var messageCount = 0
    private val pageName = "mine"
    /**
     * Created once with the fragment, so it outlives view recreation; its list is cleared and
     * refilled in place rather than replaced.
     */
    private val adapter = ListStatusAdapter()
    /**
     * Handed to every fast-login dialog. Only onCountChanged reacts: it re-evaluates the VIP slot,
     * rebinds the header and refetches center info, while price changes are ignored.
     */
    private val scrollListener = object : ValueListener {
        override fun onPriceChanged(value: Int) {
        }

        override fun onCountChanged(value: Int) {
            refreshItems()
        }
    }

    /**
     * Recomputes unread as system messages plus new manga messages and acts only when that differs
     * from messageCount. Example: shown 3, now 2 + 2 = 4, so the first LocalItemTypeInfo row gets
     * a MESSAGE payload of 4 and rebinds just its badge. Without such a row the count is still
     * stored but nothing is notified.
     */
    private fun refreshMessageBadge() {
        val unreadCount = SystemMessageProvider.countUnread() + MangaMessageStore.countNewMessages()
        if (messageCount != unreadCount) {
            messageCount = unreadCount
            var index = 0
            for (item in adapter.items) {
                if (item is LocalItemTypeInfo) {
                    adapter.notifyItemChanged(index, PersonLocalItemPayload(LocalItemType.LOCAL_ITEM_MESSAGE, messageCount))
                    return
                }
                index++
            }
        }
    }

    /**
     * The two row types that can occupy the VIP slot right after the header; updateLoginItem swaps
     * between them.
     */
    private fun isVipItem(item: Any): Boolean {
        return item is VipItem || item is LoginVipItem
    }

    /**
     * Acts only when an access token exists and the fragment is attached, then hands the activity
     * to PaymentOrderChecker.checkPendingOrders.
     */
    private fun applyImmersiveBar() {
        if (UserSession.hasAccessToken()) {
            val activity = activity
            if (activity != null) {
                PaymentOrderChecker.checkPendingOrders(activity)
            }
        }
    }

    /**
     * Structural comparison of recommendation data. Reference-equal or equals-equal lists,
     * including both null, count as unchanged. A different section count, including null against
     * empty (null size versus 0), counts as changed. Otherwise each section's title and item count
     * are compared, then six fields of every item. Example: two sections each way whose second
     * section's first item has a new update_time returns true.
     */
    private fun hasRecommendChanged(list: ArrayList<MyCenterRecommend>?): Boolean {
        if (recommendList == list) {
            return false
        }
        if (recommendList?.size != list?.size) {
            return true
        }
        val oldList = recommendList ?: ArrayList()
        val newList = list ?: ArrayList()
        // Sizes are already known equal here, so this bound is valid for both lists.
        val size = recommendList?.size ?: 0
        for (i in 0 until size) {
            if (oldList[i].title != newList[i].title) {
                return true
            }
            // Item counts are compared before the inner loop so indexing newItems by j never goes
            // past its end.
            if (oldList[i].list?.size != newList[i].list?.size) {
                return true
            }
            val oldItems: ArrayList<MyCenterRecommendItem> = oldList[i].list ?: ArrayList()
            val newItems: ArrayList<MyCenterRecommendItem> = newList[i].list ?: ArrayList()
            val itemCount = oldList[i].list?.size ?: 0
            for (j in 0 until itemCount) {
                if (oldItems[j].id != newItems[j].id ||
                    oldItems[j].title != newItems[j].title ||
                    oldItems[j].image != newItems[j].image ||
                    oldItems[j].click_url != newItems[j].click_url ||
                    oldItems[j].description != newItems[j].description ||
                    oldItems[j].update_time != newItems[j].update_time
                ) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Requests a favorites sync only when one is pending and the user holds a token.
     */
    private fun syncUserData() {
        if (FavoriteSyncTask.isPendingSync() && UserSession.hasAccessToken()) {
            FavoriteSyncTask.requestSync()
        }
    }

    /**
     * Picks the remote invite format by saved language, passing 2 as the default: 1 uses cn, 2
     * uses tw, 3 uses en, and any other value uses an empty format. A non-empty format gets the
     * nickname substituted. If String.format throws, for instance on a bad specifier, or the
     * format is null or empty, the local invite_friends_text resource is used instead.
     */
    private fun buildInviteText(): String {
        val inviteFriendConfig = RemoteConfigManager.getInviteFriendConfig()
        val language = LanguageUtils.getSavedLanguage(requireContext(), 2)
        val format = when (language) {
            1 -> inviteFriendConfig.cn
            2 -> inviteFriendConfig.tw
            3 -> inviteFriendConfig.en
            else -> ""
        }
        return if (!format.isNullOrEmpty()) {
            try {
                String.format(format, UserSession.getInstance().nickname)
            } catch (e: Exception) {
                getString(R.string.invite_friends_text, UserSession.getInstance().nickname)
            }
        } else {
            getString(R.string.invite_friends_text, UserSession.getInstance().nickname)
        }
    }

    /**
     * The result arrives asynchronously on userProfileView and is handled by handleProfileResult.
     */
    private fun refreshProfile() {
        mViewModel.getUserProfile()
    }

    /**
     * Fixes the VIP slot first, then rebinds the first header row and, if the very next row is a
     * VIP row, that row as well. Center info is refetched only when logged in, and its result
     * lands in handleProfileInfo.
     */
    private fun refreshItems() {
        updateLoginItem()
        var index = 0
        for (item in adapter.items) {
            // next is computed before the type check so index still advances on rows that are not
            // headers.
            val next = index + 1
            if (item is HeaderItem) {
                adapter.notifyItemChanged(index)
                if (next < adapter.items.size) {
                    val nextItem = adapter.items[next]
                    if (isVipItem(nextItem)) {
                        adapter.notifyItemChanged(next)
                    }
                }
                break
            }
            index = next
        }
        if (UserSession.hasAccessToken()) {
            mViewModel.getMyCenterInfo()
        }
    }

    /**
     * The host activity must be an AppCompatActivity or this cast throws. Every click handler
     * registered below first reports an SPM click id of the form "mine.<name>.0". Login-gated
     * actions open the fast-login dialog with scrollListener so the rows refresh after login.
     */
    private fun setupView() {
        (activity as AppCompatActivity).setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationOnClickListener { view -> onNavigationClick(view) }
        adapter.register(HeaderItem::class.java, PersonHeadDelegate { headerItemType: HeaderItemType ->
            when (headerItemType) {
                HeaderItemType.TYPE_LOGIN -> {
                    SpmReporter.reportClick("$pageName.login_item.0")
                    // Logged-in users tapping the login area are only reported, not routed.
                    if (!UserSession.hasAccessToken()) {
                        AppRouter.openLogin(context)
                        ShareTrackerHub.trackMyCenter(context, "login")
                    }
                }
                HeaderItemType.TYPE_HEAD_IMAGE -> {
                    SpmReporter.reportClick("$pageName.head_icon.0")
                    // In English the profile editor is opened with 0 instead of the current user
                    // id.
                    if (LanguageUtils.isEnglish()) {
                        AppRouter.openEditProfile(context, 0)
                    } else {
                        AppRouter.openEditProfile(context, UserSession.getInstance().userId)
                    }
                }
                HeaderItemType.TYPE_RICE -> {
                    SpmReporter.reportClick("$pageName.rice_icon.0")
                    if (!UserSession.hasAccessToken()) {
                        FastLoginDialogHelper.showFastLoginDialogAt(childFragmentManager, scrollListener)
                    } else {
                        AppRouter.openTabByIndex(
                            context,
                            from = "source_person_mili_icon",
                            fromSpmId = SpmReporter.buildMainSpm("$pageName.rice_icon.0")
                        )
                    }
                    ShareTrackerHub.trackMyCenter(context, "rice_icon")
                }
                HeaderItemType.TYPE_READ_COUPON -> {
                    SpmReporter.reportClick("$pageName.read_coupon.0")
                    AppRouter.openWebView(context, ApiUrls.getMyTicketByTypeUrl())
                }
                else -> {
                }
            }
        })
        // The Boolean tells which button was tapped: the read VIP button leads to tab index 1, the
        // audio/video VIP button to tab index 2.
        adapter.register(VipItem::class.java, PersonAccountBinder { isReadVip: Boolean ->
            if (isReadVip) {
                SpmReporter.reportClick("$pageName.read_vip.0")
            } else {
                SpmReporter.reportClick("$pageName.av_vip.0")
            }
            if (UserSession.hasAccessToken()) {
                if (isReadVip) {
                    AppRouter.openTabByIndex(context, 1, "source_person_read_vip_button", SpmReporter.buildMainSpm("$pageName.read_vip.0"))
                } else {
                    AppRouter.openTabByIndex(context, 2, "source_person_audio_video_vip_button", SpmReporter.buildMainSpm("$pageName.av_vip.0"))
                }
            } else {
                FastLoginDialogHelper.showFastLoginDialogAt(childFragmentManager, scrollListener)
            }
        })
        // This prompt row has only the read VIP action, tab index 1.
        adapter.register(LoginVipItem::class.java, PersonVipBinder {
            SpmReporter.reportClick("$pageName.read_vip.0")
            if (UserSession.hasAccessToken()) {
                AppRouter.openTabByIndex(context, 1, "source_person_read_vip_button", SpmReporter.buildMainSpm("$pageName.read_vip.0"))
            } else {
                FastLoginDialogHelper.showFastLoginDialogAt(childFragmentManager, scrollListener)
            }
        })
        // Opens tab index 3 without any login check; the Boolean from the delegate is ignored.
        adapter.register(EnVipItem::class.java, LoginPromptDelegate { _: Boolean ->
            SpmReporter.reportClick("$pageName.en_vip.0")
            AppRouter.openTabByIndex(context, 3, "source_person_en_vip_button", SpmReporter.buildMainSpm("$pageName.en_vip.0"))
        })
        // Banner and recommendation rows get no click callbacks from this fragment.
        adapter.register(BannerItem::class.java, BannerDelegate())
        adapter.register(RecommendModel::class.java, RecommendSectionDelegate())
        // Actions for the local grid. Login is checked in three ways here: mission uses
        // AccountApi.isLoggedIn, welfare tests the raw accessToken for emptiness, and the rest use
        // hasAccessToken.
        adapter.register(LocalItemTypeInfo::class.java, PersonLocalLayoutBinder { localItemType: LocalItemType ->
            when (localItemType) {
                LocalItemType.LOCAL_ITEM_RECHARGE -> {
                    SpmReporter.reportClick("$pageName.recharge.0")
                    if (UserSession.hasAccessToken()) {
                        AppRouter.openTabByIndex(
                            context,
                            from = "source_person_recharge",
                            fromSpmId = SpmReporter.buildMainSpm("$pageName.recharge.0")
                        )
                    } else {
                        FastLoginDialogHelper.showFastLoginDialogAt(childFragmentManager, scrollListener)
                    }
                    ShareTrackerHub.trackMyCenter(context, "recharge_cell")
                }
                LocalItemType.LOCAL_ITEM_MESSAGE -> {
                    SpmReporter.reportClick("$pageName.message.0")
                    AppRouter.openMessage(context)
                }
                LocalItemType.LOCAL_ITEM_MY_TICKET -> {
                    SpmReporter.reportClick("$pageName.coupons.0")
                    if (UserSession.hasAccessToken()) {
                        AppRouter.openWebView(context, ApiUrls.getMyTicketUrl())
                    } else {
                        FastLoginDialogHelper.showFastLoginDialogAt(childFragmentManager, scrollListener)
                    }
                }
                LocalItemType.LOCAL_ITEM_MISSION -> {
                    SpmReporter.reportClick("$pageName.mission.0")
                    if (AccountApi.isLoggedIn(context)) {
                        AppRouter.openDefaultPage(context)
                        Navigator.openType13(context, -1)
                    } else {
                        FastLoginDialogHelper.showFastLoginDialogAt(childFragmentManager, scrollListener)
                    }
                    ShareTrackerHub.trackMyCenter(context, "point")
                }
                LocalItemType.LOCAL_ITEM_WELFARE -> {
                    SpmReporter.reportClick("$pageName.welfare.0")
                    if (TextUtils.isEmpty(UserSession.getInstance().accessToken)) {
                        FastLoginDialogHelper.showFastLoginDialogAt(childFragmentManager, scrollListener)
                    } else {
                        AppRouter.openWebView(context, ApiUrls.getWelfareUrl())
                    }
                }
                LocalItemType.LOCAL_ITEM_PURCHASE_RECORD -> {
                    SpmReporter.reportClick("$pageName.purchase_records.0")
                    if (UserSession.hasAccessToken()) {
                        AppRouter.openWebView(context, ApiUrls.getExpensesUrl())
                    } else {
                        FastLoginDialogHelper.showFastLoginDialogAt(childFragmentManager, scrollListener)
                    }
                }
                LocalItemType.LOCAL_ITEM_INVITE_FRIENDS -> {
                    SpmReporter.reportClick("$pageName.invite_friends.0")
                    // Shares the invite text through a plain-text ACTION_SEND intent wrapped in a
                    // system chooser, then logs the share.
                    if (UserSession.hasAccessToken()) {
                        val inviteText = buildInviteText()
                        val intent = Intent()
                        intent.setAction("android.intent.action.SEND")
                        intent.putExtra("android.intent.extra.TEXT", inviteText)
                        intent.setType("text/plain")
                        startActivity(Intent.createChooser(intent, resources.getText(MineR.string.invite_friends_title)))
                        AnalyticsEvents.logShare("System", "main.mine.invite_friends.0")
                    } else {
                        FastLoginDialogHelper.showFastLoginDialogAt(childFragmentManager, scrollListener)
                    }
                }
                LocalItemType.LOCAL_ITEM_FEEDBACK -> {
                    SpmReporter.reportClick("$pageName.feedback.0")
                    AppRouter.openWebView(context, WebServiceConfigure.feedbackUrl(WebServiceConfigure.FeedbackFrom.MY_MANGA))
                }
                LocalItemType.LOCAL_ITEM_GOOD_COMMENT -> {
                    SpmReporter.reportClick("$pageName.good_comment.0")
                    GoodCommentUtils.launchAppDetail(context)
                }
                else -> {
                }
            }
        })
        // Rows stack vertically in adapter order, so the positions built by rebuildItems are also
        // scroll positions.
        val recyclerView = binding.recyclerView
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapter
    }

    private fun onNavigationClick(view: View) {
        AppRouter.openSettings(context)
    }

    /**
     * The view model is scoped to the fragment and so survives view recreation. The observers are
     * bound to viewLifecycleOwner, so they detach at onDestroyView and are added again on the next
     * onActivityCreated. That call requires an existing view, which is why this runs after
     * onViewCreated.
     */
    private fun observeViewModel() {
        mViewModel = ViewModelProvider(this).get(MineViewModel::class.java)
        mViewModel.userProfileView.observe(viewLifecycleOwner) { result: UserProfileResult ->
            handleProfileResult(result)
        }
        mViewModel.myCenterInfoView.observe(viewLifecycleOwner) { result: MyCenterInfoResult ->
            handleProfileInfo(result)
        }
    }

    /**
     * When the recommendations are unchanged, only the my_ticket text of the first local grid row
     * is patched and the stored banner is left as is. Otherwise the new recommendations and banner
     * are stored and the whole list is rebuilt with the new tips.
     */
    private fun handleProfileInfo(myCenterInfoResult: MyCenterInfoResult) {
        if (!hasRecommendChanged(myCenterInfoResult.data?.recommend)) {
            var index = 0
            for (item in adapter.items) {
                if (item is LocalItemTypeInfo) {
                    adapter.notifyItemChanged(
                        index,
                        PersonLocalItemPayload(LocalItemType.LOCAL_ITEM_MY_TICKET, text = myCenterInfoResult.data?.tips?.my_ticket)
                    )
                    return
                }
                index++
            }
            return
        }
        // Stored before rebuildItems, because rebuildItems reads these fields rather than taking
        // them as arguments.
        recommendList = myCenterInfoResult.data?.recommend
        banner = myCenterInfoResult.data?.banner
        rebuildItems(myCenterInfoResult.data?.tips)
    }

    /**
     * On success the cached cover and image are cleared before the session takes the new profile
     * data. Row 0 is then rebound, since rebuildItems always puts the header first. The VIP slot
     * is corrected and row 1 is rebound if it is a VIP row.
     */
    private fun handleProfileResult(userProfileResult: UserProfileResult) {
        if (userProfileResult.isSuccess) {
            UserSession.getInstance().clearCoverAndImage(context)
            UserSession.getInstance().updateFromProfileData(context, userProfileResult.data)
            adapter.notifyItemChanged(0)
            updateLoginItem()
            if (adapter.items.size > 1) {
                val item = adapter.items[1]
                if (isVipItem(item)) {
                    adapter.notifyItemChanged(1)
                }
            }
        } else {
            ToastUtils.showShort(userProfileResult.message)
            // Follows up 500 ms after the toast; the callback goes through binding.root and so
            // depends on the view existing when it is posted.
            binding.root.postDelayed({ handleProfileError(userProfileResult) }, 500L)
        }
    }

    /**
     * Only error code -1001 clears app data and refreshes the header and VIP rows; any other
     * failure ends with the toast.
     */
    private fun handleProfileError(userProfileResult: UserProfileResult) {
        if (-1001 == userProfileResult.errorCode) {
            AppDataResetter.INSTANCE.clearAppData(context)
            adapter.notifyItemChanged(0)
            updateLoginItem()
            if (adapter.items.size > 1) {
                val item = adapter.items[1]
                if (isVipItem(item)) {
                    adapter.notifyItemChanged(1)
                }
            }
        }
    }

    /**
     * Finds the first VIP-slot row. The wanted type is VipItem when the user has a token and is an
     * audio VIP, otherwise LoginVipItem. Example: row 1 holds LoginVipItem and the user is now a
     * logged-in audio VIP, so showVip is true, item is VipItem is false, index becomes 1 and the
     * row is swapped. Lists with no VIP row, as built outside Chinese, are left alone.
     */
    private fun updateLoginItem() {
        var index = -1
        var position = 0
        for (item in adapter.items) {
            if (isVipItem(item)) {
                // Replace the VIP entry only when it no longer matches the login/VIP state
                val showVip = UserSession.hasAccessToken() && UserSession.isAudioVip()
                if (showVip != (item is VipItem)) {
                    index = position
                }
                break
            }
            position++
        }
        if (index != -1) {
            // Removing then inserting at the same index keeps the row count, which is why a change
            // notification is enough.
            adapter.list.removeAt(index)
            if (UserSession.hasAccessToken() && UserSession.isAudioVip()) {
                adapter.list.add(index, VipItem())
            } else {
                adapter.list.add(index, LoginVipItem())
            }
            adapter.notifyItemChanged(index)
        }
    }

    /**
     * Builds rows in a fixed order: header at 0, the VIP slot at 1 only in Chinese, the local
     * grid, the optional banner, then one row per recommendation section. handleProfileResult and
     * handleProfileError rely on positions 0 and 1. The first call from onActivityCreated passes
     * no tips, so the grid starts without ticket text.
     */
    private fun rebuildItems(myCenterTips: MyCenterTips? = null) {
        val listStatusAdapter = adapter
        val items = listStatusAdapter.list
        items.clear()
        items.add(HeaderItem())
        if (LanguageUtils.getLanguage() == FontLanguage.ZH) {
            if (UserSession.hasAccessToken() && UserSession.isAudioVip()) {
                items.add(VipItem())
            } else {
                items.add(LoginVipItem())
            }
        }
        // Recomputed here so later badge checks compare against the count actually rendered.
        messageCount = SystemMessageProvider.countUnread() + MangaMessageStore.countNewMessages()
        items.add(LocalItemTypeInfo(messageCount, myCenterTips?.my_ticket))
        val myCenterBanner = banner
        if (myCenterBanner != null) {
            items.add(BannerItem(myCenterBanner))
        }
        val recommends = recommendList
        if (recommends != null) {
            for (recommend in recommends) {
                items.add(RecommendModel(recommend))
            }
        }
        // The whole list was replaced, so a full refresh is used instead of per-row notifications.
        listStatusAdapter.notifyDataSetChanged()
    }

    /**
     * Like refreshMessageBadge but takes the count as pushed instead of recomputing it, and stores
     * it only when it differs.
     */
    override fun onMessageCountChanged(count: Int) {
        if (messageCount == count) {
            return
        }
        messageCount = count
        var index = 0
        for (item in adapter.items) {
            if (item is LocalItemTypeInfo) {
                adapter.notifyItemChanged(index, PersonLocalItemPayload(LocalItemType.LOCAL_ITEM_MESSAGE, count))
                break
            }
            index++
        }
    }

    override fun getPushType(): String {
        return "mycenter"
    }

    override fun onPreload(bundle: Bundle?) {
    }

    /**
     * The view model is bound first so that later refreshes can call it. Then come the favorites
     * sync, the pending-order check, the initial list, and a page lifecycle observer registered
     * with the id "27".
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        observeViewModel()
        syncUserData()
        applyImmersiveBar()
        rebuildItems()
        lifecycle.addObserver(PageStatObserver(context, "27"))
    }

    /**
     * Inflated without attaching, since the fragment manager adds the returned view to the
     * container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = MineListBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Dropping the binding releases the destroyed view; the binding getter throws until the next
     * onCreateView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Covers show/hide transactions, where onResume does not run again. onResume skips hidden
     * instances, so a hidden-then-shown tab refreshes through this path.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refreshItems()
            refreshMessageBadge()
            refreshProfile()
            applyImmersiveBar()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs the same four refreshes as un-hiding, but only while the fragment is visible.
        if (!isHidden) {
            refreshItems()
            refreshMessageBadge()
            refreshProfile()
            applyImmersiveBar()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity
        if (activity != null) {
            // Dark status bar text follows useImmersiveBar, which returns true; the bar is set up
            // only while attached.
            ImmersionBar.with(activity).statusBarDarkFont(useImmersiveBar()).init()
        }
        // Delegates are registered again on every view creation, because the adapter outlives the
        // view.
        setupView()
    }

    override fun getSpmId(): String {
        return SpmReporter.buildMainSpm("$pageName.0.0")
    }

    override fun enable(): Boolean {
        return false
    }

    /**
     * Scrolls only while userVisibleHint is true.
     */
    override fun scrollToTop() {
        if (userVisibleHint) {
            binding.recyclerView.smoothScrollToPosition(0)
        }
    }

    override fun useImmersiveBar(): Boolean {
        return true
    }
}
