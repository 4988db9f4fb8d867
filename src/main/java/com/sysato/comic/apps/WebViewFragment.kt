/*
 * Hosts one web page in a fragment and links it to native app features. onCreate reads the target
 * url from the arguments. onViewCreated wires the WebView with a navigation client, a
 * fullscreen-video chrome client, an ad listener and a JavaScript object named community, then
 * calls loadUrl, which adds the access token to the load parameters when it applies. Page scripts,
 * through that object and the QxWebClient callbacks, set flags such as hasShareButton or hasReport
 * and call invalidateOptionsMenu; onCreateOptionsMenu reads those flags to choose which toolbar
 * items show. Link taps go to the app router first and only load inside the WebView when no route
 * takes them.
 */
package com.sysato.comic.apps

import app.account2.UserSession as UserAccount
import app.analytics.ShareTrackerHub
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import api.CommunityApi
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sysato.comic.R
import com.sysato.comic.models.PostResult
import com.sysato.comic.usetime.UseTimeTracker
import com.bravovio.ad.AdListener
import com.bravovio.ad.AdManager
import com.bravovio.comic.base.res.R.drawable
import com.bravovio.comic.base.res.R.string
import com.bravovio.thirdparty.ShareBundle
import com.bravovio.thirdparty.ThirdPartyRouter
import com.bravovio.web.ResponseCallback
import com.bravovio.web.HttpRequest
import com.bravovio.web.WebResponse
import com.bravovio.webview.QxWebClient
import com.bravovio.webview.QxWebView
import common.HomeTopicEvents
import common.HomeTopicHelper
import app.dormenix.WebDialogs
import comic.views.WebPageBinding
import app.dialog4.BlockReportDialog
import com.sysato.comic.apps.RefreshListener as MenuOpenListener
import app.threads.MainExecutor
import feature.FeatureToggle
import app.nav.MatchedRoute
import app.navigation.AppRouter as Navigator
import page.BackPressHandler
import page.ToolbarHost
import reward.RewardVideoHelper
import app.router.RouterFacade
import callback.ResultCallback
import task.ManagedTask
import task.TaskQueues
import com.sysato.comic.page.lifecycle.PageObserver
import app.user.UserPrefs
import utils.AdRewardHelper
import app.comic.util2.GoodCommentUtils
import app.comic.util2.ViewClickListener
import app.comic.util2.ViewListenerHolder
import app.comic.util2.CommunityAgreementHelper
import app.comic.util2.Logger
import app.comic.util2.FastLoginDialogHelper
import app.dialog4.ValueListener
import app.rank.BaseFragment
import app.comic.util2.SpmReporter
import app.dialog4.ConfirmDialog
import java.util.HashMap

/**
 * Implements several callback interfaces so the host and dialogs can drive it: back presses walk
 * the WebView history, toolbar calls show or hide the toolbar, and onCountChanged reloads the
 * page.
 */
