/*
 * Base screen for paid comic episodes: it holds the current comic and the episode being unlocked,
 * and sends purchases through PayManager. The episodeCallback and buyCallback objects receive the
 * results and pass them to overridable hooks. It also runs an interstitial ad whose closing with a
 * reward buys the episode, keeps the per-comic auto-buy switch in step with the server over
 * EventBus, and builds its pay-related dialogs by tag. Set comicDetail before calling payEpisode,
 * buyEpisode or showPayDialog, because they dereference it with !!. When a purchase needs a login,
 * the episode and buy option are saved in fields and onLoginSuccess picks them up again.
 */
package com.sysato.comic.payment

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.NonNull
import androidx.fragment.app.Fragment
import appconfig.AppConfigCache
import appinfo.AppTypeHolder
import autobuy.AutoBuyStatusStore
import callbacks.AutoBuyDialogListener
import callbacks.AutoBuyStatusCallback
import callbacks.ReaderListener
import com.adcolony.sdk.x0_2
import com.android.billingclient.api.f0_2
import com.android.billingclient.api.f_2
import com.android.billingclient.api.r0_2
import com.blankj.utilcode.util.ToastUtils
import com.google.android.play.core.review.ReviewManagerFactory
import com.sysato.comic.account.model.AccountManager
import com.sysato.comic.account.model.UserProfileResultOld
import com.sysato.comic.activity.ReadActivity
import com.sysato.comic.activity.TitleBarActivity
import com.sysato.comic.apps.BaseActivity
import com.sysato.comic.base.ui.R
import com.sysato.comic.global.WebServiceConfigure
import com.sysato.comic.i18n.AppTypeConfig
import com.sysato.comic.layouts.dialog.DialogMessageConfirmView
import com.sysato.comic.layouts.dialog.IconDialogView
import com.sysato.comic.logics.FavoriteChangeFlag
import com.sysato.comic.models.ComicDetailEpisodesResult
import com.sysato.comic.models.ComicDetailResult
import com.sysato.comic.models.buy.BuyEpisodeInfoResult
import com.bravovio.ad.AdInterstitialView
import com.bravovio.web.HttpRequest
import com.bravovio.web.RequestError
import com.bravovio.web.RequestResult
import comicdata.EpisodeCache
import comicdata.FavoriteHelper
import comictype.ComicTypeChecker
import app.auth.AppConfig
import dialogcallbacks.DialogActionListener
import dialogs.ContentDialogFragment
import dialogs.OpenAutoBuyDialog
import episodeload.EpisodeLoadCallback
import helpers.AdRewardNotifier
import helpers.AnalyticsTracker
import helpers.ReloginHelper
import helpers.ReviewPrompt
import http.HttpClient
import http.HttpResponse
import http.ResponseCallback
import listeners.DialogCancelListener
import log.LogTags
import ads.AdListener2
import ads.AdRegistry
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import paycallbacks.BuyCallback
import paycallbacks.EpisodeUnlockCallback
import paycallbacks.PayEpisodeHost
import paymanager.PayManager
import paymodels.BuyError
import paymodels.BuyInfoResult
import paymodels.BuyResult
import paymodels.EpisodeViewEvent
import payoptions.BuyOption
import prefs.PreferenceHelper
import router.Router
import stats.EventReporter
import userstate.UserState

/**
 * Subclasses react to purchase and ad outcomes by overriding the empty hooks such as onBuyResult,
 * onAdPlayed, onAdDismissed, onPayError and onRetryClicked. Purchase, login and ad logic stays
 * here.
 */
open class PayEpisodeActivity : TitleBarActivity(), PayEpisodeHost {
    /**
     * Comic whose id keys every EpisodeCache lookup and auto-buy request. Lookup helpers return
     * null when it is unset, but the purchase path and the fail-dialog listeners dereference it
     * with !!.
     */
    var comicDetail: ComicDetailResult.ComicDetail? = null

    /**
     * Non-null only between showInterstitialAd and removeAd. The lifecycle callbacks and isAdReady
     * check it for null before forwarding.
     */
    var interstitialAd: AdInterstitialView? = null

    /**
     * The id, index and bundle of the episode currently being paid for. payEpisode and the unlock
     * callbacks write them so that onLoginSuccess, onHandleMessage and a rewarded ad close can
     * resume that same episode later.
     */
    var episodeId = 0

    var episodeIndex = 0

    var episodeBundle: Bundle? = null

    /**
     * 登录后需要继续执行的购买请求
     */
    var pendingBuyRequest: BuyOption? = null

