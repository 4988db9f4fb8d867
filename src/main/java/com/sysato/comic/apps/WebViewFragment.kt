package com.sysato.comic.apps

import account.UserAccount
import analytics.AdEventLogger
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
import clipboard.ClipboardHelper
import com.blankj.utilcode.util.ToastUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sysato.comic.R
import com.sysato.comic.models.PostResult
import com.sysato.comic.usetime.UseTimeManager
import com.bravovio.ad.AdListener
import com.bravovio.ad.AdUtils
import com.bravovio.comic.base.res.R.drawable
import com.bravovio.comic.base.res.R.string
import com.bravovio.thirdparty.ShareInfo
import com.bravovio.thirdparty.ShareManager
import com.bravovio.web.HttpCallback
import com.bravovio.web.HttpRequest
import com.bravovio.web.HttpResult
import com.bravovio.webview.QxWebClient
import common.HomeTopicEvents
import common.HomeTopicHelper
import common.ViewUtils
import databinding.FragmentWebViewBinding
import dialog.BlockConfirmDialog
import dialog.CommentMoreActionDialog
import dialog.MenuOpenListener
import executor.MainExecutor
import feature.FeatureToggle
import navigation.NavigationResult
import navigator.Navigator
import page.BackPressHandler
import page.ToolbarHost
import reward.RewardVideoHelper
import router.Router
import routing.InterceptResult
import routing.RouteRequest
import share.ShareCallback
import task.Task
import task.TaskExecutor
import tracker.PageStayObserver
import user.UserInfoHelper
import utils.AdRewardHelper
import utils.AppPraiseHelper
import utils.CommentInputDialog
import utils.CommentPermissionChecker
import utils.LogUtils
import utils.LoginHelper
import utils.OnCommentInputListener
import utils.ShareTaskHelper
import app.comic.util2.SpmReporter
import app.dialog4.ConfirmDialog
import java.util.HashMap