class WebViewFragment : BaseFragment(), BackPressHandler, ToolbarHost, MenuOpenListener, FeatureToggle,
    PageInfoProvider, ValueListener {
    companion object {
        /**
         * Tag used for the Logger.debug calls in onRefresh and requestLogin.
         */
        private val TAG = Logger.getTag(WebViewFragment::class.java)

    }

    /**
     * Registered in onViewCreated under the name community. Each method either sets a menu flag
     * and rebuilds the options menu, or opens a native screen.
     */
    private inner class KankanJsInterface {
        @JavascriptInterface
        fun _showShareButton(
            title: String?,
            text: String?,
            imgUrl: String?,
            url: String?
        ) {
            // The bundle carries url as its text. shareContent sends it later, when the share menu
            // item is tapped.
            shareInfo = ShareBundle.ShareBundleBuilder()
                .setText(url)
                .build()
            hasShareButton = true
            // Rebuilding the menu runs onCreateOptionsMenu again, which now shows the share item
            // because hasShareButton is true.
            this@WebViewFragment.activity?.invalidateOptionsMenu()
        }

        @JavascriptInterface
        fun _showPictures(url: String?) {
            val context: Context = this@WebViewFragment.requireContext()
            Navigator.openPhoto(context, url)
        }

        @JavascriptInterface
        fun _report(type: Int, bookId: Int) {
            // Type 1 only turns on the report and block menu items for bookId. Any other type
            // opens the block/report sheet at once and passes the id to it as a comment id.
            if(type == 1) {
                hasReport = true
                this@WebViewFragment.reportType = type
                this@WebViewFragment.reportId = bookId
                this@WebViewFragment.activity?.invalidateOptionsMenu()
            }else{
               this@WebViewFragment.showMoreMenu(bookId)

            }
        }

        @JavascriptInterface
        fun _showCopyUrlButton(data: String) {
            // copyText, not the page url, is what the copy menu item later puts on the clipboard.
            hasCopyUrl = true
            copyText = data
            this@WebViewFragment.activity?.invalidateOptionsMenu()
        }

        @JavascriptInterface
        fun _communityCreatePost(tag_id: Int) {
            // A logged-out user gets the fast login dialog instead of the new-post screen.
            if (UserAccount.isLoggedIn()) {
                val context: Context = this@WebViewFragment.requireContext()
                Navigator.openNewPost(
                        context,
                        UserAccount.getInstance().userId.toString(),
                        tag_id.toString()
                )
            } else {
                val fragmentManager: FragmentManager =
                        this@WebViewFragment.childFragmentManager
                FastLoginDialogHelper.showFastLoginDialogAt(
                        fragmentManager,
                        this@WebViewFragment
                )
            }
        }

        @JavascriptInterface
        fun _pushToUserCenter(user_id: Int) {
            val context: Context = this@WebViewFragment.requireContext()
            Navigator.openPersonCenter(context, user_id)
        }
    }

    /**
     * Shows a page's fullscreen element over the WebView, hides the toolbar and requests
     * landscape. It undoes all of this when the page leaves fullscreen.
     */
    private inner class FullscreenChromeClient : WebChromeClient() {
        private var customView: View? = null
        private var customViewCallback: CustomViewCallback? = null
        override fun onShowCustomView(
            view: View,
            callback: CustomViewCallback
        ) {
            super.onShowCustomView(view, callback)
            // Only one custom view can be shown at a time. A second request is refused at once by
            // telling its callback that the view is hidden.
            if (customView != null) {
                callback.onCustomViewHidden()
                return
            }
            customView = view
            // The custom view goes into the same container as the WebView. The WebView is then
            // hidden, so only the fullscreen content is visible.
            binding.container.addView(customView)
            customViewCallback = callback
            binding.webView.visibility = View.GONE
            this@WebViewFragment.hideToolbar()
            // If the resulting configuration change reaches onConfigurationChanged, the window
            // switches to fullscreen flags there.
            this@WebViewFragment.activity?.requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }

        override fun onHideCustomView() {
            super.onHideCustomView()
            // The WebView and toolbar are restored even when no custom view was recorded, so a
            // hide call with nothing showing still leaves the page visible.
            binding.webView.visibility = View.VISIBLE
            this@WebViewFragment.showToolbar()
            if (customView == null) {
                return
            }
            customView?.setVisibility(View.GONE)
            binding.container.removeView(customView)
            // The saved callback tells the page that fullscreen ended. Clearing both fields lets
            // the next onShowCustomView be accepted.
            customViewCallback?.onCustomViewHidden()
            customView = null
            customViewCallback = null
            this@WebViewFragment.activity?.requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * Set in onCreateView and cleared in onDestroyView. The binding getter uses !! and throws if
     * read outside that span.
     */
    private var _binding: WebPageBinding? = null
    private val binding: WebPageBinding  get() = _binding!!

    /**
     * Created on first use by loadRewardVideo or showRewardVideo.
     */
    private val helper: RewardVideoHelper by lazy { RewardVideoHelper() }
    /**
     * Menu state set by the page. Each has-flag controls an item's visibility in
     * onCreateOptionsMenu, and the matching value is used when that item is tapped.
     */
    private var shareInfo: ShareBundle? = null
    private var hasShareButton = false
    private var hasReport = false
    private var hasCustomTitle = false
    private var customTitle: String? = null
    private var customUrl: String? = null
    private var hasCopyUrl = false
    private var copyText: String? = null
    /**
     * reportType and reportId are set by _report with type 1. reportId is also the post id that
     * the block menu item sends.
     */
    private var reportType = 0
    private var reportId = 0

    /**
     * Set by jumpToAppStore and sent back to the page in praiseResultCallback.
     */
    private var praiseRequestCode = 0

    private var url: String? = null
    /**
     * Recomputed on every read and returned as the page name by getPageName.
     */
    private val title: String
            get() = SpmReporter.buildMainSpm("webview.0.0")
    /**
     * Extra values passed with each load. Only access_token is ever put here, and it stays across
     * reloads.
     */
    private val extraParams: HashMap<String, String> = HashMap<String, String>()

    override fun showToolbar() {
        binding?.toolbar?.visibility = View.VISIBLE
    }

    override fun onToolbarVisibilityChanged(visibility: Int) {}
    /**
     * Only logs and reports a more-menu event.
     */
    override fun onRefresh() {
        Logger.debug(TAG, "onMenuOpen")
        SpmReporter.reportEvent("webview.menu_more.0")
    }

    override fun hideToolbar() {
        binding?.toolbar?.visibility = View.GONE
    }

    /**
     * Tells WebContainerActivity the fragment exists and attaches a page observer. It also
     * switches the use-time tracker's page through TaskQueues; the context check skips that step
     * if the fragment has detached before the task runs.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as? WebContainerActivity)?.onWebFragmentCreated()
        lifecycle.addObserver(
                PageObserver(
                        context,
                        "47"
                )
        )
        TaskQueues.execute2(object : ManagedTask() {
            override fun runTask() {
                this@WebViewFragment.context?.let {
                    UseTimeTracker.getInstance(it).switchPage("1")
                }
            }
        })
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // The WebView gets the first claim on results. A result it consumes stops here.
        if (binding.webView.handleActivityResult(requestCode, resultCode, data)) return
        // Result code 1005 for request 1000 becomes the activity's own result, so the activity's
        // caller receives the data.
        if (1000 == requestCode && 1005 == resultCode) {
            activity?.setResult(1005, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed(): Boolean {
        // Back walks the WebView history first. Returning false leaves the back press to the host.
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
            return true
        }
        return false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Pairs with FullscreenChromeClient. Landscape removes the forced non-fullscreen flag and
        // goes fullscreen; portrait does the reverse. Other orientations leave the flags
        // unchanged.
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                activity?.window
                        ?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }

            Configuration.ORIENTATION_PORTRAIT -> {
                activity?.window
                        ?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                activity?.window
                        ?.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true)
        val arguments: Bundle? = arguments
        if (arguments != null) {
            // A link's web_view_url (manga://app/webview?web_view_url=..., truecolor.manga://open/{web_view_url}) is the page too.
            url = arguments.getString("ROUTER_WEB_URL") ?: arguments.getString("web_view_url")
        }
        // Without a url there is nothing to show, so the host activity is closed. loadUrl also
        // checks for an empty url.
        if (url == null) activity?.finish()
    }

    /**
     * Runs again on every invalidateOptionsMenu, and rebuilds all visibility from the current
     * flags each time.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_web_view, menu)
        val shareItem = menu.findItem(R.id.menu_share)
        val customItem = menu.findItem(R.id.menu_custom)
        val reportItem = menu.findItem(R.id.menu_report)
        val copyUrlItem = menu.findItem(R.id.menu_copy_url)
        val reloadPost= menu.findItem(R.id.menu_block)
        // The custom item's title comes from showRightNavBtn. An empty title keeps the item
        // hidden.
        if (hasCustomTitle) {
            customItem.title = customTitle
            customItem.isVisible = true
        } else {
            customItem.isVisible = false
        }
        shareItem.isVisible = hasShareButton
        reportItem.isVisible = hasReport
        // The block item uses the report flag, so both items appear together once _report is
        // called with type 1.
        reloadPost.isVisible = hasReport
        copyUrlItem.isVisible = hasCopyUrl
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = WebPageBinding.bind(inflater.inflate(R.layout.fragment_web_view, container, false))
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The WebView is detached from its container before it is destroyed. _binding is cleared
        // last so the steps above can still read binding.
        binding.container.removeView(binding.webView)
        binding.webView.removeAllViews()
        binding.webView.destroyWebView()
        _binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_share -> {
                shareContent()
                SpmReporter.reportEvent("webview.menu_share.0")
            }
            // Opens the action url given by showRightNavBtn, and reports the same url with the
            // click.
            R.id.menu_custom -> {
                Navigator.openUrlWithSpmId(context, customUrl, SpmReporter.buildMainSpm("webview.menu_custom.0"))
                val args = Bundle()
                args.putString("url", customUrl)
                SpmReporter.reportClick("webview.menu_custom.0", args)
            }
            R.id.menu_report -> {
                val context = requireContext()
                Navigator.openReport(context, reportType, reportId)
                SpmReporter.reportEvent("webview.menu_report.0")
            }
            // Confirming calls reloadPostDetail, which blocks post reportId and reloads the page
            // on success.
            R.id.menu_block -> {
                ConfirmDialog
                    .newInstance { reloadPostDetail(it) }
                    .show(childFragmentManager, "block_confirm")
            }
            R.id.menu_copy_url -> {
                val body = Bundle()
                body.putString("data", copyText)
                SpmReporter.reportClick("webview.menu_report.0", body)
                // Copies the text supplied by _showCopyUrlButton.
                ClipboardUtils.copyText(copyText)
                ToastUtils.showShort(getString(string.copy_success))
            }
        }
        // The superclass result is returned for every item.
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        binding.webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding.webView.onResume()
        // Each resume asks whether a pending store visit has ended. praiseResultCallback sends the
        // answer to the page.
        requestAppStorePraise()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The back image finishes the activity outright. onPageFinished shows it only when the
        // WebView has history.
        binding.backImage.setOnClickListener { onBackPressedClick(it) }

        binding.emptyView.setBackgroundColor(Color.WHITE)
        binding.loadingView.setBackgroundColor(Color.WHITE)
        // Tapping the error view reports a retry and asks the WebView to reload.
        binding.emptyView.setOnClickListener { onRetryClick(it) }
        // 设置webview
        with(binding.webView) {
            // qxWebClient handles the page's app-level requests, such as login, share, close,
            // titles and progress. webViewClient handles navigation and SSL errors.
            setQxWebClient(this@WebViewFragment.qxWebClient)
            setWebViewClient(this@WebViewFragment.webViewClient)
            settings.useWideViewPort = true
            // Compatibility mode lets a secure page load some insecure content, under WebView's
            // rules for that mode.
            settings.mixedContentMode =
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            setWebChromeClient(FullscreenChromeClient())
            setAdListener(this@WebViewFragment.adListener)
            // Page scripts reach KankanJsInterface as the global object community.
            addJsInterface(KankanJsInterface(), "community")
        }
        activity?.window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                        or
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        )
        (activity as? AppCompatActivity)?.let {
            // The fragment's toolbar becomes the activity's action bar, so the options menu built
            // here appears in it.
            it.setSupportActionBar(binding.toolbar)
            it.window?.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                            or
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
            )
            // The back arrow is tinted black with SRC_ATOP. If the drawable is missing, the action
            // bar gets a null indicator.
            var backDrawable: Drawable? = ContextCompat.getDrawable(it, drawable.ic_back_arrow)
            if (backDrawable != null) {
                backDrawable.setColorFilter(
                        ContextCompat.getColor(it, android.R.color.black),
                        PorterDuff.Mode.SRC_ATOP
                )
            }
            val actionBar = it.supportActionBar
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(backDrawable)
                actionBar.setDisplayHomeAsUpEnabled(true)
                // The title is drawn in titleText by setTitle rather than by the action bar.
                actionBar.setDisplayShowTitleEnabled(false)
            }
        }
        // 加载url
        loadUrl()
    }

    /**
     * Reloads the page, so loadUrl can attach the current access token if one exists.
     */
    override fun onCountChanged(responseCode: Int) {
        loadUrl()
    }

    override fun onPriceChanged(responseCode: Int) {}

    // 重新加载
    private fun loadUrl() {
        // The token is attached only for urls that contain a query string and that
        // QxWebView.isAppUrl accepts. For example, an app url ending in ?id=3 with a token set
        // gets access_token in extraParams, while the same url without ? gets none.
        url?.takeIf { it.contains("?") && QxWebView.isAppUrl(it) }?.let {
            UserAccount.getInstance().let {
                if (!TextUtils.isEmpty(it.accessToken)){
                    extraParams["access_token"] = it.accessToken
                }
            }
        }
        // The loading view shows and the error view hides before each load. onPageLoaded or
        // onLoadError hides the loading view again.
        binding.loadingView.visibility = View.VISIBLE
        binding.emptyView.visibility = View.GONE
        if (url.isNullOrEmpty()) {
            activity?.finish()
            return
        }
        // The string actually loaded is HttpRequest(url).uriStr, passed along with extraParams.
        binding.webView.loadUrlWithHeaders(HttpRequest(url).uriStr, extraParams)
    }

    override fun setTitle(title: String) {
        binding.titleText.text = title
    }

    override fun getPageExtras(): Bundle {
        // Page extras carry the current url for PageInfoProvider callers.
        return bundleOf("url" to url)
    }

    override fun getPageName(): String = title

    private val adListener = object : AdListener {
        // Only ad shows are tracked, as interstitial events with the vendor key for the ad id.
        // Nothing is tracked when the fragment has no context.
        override fun onAdShown(id: Int) {
            if (context != null) {
                ShareTrackerHub.trackGenericAd(
                        context,
                        "interstitial",
                        AdManager.getVendorKey(id),
                        "show"
                )
            }
        }

        override fun onAdClosed(id: Int) {}
        override fun onAdFailed(id: Int, errorCode: Int) {}
        // A true state counts as a reward through AdRewardHelper. A false state is ignored.
        override fun onAdStateChanged(id: Int, result: Boolean) {
            if (result) {
                AdRewardHelper.onRewarded()
            }
        }

        override fun onAdClicked(action: String) {}
        override fun onAdReceived(id: Int) {}
    }

    /**
     * Receives the result of share requests sent through ThirdPartyRouter by shareContent and
     * shareToFacebook. Success shows a toast and reports the outcome; failure shows a toast only.
     */
    private val loginCallback = object : ResultCallback {
        override fun <T> onSuccess(data: T, extraData: Bundle) {
            ToastUtils.showShort(getString(string.share_success))
            ShareTrackerHub.reportShareResult(context, extraData, "success")
        }

        override fun onError(code: Int, message: String?, extraData: Bundle) {
            ToastUtils.showShort(getString(string.share_failed))
        }
    }

    private val webViewClient: WebViewClient = object : WebViewClient() {
        // After each page finishes, the in-page back image shows only if the WebView can go back.
        override fun onPageFinished(view: WebView, url: String?) {
            super.onPageFinished(view, url)
            if (binding?.webView?.canGoBack() == true) {
                binding?.backImage?.visibility = View.VISIBLE
            } else {
                binding?.backImage?.visibility = View.GONE
            }
        }

        override fun onReceivedSslError(
            view: WebView,
            handler: SslErrorHandler,
            error: SslError
        ) {
            // SSL errors go to WebDialogs together with the handler, and that call decides how the
            // load continues.
            WebDialogs.showSslErrorDialog(view, context, handler)
        }

        // Every link tap is reported, then offered to RouterFacade. A successful MatchedRoute that
        // is not a fallback, or else one that is root, opens natively and returns true so the
        // WebView does not load it. Any other result, or an exception, falls through to the
        // default WebViewClient behaviour.
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            SpmReporter.reportClick("webview.action.0", bundleOf("url" to url))
            try {
                RouterFacade.resolve(requireContext(), url)
                    .takeIf { it.isSuccess() }
                    ?.let { data ->
                        (data as? MatchedRoute)?.takeIf { !it.isFallback }?.let {
                            val fragment = this@WebViewFragment
                            val fromPageValue = url
                            // Links with from_page_type=activity open and are reported under the
                            // activity spm. Other links open under webview.action.0.
                            if (fragment.isActivityPage(url)) {
                                Navigator.openUrlWithSpmId(it.context, fromPageValue, SpmReporter.buildMainSpm("activity.0.0"))
                                SpmReporter.reportClick("activity.0.0", bundleOf("url" to url))

                            } else {
                                Navigator.openUrlWithSpmId(it.context, fromPageValue, SpmReporter.buildMainSpm("webview.action.0"))
                            }
                            return true
                        } ?: (data as? MatchedRoute)?.takeIf { it.isRoot }
                            ?.let {
                                val fragment = this@WebViewFragment
                                val fromPageValue = url
                                if (fragment.isActivityPage(url)) {
                                    Navigator.openUrlWithSpmId(it.context, fromPageValue, SpmReporter.buildMainSpm("activity.0.0"))
                                    SpmReporter.reportClick(
                                        "activity.0.0",
                                        bundleOf("url" to url)
                                    )

                                } else {
                                    Navigator.openUrlWithSpmId(it.context, fromPageValue, SpmReporter.buildMainSpm("webview.action.0"))
                                }
                                return true
                            }
                    }
            } catch (e: Exception) {
                // Router failures are logged with the url and recorded, not thrown, so the link
                // still goes to the default handling.
                FirebaseCrashlytics.getInstance().log("exception from webview router URI = $url")
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            return super.shouldOverrideUrlLoading(
                    view,
                    url
            )
        }
    }
    /**
     * Confirm action of the close dialog shown by interceptClose.
     */
    private val backClickListener = View.OnClickListener { v ->
        onBackClicked(
                v
        )
    }
    /**
     * Cancel action of the same close dialog.
     */
    private val closeClickListener = View.OnClickListener { v ->
        onCloseClicked(
                v
        )
    }
    /**
     * Holds what ConfirmDialog.show returned in interceptClose. Both dialog choices invoke it.
     */
    private var onCloseCallback: (() -> Unit)? = null

    private fun onCloseClicked(v: View) {
        onCloseCallback?.invoke()
    }
    /**
     * Confirming the close runs the stored callback, then finishes the host activity.
     */
    private fun onBackClicked(v: View) {
        onCloseCallback?.invoke()
        activity?.finish()
    }

    /**
     * Blocks post reportId through CommunityApi. A successful PostResult reloads the page; an
     * unsuccessful result or a null body shows a failure toast.
     */
    private fun reloadPostDetail(v: View) {
        CommunityApi.blockPost(
            reportId,
            object : ResponseCallback {
                override fun onResponse(response: WebResponse) {
                    val resp = response.data
                    if (resp != null) {
                        if ((resp as PostResult).isSuccess()) {
                            ToastUtils.showShort(com.sysato.comic.base.ui.R.string.block_success)
                            loadUrl()
                        } else {
                            ToastUtils.showShort(com.sysato.comic.base.ui.R.string.block_failed)
                        }
                    } else {
                        ToastUtils.showShort(com.sysato.comic.base.ui.R.string.block_failed)
                    }
                }
            }
        )
    }
    private val qxWebClient: QxWebClient = object : QxWebClient() {
        // Registers helper with the fragment lifecycle before loading, so it receives the
        // fragment's lifecycle events. showRewardVideo plays the video once it has loaded.
        fun loadRewardVideo(
            unique_id: String,
            extra_data: String
        ) {
            lifecycle.addObserver(helper)
            helper.load(unique_id, extra_data)
        }

        // Returns true in both branches, so the page's close request becomes a confirm dialog. An
        // empty message uses the default close text and confirm label; otherwise the page's
        // message is shown with a generic confirm label.
        override fun interceptClose(confirmMessage: String?): Boolean {
            if (TextUtils.isEmpty(confirmMessage)) {
                val fragmentManager: FragmentManager = childFragmentManager
                val closeText = getString(string.webview_close_message)
                val confirmText = getString(string.webview_close_confirm)
                onCloseCallback = ConfirmDialog.show(
                        fragmentManager,
                        message = closeText,
                        confirmText = confirmText,
                        cancelListener = closeClickListener,
                        confirmListener = backClickListener
                )
            } else {
                val fragmentManager: FragmentManager = childFragmentManager
                val confirmText = getString(com.sysato.comic.base.ui.R.string.confirm)
                onCloseCallback = ConfirmDialog.show(
                        fragmentManager,
                        message = confirmMessage!!,
                        confirmText = confirmText,
                        cancelListener = closeClickListener,
                        confirmListener = backClickListener
                )

            }
            return true
        }

        override fun popupKeyboard(
            defaultHint: String,
            btnHint: String,
            isShowEmo: Boolean
        ) {
            val serviceRouter =
                    CommunityAgreementHelper
            // Comment input opens only after the community agreement has been accepted. Otherwise
            // the agreement dialog is shown and the request ends there.
            if (serviceRouter.hasAgreedManga()) {
                showCommentInput(
                        defaultHint,
                        btnHint,
                        isShowEmo
                )
            } else {
                context?.let {
                    val fragmentManager: FragmentManager = childFragmentManager
                    serviceRouter.showAgreementDialog(it, fragmentManager)
                }
            }
        }

        override fun showRightNavBtn(title: String, actionUrl: String) {
            // An empty title hides the custom menu item, but customUrl is still replaced.
            hasCustomTitle = !TextUtils.isEmpty(title)
            customTitle = title
            customUrl = actionUrl
            activity?.invalidateOptionsMenu()
        }

        fun addHomeTopic(
            viewType: Int,
            style: Int,
            title: String?,
            subTitle: String?,
            actionUrl: String?,
            homeTopicId: Int
        ) {
            // Adds the topic, then signals HomeTopicEvents that topics changed.
            HomeTopicHelper.addTopic(
                    context,
                    viewType,
                    style,
                    title,
                    subTitle,
                    actionUrl,
                    homeTopicId
            )
            HomeTopicEvents.notifyChanged()
        }

        override fun getToken(): String {
            // Returns an empty string when no token is set.
            return UserAccount.getInstance()
                .let {
                    it?.accessToken ?: ""
                }
        }

        fun getUserInfo(): String {
            return UserPrefs.toJsonString(this@WebViewFragment.context)
        }

        // The type is stored so that praiseResultCallback can send it back with the result on a
        // later resume.
        override fun jumpToAppStore(type: Int) {
            praiseRequestCode = type
            GoodCommentUtils.launchAppDetail(this@WebViewFragment.context)
        }

        // requestCode is only logged; every code opens the same login dialog.
        override fun requestLogin(requestCode: Int) {
            Logger.debug(TAG, "showLogin: requestCode = $requestCode")
            this@WebViewFragment.let {
                val fragmentManager: FragmentManager = it.childFragmentManager
                FastLoginDialogHelper.showFastLoginDialogAt(
                        fragmentManager,
                        it
                )
            }
        }

        // The progress bar appears on any progress report and is hidden again by onPageLoaded.
        override fun onProgress(percent: Int) {
            binding?.progressBar?.visibility = View.VISIBLE
            binding?.progressBar?.progress = percent
        }

        // Replaces the loading view with the error view, whose tap calls onRetryClick.
        override fun onLoadError() {
            binding.loadingView.visibility = View.GONE
            SpmReporter.reportExposure("webview.error_view.0", bundleOf("url" to url))
            binding.emptyView.visibility = View.VISIBLE
        }

        override fun onTitleReceived(title: String) {
            (this@WebViewFragment as? ToolbarHost)?.setTitle(title)
        }

        override fun showTitle() {
            (this@WebViewFragment as? ToolbarHost)?.showToolbar()
        }

        // Returns today's seconds of use, or 0 when the fragment is detached.
        override fun getTodayUseTime(): Int {
            return context?.let {
                UseTimeTracker.getInstance(it).getTodaySeconds()
            } ?: 0
        }

        override fun hideTitle() {
            (this@WebViewFragment as? ToolbarHost)?.hideToolbar()
        }

        // When the page closes its window, the whole host activity finishes.
        override fun onWindowClosed() {
            activity?.finish()
        }

        override fun onPageLoaded() {
            binding.progressBar.visibility = View.GONE
            binding.loadingView.visibility = View.GONE
            binding.emptyView.visibility = View.GONE
        }

        override fun shareToFacebook(
            title: String,
            content: String,
            url: String,
            image: String
        ) {
            // Sharing requires an access token. Without one, the login dialog opens and nothing is
            // shared; with one, the url argument becomes the share text.
            if (TextUtils.isEmpty(UserAccount.getInstance().accessToken)) {
                val fragmentManager: FragmentManager = childFragmentManager
                FastLoginDialogHelper.showFastLoginDialogAt(
                        fragmentManager,
                        this@WebViewFragment
                )
            } else {
                ThirdPartyRouter.share(
                        "SERVICE_ROUTER_FB",
                        activity,
                        ShareBundle.ShareBundleBuilder()
                                .setText(url)
                                .build(),
                        loginCallback
                )
            }
        }

        // Does nothing until helper reports a loaded video.
        fun showRewardVideo() {
            if (helper.isLoaded()) {
                helper.show()
            }
        }
    }

    /**
     * GoodCommentUtils decides whether the store visit started by jumpToAppStore has ended, and
     * passes the result to praiseResultCallback.
     */
    private fun requestAppStorePraise() {
        GoodCommentUtils.checkAppDetailEndWithCallback(context) { praiseResultCallback(it) }
    }

    private fun praiseResultCallback(result: Boolean) {
        // Sends the stored request code and a result flag to the page. For code 2 and a true
        // result the script is javascript: callbackAppStorePraiseResult(2, 0); a false result
        // gives 1 as the second argument.
        binding.webView.loadUrl("javascript: callbackAppStorePraiseResult(%d, %d);".format(praiseRequestCode,
            if (result) 0 else 1)
        )
    }

    private fun showCommentInput(
        hint: String,
        commentContent: String,
        showExpression: Boolean
    ) {
        // Checks run in order: a logged-out user gets the login dialog, then a level below 5 gets
        // a toast. Only after both pass is the dialog built.
        if (!UserAccount.isLoggedIn()) {
            val fragmentManager: FragmentManager = childFragmentManager
            FastLoginDialogHelper.showFastLoginDialogAt(
                fragmentManager,
                this
            )
            return
        }
        if (UserAccount.getInstance().level < 5) {
            ToastUtils.showShort(getString(com.sysato.comic.base.ui.R.string.comment_level_limit))
            return
        }
        // Any existing comment_dialog is removed in the same transaction that shows the new one,
        // so only one input dialog exists at a time.
        val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
        val fragment: Fragment? = childFragmentManager.findFragmentByTag("comment_dialog")
        if (fragment != null) {
            transaction.remove(fragment)
        }
        val commentFragment = context?.let {
            val url = "manga://app/comment/webview?input_hint=${Uri.encode(hint)}&show_emo=$showExpression"
            val fragmentManager: FragmentManager = childFragmentManager
            Navigator.createFragment(
                    it,
                    fragmentManager,
                    url
            )
        }
        (commentFragment as? ViewListenerHolder)?.setViewListener(object : ViewClickListener {
            // Non-blank text goes back to the page through submitResult. Blank text only shows a
            // toast.
            override fun onClickWithTag(dialog: View?, s: String?) {
                if (!s.isNullOrBlank()) {
                    binding.webView.submitResult(s)
                } else {
                    ToastUtils.showShort(getString(string.comment_empty))
                }
            }

            override fun onClick(dialog: View?) {
                // The keyboard is hidden after a 100 ms delay on the main executor. If nothing has
                // focus, a new View is used as the target.
                MainExecutor.getInstance().postDelayed({
                    val current =
                            activity?.currentFocus ?: View(context)
                    WebDialogs.hideKeyboard(
                            context,
                            current
                    )
                }, 100L)
            }
        })

        (commentFragment as? DialogFragment)?.show(transaction, "comment_dialog")
    }

    private fun onRetryClick(v: View) {
        SpmReporter.reportClick("webview.retry.0", bundleOf("url" to url))
        binding.webView.reloadPage()
    }

    private fun onBackPressedClick(v: View) {
        activity?.finish()
    }

    /**
     * True only when the url's from_page_type query parameter is exactly activity, such as a url
     * ending in ?from_page_type=activity. A parse error returns false.
     */
    fun isActivityPage(url: String): Boolean =
        try {
            "activity" == Uri.parse(url)
                .getQueryParameter("from_page_type")
        } catch (e: Exception) {
            false
        }

    private fun shareContent() {
        // Nothing is shared until a page has called _showShareButton.
        if (shareInfo == null) {
            return
        }
        // Sharing requires an access token. Without one, the login dialog opens instead of the
        // share.
        if (TextUtils.isEmpty(UserAccount.getInstance().accessToken)) {
            val fragmentManager: FragmentManager = childFragmentManager
            FastLoginDialogHelper.showFastLoginDialogAt(
                    fragmentManager,
                    this
            )
        } else {
            ThirdPartyRouter.share(
                    "SERVICE_ROUTER_FB",
                    activity,
                    shareInfo,
                    loginCallback
            )
        }
    }

    /**
     * The sheet offers two actions for the same comment id: block, which asks for confirmation and
     * then calls blockUser, and report, which opens the report screen with type 2.
     */
    private fun showMoreMenu(commentId: Int) {
        BlockReportDialog
            .create({ showBlockConfirm(commentId) },
                { this@WebViewFragment.openCommunityReportPage(commentId) })
            .show(childFragmentManager, "comment_more_action")
    }
    private fun openCommunityReportPage(commentId: Int) {
        Navigator.openReport(requireContext(), 2, commentId)
    }
    private fun showBlockConfirm(commentId: Int) {
        ConfirmDialog
            .newInstance { blockUser(commentId) }
            .show(childFragmentManager, "block_confirm")
    }

    /**
     * Blocks through CommunityApi.blockUser using the comment id. A successful PostResult reloads
     * the page; any other response shows a failure toast.
     */
    private fun blockUser(commentId: Int) {
        CommunityApi.blockUser(
            commentId,
            object : ResponseCallback {
                override fun onResponse(response: WebResponse) {
                    val resp = response.data
                    if (resp != null) {
                        if ((resp as PostResult).isSuccess()) {
                            ToastUtils.showShort(com.sysato.comic.base.ui.R.string.block_success)
                            loadUrl()
                        } else {
                            ToastUtils.showShort(com.sysato.comic.base.ui.R.string.block_failed)
                        }
                    } else {
                        ToastUtils.showShort(com.sysato.comic.base.ui.R.string.block_failed)
                    }
                }
            }
        )
    }
}