    /**
     * Given to PayManager.buyEpisode, and to showPayDialog only when a pending buy option exists.
     * Its methods record the episode before branching so later steps know which one to continue.
     */
    var episodeCallback: EpisodeUnlockCallback = object : EpisodeUnlockCallback {
        // Records the episode first, so that a rewarded close in adListener buys this episode even
        // though the ad plays asynchronously. With no loaded ad, the ad_not_fill dialog is shown
        // instead.
        override fun onUnlockByAd(episode: ComicDetailEpisodesResult.ComicEpisode, bundle: Bundle?) {
            episodeId = episode.id
            episodeIndex = episode.index
            episodeBundle = bundle
            if (!isAdReady) {
                showDialog("ad_not_fill_dialog_tag")
                return
            }
            if (interstitialAd!!.isLoaded()) {
                interstitialAd!!.play()
                EventReporter.reportAdEvent(this@PayEpisodeActivity, "ad_click", adVendorName)
                EventReporter.reportAdShow(this@PayEpisodeActivity, "interstitial", adVendorName)
                f0_2.c(15, 0, null, 8)
            }
        }

        // Saves the option and the episode, then asks for login. After login succeeds, payEpisode
        // reaches showPayDialog, which hands this option back to PayManager once and clears it.
        override fun onNeedLogin(option: BuyOption, episode: ComicDetailEpisodesResult.ComicEpisode, bundle: Bundle?) {
            pendingBuyRequest = option
            episodeId = episode.id
            episodeIndex = episode.index
            episodeBundle = bundle
            showLoginPrompt()
        }

        override fun onEpisodeView(episode: EpisodeViewEvent) {
            onEpisodeViewed(episode)
        }

        override fun onError(error: BuyError) {
            handleBuyError(error)
        }

        // The callback's own episodeId parameter, not the stored field, goes to startRecharge
        // along with the option's tracking info.
        override fun onRecharge(episodeId: Int, option: BuyOption) {
            startRecharge(episodeId, "source_read_vip_free_item", option.trackInfo)
        }
    }

    /**
     * Given to PayManager.showPayDialog. Statuses 1 and 2 also pass the result message to
     * ToastUtils, and every result then reaches the onBuyResult hook.
     */
    var buyCallback: BuyCallback = object : BuyCallback {
        override fun onResult(result: BuyResult) {
            if (result.status == 1 || result.status == 2) {
                ToastUtils.a(result.message, Toast.LENGTH_SHORT)
            }
            onBuyResult(result)
        }

        // A missing info object routes to onBuyInfoEmpty rather than to onBuyEpisodeInfo.
        override fun onInfoLoaded(result: BuyInfoResult) {
            if (result.info != null) onBuyEpisodeInfo(result.info) else onBuyInfoEmpty()
        }
    }

    /**
     * 已浏览章节数，用于弹出开启自动购买的提示
     */
    var episodeViewCount = 0

    /**
     * Cleared the first time the auto-buy dialog is offered, and nothing in this class sets it
     * back to true, so the offer appears at most once per activity instance.
     */
    var autoBuyPromptEnabled = true

    /**
     * Mirrors the server's auto-buy switch: 1 on, -1 off, and 0 when there is no comic or no login
     * (see refreshAutoBuyStatus). The auto-buy offer in onEpisodeViewed requires -1.
     */
    var autoBuyStatus = 0

    /**
     * Attached by createDialogFragmentWithBundle to each ContentDialogFragment, so the dialog's
     * action leads to the onRetryClicked hook.
     */
    var retryCallback: DialogActionListener = object : DialogActionListener {
        override fun onAction() {
            onRetryClicked()
        }
    }

    /**
     * Handles the recharge button of the buy_episode_fail dialog. The episode id comes from the
     * view tag that createDialogView sets. The analytics params fall back to comic id -1 and
     * content type 0 when no comic is set.
     */
    var rechargeClickListener = View.OnClickListener { view ->
        dismissDialog("buy_episode_fail_dialog_tag")
        val comicDetail = comicDetail
        val comicId = comicDetail?.id ?: -1
        val contentType = comicDetail?.type ?: 0
        val episodeId = view.tag as Int
        val detailParams = android.support.v4.media.session.a_2.b("cartoon_id", comicId)
        detailParams.putString("content_type", getContentType(contentType))
        detailParams.putInt("episode_id", episodeId)
        AnalyticsTracker.trackClick("episode_pay.pay_failed_dialog_recharge.0", detailParams)
        onRetryClicked()
        // The recharge is started with episode id 0, while the clicked episode id goes only into
        // the tracking params and the report.
        startRecharge(0, "source_read_buy_failed_dialog", AnalyticsTracker.buildTrackInfo("episode_pay.pay_failed_dialog_recharge.0"))
        EventReporter.reportRechargeClick(this, comicId, episodeId, f_2.c(this.comicDetail!!.type))
    }

    /**
     * Handles the mission button of the same dialog. A logged-in user gets the mission page
     * through Router, and anyone else gets the login prompt first.
     */
    var missionClickListener = View.OnClickListener { view ->
        dismissDialog("buy_episode_fail_dialog_tag")
        val comicDetail = comicDetail
        val comicId = comicDetail?.id ?: -1
        val contentType = comicDetail?.type ?: 0
        val episodeId = view.tag as Int
        val detailParams = android.support.v4.media.session.a_2.b("cartoon_id", comicId)
        detailParams.putString("content_type", getContentType(contentType))
        detailParams.putInt("episode_id", episodeId)
        AnalyticsTracker.trackClick("episode_pay.pay_failed_dialog_mission.0", detailParams)
        onRetryClicked()
        if (AccountManager.isLogin()) {
            Router.open(this, WebServiceConfigure.getMissionUrl())
        } else {
            showLoginPrompt()
        }
        EventReporter.reportMissionClick(this, comicId, episodeId, f_2.c(this.comicDetail!!.type))
    }