class WebViewFragment : BaseFragment(), BackPressHandler, ToolbarHost, MenuOpenListener, FeatureToggle,
    PageInfoProvider {
    companion object {
        private val TAG = LogUtils.getTag(WebViewFragment::class.java)

    }

    private inner class KankanJsInterface {
        @JavascriptInterface
        fun _showShareButton(
            title: String?,
            text: String?,
            imgUrl: String?,
            url: String?
        ) {
            shareInfo = ShareInfo.Builder()
                .setUrl(url)
                .build()
            hasShareButton = true
            this@WebViewFragment.activity?.invalidateOptionsMenu()
        }

        @JavascriptInterface
        fun _showPictures(url: String?) {
            val context: Context = this@WebViewFragment.requireContext()
            Navigator.openPictures(context, url)
        }

        @JavascriptInterface
        fun _report(type: Int, bookId: Int) {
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
            hasCopyUrl = true
            copyText = data
            this@WebViewFragment.activity?.invalidateOptionsMenu()
        }

        @JavascriptInterface
        fun _communityCreatePost(tag_id: Int) {
            if (UserAccount.isLogin()) {
                val context: Context = this@WebViewFragment.requireContext()
                Navigator.openCreatePost(
                        context,
                        UserAccount.getInstance().userId.toString(),
                        tag_id.toString()
                )
            } else {
                val fragmentManager: FragmentManager =
                        this@WebViewFragment.childFragmentManager
                LoginHelper.showLoginDialog(
                        fragmentManager,
                        this@WebViewFragment
                )
            }
        }

        @JavascriptInterface
        fun _pushToUserCenter(user_id: Int) {
            val context: Context = this@WebViewFragment.requireContext()
            Navigator.openUserCenter(context, user_id)
        }
    }

    private inner class FullscreenChromeClient : WebChromeClient() {
        private var customView: View? = null
        private var customViewCallback: CustomViewCallback? = null
        override fun onShowCustomView(
            view: View,
            callback: CustomViewCallback
        ) {
            super.onShowCustomView(view, callback)
            if (customView != null) {
                callback.onCustomViewHidden()
                return
            }
            customView = view
            binding.webViewContainer.addView(customView)
            customViewCallback = callback
            binding.webView.visibility = View.GONE
            this@WebViewFragment.hideToolbar()
            this@WebViewFragment.activity?.requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }

        override fun onHideCustomView() {
            super.onHideCustomView()
            binding.webView.visibility = View.VISIBLE
            this@WebViewFragment.showToolbar()
            if (customView == null) {
                return
            }
            customView?.setVisibility(View.GONE)
            binding.webViewContainer.removeView(customView)
            customViewCallback?.onCustomViewHidden()
            customView = null
            customViewCallback = null
            this@WebViewFragment.activity?.requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    private var _binding: FragmentWebViewBinding? = null
    private val binding: FragmentWebViewBinding  get() = _binding!!

    private val helper: RewardVideoHelper by lazy { RewardVideoHelper() }
    private var shareInfo: ShareInfo? = null
    private var hasShareButton = false
    private var hasReport = false
    private var hasCustomTitle = false
    private var customTitle: String? = null
    private var customUrl: String? = null
    private var hasCopyUrl = false
    private var copyText: String? = null
    private var reportType = 0
    private var reportId = 0

    private var praiseRequestCode = 0

    private var url: String? = null
    private val title: String
            get() = SpmReporter.spm("webview.0.0")
    private val extraParams: HashMap<String, String> = HashMap<String, String>()

    override fun showToolbar() {
        binding?.toolbar?.visibility = View.VISIBLE
    }

    override fun onToolbarVisibilityChanged(visibility: Int) {}
    override fun onMenuOpen() {
        LogUtils.debug(TAG, "onMenuOpen")
        SpmReporter.reportEvent("webview.menu_more.0")
    }

    override fun hideToolbar() {
        binding?.toolbar?.visibility = View.GONE
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as? WebContainerActivity)?.onWebFragmentCreated()
        lifecycle.a(
                PageStayObserver(
                        context,
                        "47"
                )
        )
        TaskExecutor.execute(object : Task() {
            override fun doTask() {
                context?.let {
                    UseTimeManager.getInstance(it).record("1")
                }
            }
        })
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        if (binding.webView.handleActivityResult(requestCode, resultCode, data)) return
        if (1000 == requestCode && 1005 == resultCode) {
            activity?.setResult(1005, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed(): Boolean {
        if (binding.webView.canGoBackward()) {
            binding.webView.goBackward()
            return true
        }
        return false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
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
        setHasOptionsMenu(true)
        val arguments: Bundle? = arguments
        if (arguments != null) {
            url = arguments.getString("ROUTER_WEB_URL")
        }
        if (url == null) activity?.finish()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_web_view, menu)
        val shareItem = menu.findItem(R.id.menu_share)
        val customItem = menu.findItem(R.id.menu_custom)
        val reportItem = menu.findItem(R.id.menu_report)
        val copyUrlItem = menu.findItem(R.id.menu_copy_url)
        val reloadPost= menu.findItem(R.id.menu_block)
        if (hasCustomTitle) {
            customItem.title = customTitle
            customItem.isVisible = true
        } else {
            customItem.isVisible = false
        }
        shareItem.isVisible = hasShareButton
        reportItem.isVisible = hasReport
        reloadPost.isVisible = hasReport
        copyUrlItem.isVisible = hasCopyUrl
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentWebViewBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding.webViewContainer.removeView(binding.webView)
        binding.webView.removeAllViews()
        binding.webView.release()
        _binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_share -> {
                shareContent()
                SpmReporter.reportEvent("webview.menu_share.0")
            }
            R.id.menu_custom -> {
                Navigator.open(context, customUrl, SpmReporter.spm("webview.menu_custom.0"))
                val args = Bundle()
                args.putString("url", customUrl)
                SpmReporter.reportClick("webview.menu_custom.0", args)
            }
            R.id.menu_report -> {
                val context = requireContext()
                Navigator.openReport(context, reportType, reportId)
                SpmReporter.reportEvent("webview.menu_report.0")
            }
            R.id.menu_block -> {
                BlockConfirmDialog
                    .newInstance { reloadPostDetail(it) }
                    .show(childFragmentManager, "block_confirm")
            }
            R.id.menu_copy_url -> {
                val body = Bundle()
                body.putString("data", copyText)
                SpmReporter.reportClick("webview.menu_report.0", body)
                ClipboardHelper.copy(copyText)
                ToastUtils.u(getString(string.copy_success))
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        binding.webView.onHostPause()
    }

    override fun onResume() {
        super.onResume()
        binding.webView.onHostResume()
        requestAppStorePraise()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.closeButton.setOnClickListener { onBackPressedClick(it) }

        binding.errorView.setBackgroundColor(Color.WHITE)
        binding.loadingView.setBackgroundColor(Color.WHITE)
        binding.errorView.setOnClickListener { onRetryClick(it) }
        // 设置webview
        with(binding.webView) {
            setQxWebClient(this@WebViewFragment.qxWebClient)
            setWebViewClient(this@WebViewFragment.webViewClient)
            settings.useWideViewPort = true
            settings.mixedContentMode =
                    WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            setWebChromeClient(FullscreenChromeClient())
            setAdListener(this@WebViewFragment.adListener)
            addJsBridge(KankanJsInterface(), "community")
        }
        activity?.window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                        or
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        )
        (activity as? AppCompatActivity)?.let {
            it.setSupportActionBar(binding.toolbar)
            it.window?.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                            or
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
            )
            var backDrawable: Drawable? = ContextCompat.getDrawable(it, drawable.ic_back_arrow)
            if (backDrawable != null) {
                backDrawable.setColorFilter(
                        ContextCompat.getColor(it, android.R.color.black),
                        PorterDuff.Mode.SRC_ATOP
                )
            }
            val actionBar = it.supportActionBar
            if (actionBar != null) {
                actionBar.v(backDrawable)
                actionBar.r(true)
                actionBar.t(false)
            }
        }
        // 加载url
        loadUrl()
    }

    override fun onLoginSuccess(responseCode: Int) {
        loadUrl()
    }

    // 重新加载
    private fun loadUrl() {
        url?.takeIf { it.contains("?") }?.let {
            UserAccount.getInstance().let {
                if (!TextUtils.isEmpty(it.mToken)){
                    extraParams["access_token"] = it.mToken
                }
            }
        }
        binding.loadingView.visibility = View.VISIBLE
        binding.errorView.visibility = View.GONE
        if (url.isNullOrEmpty()) {
            activity?.finish()
            return
        }
        binding.webView.loadPage(HttpRequest.from(url).uriStr, extraParams)
    }

    override fun setTitle(title: String) {
        binding.titleView.text = title
    }

    override fun getPageExtras(): Bundle {
        return bundleOf("url" to url)
    }

    override fun getPageName(): String = title

    private val adListener = object : AdListener {
        override fun onAdShow(id: Int) {
            if (context != null) {
                AdEventLogger.log(
                        context,
                        "interstitial",
                        AdUtils.getAdName(id),
                        "show"
                )
            }
        }

        override fun onAdClicked(id: Int) {}
        override fun onAdFailed(id: Int, errorCode: Int) {}
        override fun onAdClosed(id: Int, result: Boolean) {
            if (result) {
                AdRewardHelper.onRewarded()
            }
        }

        override fun onAction(action: String) {}
        override fun onAdLoaded(id: Int) {}
    }

    private val loginCallback = object : ShareCallback<String?> {
        override fun onSuccess(data: String?, extraData: Bundle) {
            ToastUtils.u(getString(string.share_success))
            ShareTaskHelper.onShareSuccess()
        }

        override fun onError(code: Int, message: String?, extraData: Bundle) {
            ToastUtils.u(getString(string.share_failed))
        }
    }

    private val webViewClient: WebViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String?) {
            super.onPageFinished(view, url)
            if (binding?.webView?.canGoBackward() == true) {
                binding?.closeButton?.visibility = View.VISIBLE
            } else {
                binding?.closeButton?.visibility = View.GONE
            }
        }

        override fun onReceivedSslError(
            view: WebView,
            handler: SslErrorHandler,
            error: SslError
        ) {
            ViewUtils.handleSslError(view, context, handler)
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            SpmReporter.reportJump("webview.action.0", bundleOf("url" to url))
            try {
                Router.route(RouteRequest(this@WebViewFragment, url))
                    .takeIf { it.isSuccess() }
                    ?.let { data ->
                        (data as? NavigationResult)?.let {
                            val fragment = this@WebViewFragment
                            val fromPageValue = url
                            if (fragment.isActivityPage(url)) {
                                Navigator.open(it.context(), fromPageValue, SpmReporter.spm("activity.0.0"))
                                SpmReporter.reportJump("activity.0.0", bundleOf("url" to url))

                            } else {
                                Navigator.open(it.context(), fromPageValue, SpmReporter.spm("webview.action.0"))
                            }
                            return true
                        } ?: (data as? InterceptResult)?.takeIf { !it.isHandled() }
                            ?.let {
                                val fragment = this@WebViewFragment
                                val fromPageValue = url
                                if (fragment.isActivityPage(url)) {
                                    Navigator.open(it.context(), fromPageValue, SpmReporter.spm("activity.0.0"))
                                    SpmReporter.reportJump(
                                        "activity.0.0",
                                        bundleOf("url" to url)
                                    )

                                } else {
                                    Navigator.open(it.context(), fromPageValue, SpmReporter.spm("webview.action.0"))
                                }
                                return true
                            }
                    }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().log("exception from webview router URI = $url")
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            return super.shouldOverrideUrlLoading(
                    view,
                    url
            )
        }
    }
    private val backClickListener = View.OnClickListener { v ->
        onBackClicked(
                v
        )
    }
    private val closeClickListener = View.OnClickListener { v ->
        onCloseClicked(
                v
        )
    }
    private var onCloseCallback: (() -> Unit)? = null

    private fun onCloseClicked(v: View) {
        onCloseCallback?.invoke()
    }
    private fun onBackClicked(v: View) {
        onCloseCallback?.invoke()
        activity?.finish()
    }

    private fun reloadPostDetail(v: View) {
        CommunityApi.blockPost(
            reportId,
            object : HttpCallback {
                override fun onResult(response: HttpResult) {
                    val resp = response.data
                    if (resp != null) {
                        if ((resp as PostResult).isSuccess()) {
                            ToastUtils.s(com.sysato.comic.base.ui.R.string.block_success)
                            loadUrl()
                        } else {
                            ToastUtils.s(com.sysato.comic.base.ui.R.string.block_failed)
                        }
                    } else {
                        ToastUtils.s(com.sysato.comic.base.ui.R.string.block_failed)
                    }
                }
            }
        )
    }
    private val qxWebClient: QxWebClient = object : QxWebClient {
        override fun loadRewardVideo(
            unique_id: String,
            extra_data: String
        ) {
            lifecycle.a(helper)
            helper.load(unique_id, extra_data)
        }

        override fun onCloseConfirm(confirmMessage: String): Boolean {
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
                        message = confirmMessage,
                        confirmText = confirmText,
                        cancelListener = closeClickListener,
                        confirmListener = backClickListener
                )

            }
            return true
        }

        override fun onShowCommentInput(
            defaultHint: String,
            btnHint: String,
            isShowEmo: Boolean
        ) {
            val serviceRouter =
                    CommentPermissionChecker
            if (serviceRouter.canComment()) {
                showCommentInput(
                        defaultHint,
                        btnHint,
                        isShowEmo
                )
            } else {
                context?.let {
                    val fragmentManager: FragmentManager = childFragmentManager
                    serviceRouter.showRequirementDialog(it, fragmentManager)
                }
            }
        }

        override fun setCustomMenu(title: String, actionUrl: String) {
            hasCustomTitle = !TextUtils.isEmpty(title)
            customTitle = title
            customUrl = actionUrl
            activity?.invalidateOptionsMenu()
        }

        override fun addHomeTopic(
            viewType: Int,
            style: Int,
            title: String?,
            subTitle: String?,
            actionUrl: String?,
            homeTopicId: Int
        ) {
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
            return UserAccount.getInstance()
                .let {
                    it?.mToken ?: ""
                }
        }

        override fun getUserInfo(): String {
            return UserInfoHelper.getUserInfo(this@WebViewFragment.context)
        }

        override fun requestPraise(type: Int) {
            praiseRequestCode = type
            AppPraiseHelper.requestPraise(this@WebViewFragment.context)
        }

        override fun showLogin(requestCode: Int) {
            LogUtils.debug(TAG, "showLogin: requestCode = $requestCode")
            this@WebViewFragment.let {
                val fragmentManager: FragmentManager = it.childFragmentManager
                LoginHelper.showLoginDialog(
                        fragmentManager,
                        it
                )
            }
        }

        override fun onProgressChanged(percent: Int) {
            binding?.progressBar?.visibility = View.VISIBLE
            binding?.progressBar?.progress = percent
        }

        override fun onReceivedError() {
            binding.loadingView.visibility = View.GONE
            SpmReporter.reportExposure("webview.error_view.0", bundleOf("url" to url))
            binding.errorView.visibility = View.VISIBLE
        }

        override fun onReceivedTitle(title: String) {
            (this@WebViewFragment as? ToolbarHost)?.setTitle(title)
        }

        override fun showToolbar() {
            (this@WebViewFragment as? ToolbarHost)?.showToolbar()
        }

        override fun getUseTime(): Int {
            return context?.let {
                UseTimeManager.getInstance(it).getUseTime()
            } ?: 0
        }

        override fun hideToolbar() {
            (this@WebViewFragment as? ToolbarHost)?.hideToolbar()
        }

        override fun onClose() {
            activity?.finish()
        }

        override fun onPageLoaded() {
            binding.progressBar.visibility = View.GONE
            binding.loadingView.visibility = View.GONE
            binding.errorView.visibility = View.GONE
        }

        override fun share(
            title: String,
            content: String,
            image: String,
            url: String
        ) {
            if (TextUtils.isEmpty(UserAccount.getInstance().mToken)) {
                val fragmentManager: FragmentManager = childFragmentManager
                LoginHelper.showLoginDialog(
                        fragmentManager,
                        this@WebViewFragment
                )
            } else {
                ShareManager.share(
                        "SERVICE_ROUTER_FB",
                        activity,
                        ShareInfo.Builder()
                                .setUrl(url)
                                .build(),
                        loginCallback
                )
            }
        }

        override fun showRewardVideo() {
            if (helper.isLoaded()) {
                helper.show()
            }
        }
    }

    private fun requestAppStorePraise() {
        AppPraiseHelper.checkPraiseResult(context) { praiseResultCallback(it) }
    }

    private fun praiseResultCallback(result: Boolean) {
        binding.webView.evaluateJs("javascript: callbackAppStorePraiseResult(%d, %d);".format(praiseRequestCode,
            if (result) 0 else 1)
        )
    }

    private fun showCommentInput(
        hint: String,
        commentContent: String,
        showExpression: Boolean
    ) {
        if (!UserAccount.isLogin()) {
            val fragmentManager: FragmentManager = childFragmentManager
            LoginHelper.showLoginDialog(
                fragmentManager,
                this
            )
            return
        }
        if (UserAccount.getInstance().level < 5) {
            ToastUtils.u(getString(com.sysato.comic.base.ui.R.string.comment_level_limit))
            return
        }
        val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
        val fragment: Fragment? = childFragmentManager.findFragmentByTag("comment_dialog")
        if (fragment != null) {
            transaction.r(fragment)
        }
        val commentFragment = context?.let {
            val url = "manga://app/comment/webview?input_hint=$hint&show_emo=$showExpression"
            val fragmentManager: FragmentManager = childFragmentManager
            Navigator.createFragment(
                    it,
                    fragmentManager,
                    url
            )
        }
        (commentFragment as? CommentInputDialog)?.setOnCommentInputListener(object : OnCommentInputListener {
            override fun onSend(dialog: View?, s: String?) {
                if (!s.isNullOrBlank()) {
                    binding.webView.sendComment(s)
                } else {
                    ToastUtils.u(getString(string.comment_empty))
                }
            }

            override fun onCancel(dialog: View?) {
                MainExecutor.postDelayed({
                    val current =
                            activity?.currentFocus ?: View(context)
                    ViewUtils.hideSoftInput(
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

    fun isActivityPage(url: String): Boolean =
        try {
            "activity" == Uri.parse(url)
                .getQueryParameter("from_page_type")
        } catch (e: Exception) {
            false
        }

    private fun shareContent() {
        if (shareInfo == null) {
            return
        }
        if (TextUtils.isEmpty(UserAccount.getInstance().mToken)) {
            val fragmentManager: FragmentManager = childFragmentManager
            LoginHelper.showLoginDialog(
                    fragmentManager,
                    this
            )
        } else {
            ShareManager.share(
                    "SERVICE_ROUTER_FB",
                    activity,
                    shareInfo,
                    loginCallback
            )
        }
    }

    private fun showMoreMenu(commentId: Int) {
        CommentMoreActionDialog
            .newInstance({ showBlockConfirm(commentId) },
                { this@WebViewFragment.openCommunityReportPage(commentId) })
            .show(childFragmentManager, "comment_more_action")
    }
    private fun openCommunityReportPage(commentId: Int) {
        Navigator.openReport(requireContext(), 2, commentId)
    }
    private fun showBlockConfirm(commentId: Int) {
        BlockConfirmDialog
            .newInstance { blockUser(commentId) }
            .show(childFragmentManager, "block_confirm")
    }

    private fun blockUser(commentId: Int) {
        CommunityApi.blockUser(
            commentId,
            object : HttpCallback {
                override fun onResult(response: HttpResult) {
                    val resp = response.data
                    if (resp != null) {
                        if ((resp as PostResult).isSuccess()) {
                            ToastUtils.s(com.sysato.comic.base.ui.R.string.block_success)
                            loadUrl()
                        } else {
                            ToastUtils.s(com.sysato.comic.base.ui.R.string.block_failed)
                        }
                    } else {
                        ToastUtils.s(com.sysato.comic.base.ui.R.string.block_failed)
                    }
                }
            }
        )
    }
}