    /**
     * Handles the close control of the same dialog. It reads the episode id from the view tag like
     * the other two listeners, then tracks the click, calls onRetryClicked and reports it.
     */
    var closeClickListener = View.OnClickListener { view ->
        dismissDialog("buy_episode_fail_dialog_tag")
        val comicDetail = comicDetail
        val comicId = comicDetail?.id ?: -1
        val contentType = comicDetail?.type ?: 0
        val episodeId = view.tag as Int
        val detailParams = android.support.v4.media.session.a_2.b("cartoon_id", comicId)
        detailParams.putString("content_type", getContentType(contentType))
        detailParams.putInt("episode_id", episodeId)
        AnalyticsTracker.trackClick("episode_pay.pay_failed_dialog_close.0", detailParams)
        onRetryClicked()
        EventReporter.reportCloseClick(this, comicId, episodeId, f_2.c(this.comicDetail!!.type))
    }

    /**
     * Dispatches purchase errors by code. -1001 passes the message to ToastUtils and then re-logs
     * in. -3001 goes to the onPayError hook. -3002 opens the discount-error dialog, whose OK
     * button retries the same episode. Any other code only passes the message to ToastUtils.
     */
    fun handleBuyError(a: BuyError) {
        val code = a.code
        when (code) {
            -1001 -> {
                ToastUtils.a(a.message, Toast.LENGTH_SHORT)
                ReloginHelper.relogin(this)
            }
            -3001 -> onPayError(a)
            -3002 -> {
                val args = Bundle()
                args.putInt("episode_id", a.episodeId)
                args.putInt("episode_index", a.episodeIndex)
                args.putString("dialog_message", a.message)
                showDialogWithBundle("buy_episode_by_discount_error", args)
            }
            else -> {
                ToastUtils.a(a.message, Toast.LENGTH_SHORT)
            }
        }
    }

    /**
     * Registered on each interstitial created by showInterstitialAd. The shown, closed and failed
     * callbacks hop to the UI thread because they touch dialogs and hooks. The loaded, error and
     * clicked callbacks do nothing.
     */
    var adListener: AdListener2 = object : AdListener2 {
        override fun onAdLoaded(totalTimeMs: Int) {
        }

        override fun onAdError(errorMessage: String) {
        }

        override fun onAdShown(adType: Int, totalTimeMs: Int) {
            runOnUiThread(object : Runnable {
                override fun run() {
                    onAdPlayed()
                }
            })
        }

        override fun onAdClicked(adType: Int) {
        }

        // When result is true, the reward was earned, and the episode recorded by onUnlockByAd is
        // bought with option type 1000. Otherwise an ad_support event is reported and the
        // reward-needed message is shown. onAdDismissed runs in both cases, after any buy request
        // has been started.
        override fun onAdClosed(adType: Int, result: Boolean) {
            runOnUiThread(object : Runnable {
                override fun run() {
                    val vendorName = AdRegistry.vendorName(adType)
                    EventReporter.reportAdEvent(this@PayEpisodeActivity, "ad_dismiss_success", vendorName)
                    if (result) {
                        // 看完激励广告后解锁章节
                        val option = BuyOption()
                        option.type = 1000
                        buyEpisode(episodeId, option)
                        AdRewardNotifier.notifyRewarded()
                    } else {
                        EventReporter.reportAdEvent(this@PayEpisodeActivity, "ad_support", null)
                        ToastUtils.d(getString(R.string.base_res_pay_pay_episode_ad_unlock_need_reward_message))
                    }
                    onAdDismissed()
                }
            })
        }

        override fun onAdFailedToShow(adType: Int) {
            runOnUiThread(object : Runnable {
                override fun run() {
                    onAdFailed()
                }
            })
        }
    }

    var autoBuyDialogListener = AutoBuyDialogListener(this)

    var readerListener = ReaderListener(this)

    open fun onBuyResult(a: BuyResult) {}

    open fun onAdDismissed() {}

    open fun onAdFailed() {}

    open fun onAdPlayed() {}

    /**
     * Counts viewed episodes. Example: for a comic or fiction title with the switch off (-1), the
     * 10th view disables further offers, resets the count and shows OpenAutoBuyDialog tagged
     * open_auto_buy, unless the fragment manager check returns true. With status 0, the count
     * keeps rising and the first view after the status becomes -1 triggers the offer.
     */
    open fun onEpisodeViewed(episode: EpisodeViewEvent?) {
        episodeViewCount++
        if ((ComicTypeChecker.isComic(comicDetail) || ComicTypeChecker.isFiction(comicDetail))
            && autoBuyPromptEnabled) {
            if (episodeViewCount >= 10 && autoBuyStatus == -1) {
                autoBuyPromptEnabled = false
                episodeViewCount = 0
                if (!supportFragmentManager.V()) {
                    val dialog = OpenAutoBuyDialog()
                    dialog.listener = autoBuyDialogListener
                    dialog.show(supportFragmentManager, "open_auto_buy")
                }
            }
        }
    }

    open fun onRetryClicked() {}

    open fun onLoginFailed() {}

    open fun onUserProfileUpdated() {}

    /**
     * Registers this activity in PayManager.hosts under index, holding PayManager.lock. Pair it
     * with unregisterPayListener using the same index.
     */
    fun registerPayListener(index: Int) {
        synchronized(PayManager.lock) {
            PayManager.hosts.put(index, this)
        }
    }

    open fun onPayError(a: BuyError) {}

    fun unregisterPayListener(index: Int) {
        synchronized(PayManager.lock) {
            PayManager.hosts.remove(index)
        }
    }

    open fun onBuyInfoEmpty() {}

    /**
     * The new-user reward dialog needs four things: no login, show_gift still false, zero recorded
     * logins and a cached app config. show_gift becomes true only when the dialog's login button
     * is pressed, so the dialog can appear again on later info loads until then.
     */
    open fun onBuyEpisodeInfo(info: BuyEpisodeInfoResult.BuyEpisodeInfo?) {
        if (!AccountManager.isLogin() && !PreferenceHelper.getBoolean("show_gift", false)) {
            val isNewUser = (UserState.getLoginTimes() == 0)
            if (isNewUser) {
                AppConfigCache.config?.let {
                    val args = Bundle(1)
                    args.putInt("read_coupon", it.read_coupon_count)
                    showDialogWithBundle("new_user_login_reward_tag", args)
                }
            }
        }
        // Ad unlock types 1 and 2 report an ad_support event, and other values report nothing.
        info?.run {
            when (info.ad_unlock_type) {
                1, 2 -> {
                    EventReporter.reportAdEvent(this@PayEpisodeActivity, "ad_support", null)
                }
            }
        }
    }

    /**
     * 自动购买状态http请求
     * @param status  -1:关闭自动购买;1:开启自动购买
     */
    fun requestAutoBuyStatus(comicId: Int, status: Int) {
        // When logged in, sends cartoon_id and status to the auto-buy endpoint and attaches extras
        // with the same values under cartoon_id and type. subscribeCartoonResult and
        // onRequestError read those extras back. When logged out, stores a type-100 BuyOption with
        // the status and shows the login prompt.
        if (AccountManager.isLogin()) {
            val url = (AppConfig.getApiHost() + "buy/setStatusForAutomaticSubscription")
            val r = HttpRequest.create(url)
            r.setRefresh(true)
            r.addQuery("cartoon_id", comicId)
            r.addQuery("status", status)
            val extra = run {
                val args = Bundle(2)
                args.putInt("cartoon_id", comicId)
                args.putInt("type", status)
                args
            }
            HttpClient.enqueue(r, RequestResult::class.java, eventBus, AppConfig.SERVICE_AUTO_BUY, extra)
            pendingBuyRequest = null
        } else {
            pendingBuyRequest = BuyOption()
            pendingBuyRequest!!.type = 100
            pendingBuyRequest!!.status = status
            showLoginPrompt()
        }
    }

    open fun setAutoBuyStatus(status: Int) {
        autoBuyStatus = status
    }

    /**
     * 如果自动订阅状态发生变化http请求变更自动订阅状态
     */
    fun setAutoBuyEnabled(enable: Boolean) {
        // Compares against the cached AutoBuyStatusStore value, not autoBuyStatus. Example:
        // enable=true with a stored -1 requests status 1 and reports switch value 1. A stored 0
        // never sends a request in either direction.
        val detail = comicDetail ?: return
        val status = AutoBuyStatusStore.get(detail.id)
        if (enable && status == -1) {
            requestAutoBuyStatus(detail.id, 1)
            EventReporter.reportAutoBuySwitch(this, 1, comicDetail!!.id, f_2.c(comicDetail!!.type))
        } else if (!enable && status == 1) {
            requestAutoBuyStatus(detail.id, -1)
            EventReporter.reportAutoBuySwitch(this, 0, comicDetail!!.id, f_2.c(comicDetail!!.type))
        }
    }

    /**
     * http请求自动购买状态
     */
    fun refreshAutoBuyStatus() {
        // Called from onRestart. Without a comic or a login, the status is set to 0 immediately.
        // Otherwise AutoBuyStatusStore fetches it and reports back through AutoBuyStatusCallback.
        if (comicDetail == null || !AccountManager.isLogin()) {
            setAutoBuyStatus(0)
        } else {
            AutoBuyStatusStore.fetch(comicDetail!!.id, AutoBuyStatusCallback(this))
        }
    }

    /**
     * Used by the rewarded-ad path. It buys only a cached episode and uses the stored
     * episodeBundle field, not a parameter. A cache miss shows the episode-loading failure string.
     */
    fun buyEpisode(episodeId: Int, option: BuyOption) {
        val detail = comicDetail!!
        val episode = EpisodeCache.findById(detail.id, episodeId)
        if (episode != null) {
            PayManager.buyEpisode(this, detail.id, episode, option, episodeBundle, episodeCallback)
        } else {
            ToastUtils.a(
                getString(R.string.base_res_cmui_all_loading_episode_fail),
                Toast.LENGTH_SHORT
            )
        }
    }

    open fun payEpisodeWithoutBundle(episodeId: Int, episodeIndex: Int) {
        payEpisode(episodeId, episodeIndex, null)
    }

    /**
     * 章节信息不存在时先根据index重新获取章节信息
     */
    fun payEpisode(episodeId: Int, episodeIndex: Int, episodeBundle: Bundle?) {
        // The fields are stored before anything else so that a login or payment interruption can
        // resume this call. An uncached episode is first loaded by index, and the callback then
        // shows the pay dialog with this call's own arguments.
        this.episodeId = episodeId
        this.episodeIndex = episodeIndex
        this.episodeBundle = episodeBundle
        val detail = comicDetail!!
        val episode = EpisodeCache.findById(detail.id, episodeId)
        if (episode != null) {
            showPayDialog(episodeId, episodeBundle)
        } else {
            EpisodeCache.load(detail.id, episodeIndex, object : EpisodeLoadCallback() {
                override fun onFailed(errorCode: Int, comicId: Int) {
                    ToastUtils.a(getString(R.string.base_res_cmui_all_loading_episode_fail), Toast.LENGTH_SHORT)
                }
                override fun onLoaded(detailHigthVersion: Int, detailVersion: Int, episodes: ArrayList<ComicDetailEpisodesResult.ComicEpisode>?) {
                    showPayDialog(episodeId, episodeBundle)
                }
            })
        }
    }

    /**
     * Without a pending option, PayManager receives null for both the option and the unlock
     * callback. With one, it receives the option and episodeCallback, and the option is cleared so
     * it is used only once.
     */
    fun showPayDialog(episodeId: Int, episodeBundle: Bundle?) {
        val option = pendingBuyRequest
        if (option == null) {
            val detail = comicDetail!!
            PayManager.showPayDialog(this, detail.id, EpisodeCache.findById(detail.id, episodeId), episodeBundle, buyCallback, null, null)
        } else {
            val detail = comicDetail!!
            PayManager.showPayDialog(this, detail.id, EpisodeCache.findById(detail.id, episodeId), episodeBundle, buyCallback, option, episodeCallback)
            pendingBuyRequest = null
        }
    }

    /**
     * Any existing ad is removed first, so a null container leaves the activity with no ad at all.
     * The new view auto-loads with the configured key, reports to adListener and is added to the
     * given container.
     */
    fun showInterstitialAd(container: ViewGroup?) {
        if (interstitialAd != null) {
            removeAd(container)
        }
        if (container == null) {
            return
        }

        interstitialAd = AdInterstitialView(this)
        interstitialAd!!.autoLoad = true
        interstitialAd!!.setAdKey(AppConfig.getAdKey())
        interstitialAd!!.setListener(adListener)
        interstitialAd!!.showAd()
        container.addView(interstitialAd)
    }

    /**
     * Detaching the listener before dropping the reference stops adListener from receiving
     * callbacks from the discarded view.
     */
    fun removeAd(container: ViewGroup?) {
        container?.removeView(interstitialAd)
        if (interstitialAd != null) {
            interstitialAd!!.setListener(null)
            interstitialAd = null
        }
    }

    /**
     * Being ready requires both a created ad view and a loaded ad. onUnlockByAd falls back to the
     * ad_not_fill dialog when this is false.
     */
    val isAdReady: Boolean
        get() = interstitialAd != null && interstitialAd!!.isLoaded()

    /**
     * Looks up the cached episode by index for the current comic, and returns null when no comic
     * is set.
     */
    fun findEpisode(episodeIndex: Int): ComicDetailEpisodesResult.ComicEpisode? {
        val detail = comicDetail ?: return null
        return EpisodeCache.findByIndex(detail.id, episodeIndex)
    }

    /**
     * Same lookup by index in EpisodeCache, returning null when no comic is set.
     */
    fun findCachedEpisode(episodeIndex: Int): ComicDetailEpisodesResult.ComicEpisode? {
        val detail = comicDetail ?: return null
        return EpisodeCache.findByIndex(detail.id, episodeIndex)
    }

    final override fun showLoading() {
        showDialog("show_loading")
    }

    /**
     * Example: a count of 2 returns false and shows nothing, while 3 or more opens the
     * add-favorite dialog, whose buttons both leave the activity, and returns true.
     */
    fun showFavoritePromptIfNeeded(completedCount: Int): Boolean {
        if (completedCount >= 3) {
            showDialog("ADD_FAVORITE_DIALOG_TAG")
            return true
        }
        return false
    }

    final override fun hideLoading() {
        dismissDialog("show_loading")
    }

    //判断当前界面是不是Reader
    open fun isReader(): Boolean {
        return this is ReadActivity
    }

    fun getEpisodeList(): ArrayList<ComicDetailEpisodesResult.ComicEpisode>? {
        val detail = comicDetail ?: return null
        return EpisodeCache.getList(detail.id)
    }

    /**
     * Linear scan that returns the first non-null episode whose index matches. A null or empty
     * list gives null.
     */
    fun findEpisodeInList(episodes: ArrayList<ComicDetailEpisodesResult.ComicEpisode>?, episodeIndex: Int): ComicDetailEpisodesResult.ComicEpisode? {
        if (episodes != null && episodes.size > 0) {
            for (i in 0 until episodes.size) {
                if (episodes[i] != null && episodes[i].index == episodeIndex) {
                    return episodes[i]
                }
            }
        }
        return null
    }

    /**
     * Vendor of the current interstitial, passed into the ad event reports. It is null when no ad
     * view exists.
     */
    val adVendorName: String?
        get() = if (interstitialAd != null) interstitialAd!!.adVendor else null

    /**
     * Message 10000 is honoured only when a comic is set, and it resumes payEpisode with the
     * stored fields. Other message codes are ignored.
     */
    override fun onHandleMessage(msg: Message) {
        when (msg.what) {
            // 购买成功后继续当前章节
            10000 -> if (comicDetail != null) {
                payEpisode(episodeId, episodeIndex, episodeBundle)
            }
        }
    }

    /**
     * Builds dialog content by tag and falls back to the superclass for unknown tags. Every branch
     * that reads args dereferences it with !!, so callers must pass a bundle for those tags.
     */
    final override fun createDialogView(tag: String, args: Bundle?): View? {
        if ("buy_episode_fail_dialog_tag" == tag) {
            val msg = args!!.getString("return_message", null)
            val episodeId = args.getInt("episode_id", -1)
            // An empty or missing return_message falls back to the money-empty string. A missing
            // episode_id defaults to -1, which the tags then pass to the click listeners.
            val returnMessage = if (TextUtils.isEmpty(msg)) getString(R.string.base_res_cmui_all_money_empty) else msg
            val content = LayoutInflater.from(this).inflate(
                R.layout.base_ui_dialog_mili_not_enough_content_view, null
            ) as View
            val view = content.findViewById<TextView>(R.id.item_title)
            view.text = returnMessage
            val recharge = content.findViewById<View>(R.id.item_recharge)
            val mission = content.findViewById<View>(R.id.item_mission)
            recharge.tag = episodeId
            mission.tag = episodeId
            recharge.setOnClickListener(rechargeClickListener)
            mission.setOnClickListener(missionClickListener)
            return IconDialogView(this).apply {
                setIconResource(R.drawable.base_ui_ic_mili_not_enough)
                setContentView(content)
                setCloseClickListener(episodeId, closeClickListener)
            }
        } else if ("new_user_login_reward_tag" == tag) {
            val readCouponCount = args!!.getInt("read_coupon")
            val content = LayoutInflater.from(this).inflate(R.layout.base_ui_dialog_new_user_reward_layout, null) as View
            content.findViewById<TextView>(R.id.read_coupon_count).text =
                resources.getString(R.string.base_res_pay_pay_episode_new_user_read_coupon_count, readCouponCount)
            val readCouponImageView = content.findViewById<ImageView>(R.id.reward_read_coupon_icon)
            content.findViewById<View>(R.id.item_login).setOnClickListener(View.OnClickListener {
                dismissDialog("new_user_login_reward_tag")
                PreferenceHelper.putBoolean("show_gift", true)
                showLoginPrompt()
            })
            return IconDialogView(this).apply {
                when (AppTypeHolder.appType) {
                    AppTypeConfig.EN -> {
                        setBigIconResource(R.drawable.base_ui_ic_reward_en_icon)
                        readCouponImageView.setImageResource(R.drawable.base_ui_ic_reward_en_read_coupon)
                    }
                    AppTypeConfig.ZH -> {
                        setBigIconResource(R.drawable.base_ui_ic_reward_icon)
                        readCouponImageView.setImageResource(R.drawable.base_ui_ic_reward_read_coupon)
                    }
                    else -> {
                        setBigIconResource(R.drawable.base_ui_ic_reward_icon)
                        readCouponImageView.setImageResource(R.drawable.base_ui_ic_reward_read_coupon)
                    }
                }
                setContentView(content)
                setCancelListener(DialogCancelListener(this@PayEpisodeActivity, 8))
            }
        } else if ("ad_not_fill_dialog_tag" == tag) {
            val content = LayoutInflater.from(this).inflate(
                R.layout.base_ui_dialog_ad_not_fill_content_view, null
            ) as View
            val confirmButton = content.findViewById<View>(R.id.item_confirm)
            confirmButton!!.setOnClickListener(View.OnClickListener {
                dismissDialog("ad_not_fill_dialog_tag")
            })
            return IconDialogView(this).apply {
                setIconResource(R.drawable.base_ui_ic_ad_not_fill)
                setContentView(content)
            }
        } else if ("ADD_FAVORITE_DIALOG_TAG" == tag) {
            return DialogMessageConfirmView(this).apply {
                setMessage(R.string.base_res_cmui_all_add_favorite_dialog_message)
                setConfirmText(R.string.base_res_cmui_all_add_favorite_dialog_ok)
                setCancelText(R.string.base_res_cmui_all_add_favorite_dialog_cancel)
                setConfirmClickListener {
                    FavoriteHelper.add(this@PayEpisodeActivity, comicDetail)
                    FavoriteChangeFlag.changed = true
                    dismissDialog("ADD_FAVORITE_DIALOG_TAG")
                    exitActivity()
                }
                setCancelClickListener {
                    dismissDialog("ADD_FAVORITE_DIALOG_TAG")
                    exitActivity()
                }
            }
        } else if ("buy_episode_by_discount_error" == tag) {
            val message = args!!.getString("dialog_message")
            val episodeId = args.getInt("episode_id")
            val episodeIndex = args.getInt("episode_index")
            return DialogMessageConfirmView(this).apply {
                setCancelViewVisible(false)
                setMessage(message)
                setConfirmText(R.string.base_ui_cmui_all_dialog_ok)
                setConfirmClickListener {
                    dismissDialog("buy_episode_by_discount_error")
                    payEpisodeWithoutBundle(episodeId, episodeIndex)
                }
            }
        }
        return super.createDialogView(tag, args)
    }

    /**
     * show_loading gets its own fragment. Any other tag comes from the superclass, and a
     * ContentDialogFragment result gets retryCallback attached.
     */
    final override fun createDialogFragmentWithBundle(tag: String, args: Bundle?): Fragment? {
        if ("show_loading" == tag) {
            return android.support.v4.media.e_2.f(false)
        }
        val fragment = super.createDialogFragmentWithBundle(tag, args)
        if (fragment is ContentDialogFragment) {
            fragment.actionListener = retryCallback
        }
        return fragment
    }

    fun getShareUrl(): String? {
        val detail = comicDetail ?: return null
        return detail.share_url
    }

    /**
     * Wraps content views from createDialogView. With autoDismiss off, the click handlers in
     * createDialogView call dismissDialog themselves.
     */
    override fun wrapInFragment(content: View?): Fragment? {
        if (content != null) {
            val f = ContentDialogFragment.newInstance()
            f.contentView = content
            f.autoDismiss = false
            return f
        }
        return null
    }

    /**
     * Dropping the pending option keeps a later showPayDialog from reusing a buy choice made
     * before the cancelled login.
     */
    override fun onLoginCanceled() {
        pendingBuyRequest = null
    }

    // 阅读器首次显示引导图，否则继续被登录中断的章节购买
    override fun onLoginSuccess(type: Int) {
        // Inside a reader whose guide flag is still true (the default), the guide is shown instead
        // of resuming a purchase. It starts at image 0 with tag 0 and is added full-screen to the
        // decor view, since -1 is MATCH_PARENT. Chinese builds use their own image set.
        if (PreferenceHelper.getBoolean(AppConfig.READER_GUIDE_KEY, true) && isReader()) {
            val key = AppConfig.READER_GUIDE_KEY
            if (PreferenceHelper.getBoolean(key, true)) {
                if (AppConfig.READER_GUIDE_KEY == key) {
                    if (AppTypeHolder.appType == AppTypeConfig.ZH) {
                        guideImages = BaseActivity.GUIDE_IMAGES_ZH
                    } else {
                        guideImages = BaseActivity.GUIDE_IMAGES_DEFAULT
                    }
                } else {
                    guideImages = null
                }
                if (guideImages != null) {
                    guideKey = key
                    showingGuide = true
                    guideView = ImageView(this)
                    guideView.scaleType = ImageView.ScaleType.FIT_XY
                    guideView.setOnClickListener(guideClickListener)
                    guideView.tag = 0
                    guideView.setImageResource(guideImages[0])
                    val decorView: ViewGroup = window.decorView as FrameLayout
                    val params = FrameLayout.LayoutParams(-1, -1)
                    decorView.addView(guideView, params)
                }
            }
        } else {
            // An episode id of 0, the default, means nothing was being bought, so no payment
            // resumes.
            val id = episodeId
            if (id > 0) {
                payEpisode(id, episodeIndex, episodeBundle)
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerEventBus()
        if (AccountManager.isLogin()) {
            x0_2.w(eventBus)
        }
    }

    /**
     * Unregisters from the event bus, destroys the ad loader, and clears the ReviewPrompt
     * references that onResume may have set.
     */
    public override fun onDestroy() {
        super.onDestroy()
        unregisterEventBus()
        if (interstitialAd != null) {
            val adEnv = interstitialAd!!.adLoader
            adEnv?.destroy()
        }
        ReviewPrompt.reviewManager = null
        ReviewPrompt.reviewInfo = null
    }

    /**
     * Forwards the pause to the ad view, if one exists, so it follows the activity lifecycle.
     */
    public override fun onPause() {
        super.onPause()
        if (interstitialAd != null) {
            interstitialAd!!.pause()
        }
    }

    /**
     * Handles only auto-buy request failures, and only for the comic currently shown. The extras
     * type picks the open or close failure message, and the status reverts to the cached store
     * value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRequestError(error: RequestError) {
        if (error.errorCode == AppConfig.SERVICE_AUTO_BUY) {
            dismissDialog("show_loading")
            val extras = error.extras
            val comicId = extras.getInt("cartoon_id", -1)
            val detail = comicDetail
            if (detail != null && comicId == detail.id) {
                val type = extras.getInt("type", 0)
                if (type == 1) {
                    ToastUtils.d(getString(R.string.base_res_pay_all_open_auto_buy_episode_failed))
                } else if (type == -1) {
                    ToastUtils.d(getString(R.string.base_res_pay_all_close_auto_buy_episode_failed))
                }
                setAutoBuyStatus(AutoBuyStatusStore.get(comicId))
            }
        }
    }

    /**
     * When ReviewPrompt allows it, a review manager is created and stored in ReviewPrompt before
     * the review flow is requested. Then the ad view, if any, is resumed.
     */
    public override fun onResume() {
        super.onResume()
        if (ReviewPrompt.isEnabled() && ReviewPrompt.shouldShow(this)) {
            ReviewManagerFactory.create(this).also { ReviewPrompt.reviewManager = it }
                .requestReviewFlow().addOnCompleteListener(com.adcolony.sdk.u_2.a)
        }
        if (interstitialAd != null) {
            interstitialAd!!.resume()
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val adEnv = if (interstitialAd != null) interstitialAd!!.adLoader else null
        // Only request 1000 with result 1005 and data is handled. A true pay_success refreshes the
        // user profile, and false calls onLoginFailed.
        if (requestCode == 1000 && 1005 == resultCode && data != null) {
            if (data.getBooleanExtra("pay_success", false)) {
                showDialog("show_loading")
                // The loading dialog is dismissed only for user-profile responses. A successful
                // profile replaces the stored account and fires onUserProfileUpdated. Missing data
                // shows the update-failed string, and an unsuccessful result changes nothing.
                x0_2.v(object : ResponseCallback() {
                    override fun onResponse(httpResponse: HttpResponse) {
                        if (AppConfig.SERVICE_USER_PROFILE == httpResponse.serviceCode) {
                            dismissDialog("show_loading")
                            val `object` = httpResponse.data
                            if (`object` != null) {
                                val userProfileResult = `object` as UserProfileResultOld
                                if (userProfileResult.isSuccess) {
                                    val userProfile = userProfileResult.data
                                    val manager = AccountManager.getInstance()
                                    manager.reset(this@PayEpisodeActivity)
                                    manager.saveProfile(this@PayEpisodeActivity, userProfile)
                                    onUserProfileUpdated()
                                }
                                return
                            }
                            ToastUtils.a(getString(R.string.base_ui_download_download_select_update_user_profile_failed), Toast.LENGTH_SHORT)
                        }
                    }
                })
            } else {
                onLoginFailed()
            }
        }
    }

    /**
     * Coming back from another screen re-reads the auto-buy status, since it may have changed
     * meanwhile.
     */
    public override fun onRestart() {
        super.onRestart()
        refreshAutoBuyStatus()
    }

    public override fun onStart() {
        super.onStart()
        if (interstitialAd != null) {
            interstitialAd!!.start()
        }
    }

    final override fun onRequestPermissionsResult(requestCode: Int, @NonNull permissions: Array<String>, @NonNull grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (interstitialAd != null) {
            val adEnv = interstitialAd!!.adLoader
        }
    }

    public override fun onStop() {
        super.onStop()
        if (interstitialAd != null) {
            interstitialAd!!.stop()
        }
    }

    /**
     * A successful check resets the account before saving the new profile. Error -1001 triggers a
     * re-login, the same as in handleBuyError.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCheckUserLoginValidity(result: UserProfileResultOld) {
        if (result.isSuccess) {
            AccountManager.getInstance().reset(this)
            AccountManager.getInstance().saveProfile(this, result.data)
        } else if (result.error_code == -1001) {
            ReloginHelper.relogin(this)
        }
    }

    /**
     * Example: a successful close (type -1) for comic 5 while comic 5 is shown stores -1 for 5,
     * sets autoBuyStatus to -1 and shows the close-success string. On failure, the status reverts
     * to the store value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun subscribeCartoonResult(result: RequestResult) {
        if (result.mServiceCode == AppConfig.SERVICE_AUTO_BUY) {
            val type = result.mParams.getInt("type", 0)
            if (result.isSuccess) {
                val comicId = result.mParams.getInt("cartoon_id", -1)
                // The store is written under its lock before the current-comic check, so results
                // for other comics still update the cache.
                synchronized(AutoBuyStatusStore.lock) { AutoBuyStatusStore.statuses.put(comicId, type) }
                val detail = comicDetail ?: return
                if (comicId == detail.id) {
                    setAutoBuyStatus(type)
                    if (type == 1) {
                        ToastUtils.d(getString(R.string.base_res_pay_all_open_auto_buy_episode_success))
                    } else if (type == -1) {
                        ToastUtils.d(getString(R.string.base_res_pay_all_close_auto_buy_episode_success))
                    }
                }
            } else {
                if (type == 1) {
                    ToastUtils.d(getString(R.string.base_res_pay_all_open_auto_buy_episode_failed))
                } else if (type == -1) {
                    ToastUtils.d(getString(R.string.base_res_pay_all_close_auto_buy_episode_failed))
                }
                val detail = comicDetail ?: return
                setAutoBuyStatus(AutoBuyStatusStore.get(detail.id))
            }
        }
    }

    open fun onPayEpisodeBuyOptionUnused() {}

    companion object {
        init {
            LogTags.tag(PayEpisodeActivity::class.java)
        }

        @JvmField
        val TAG: String = r0_2.c("PayEpisodeActivity")

        /**
         * Maps the comic type to the analytics content_type string. Example: 3 gives "fiction",
         * and 0, the fallback used when no comic is set, gives "unknown".
         */
        @JvmStatic
        fun getContentType(type: Int): String {
            return when(type) {
                -1 -> "url_action"
                1 -> "comic"
                2 -> "video"
                3 -> "fiction"
                4 -> "sound_fiction"
                else -> "unknown"
            }
        }
    }
}
