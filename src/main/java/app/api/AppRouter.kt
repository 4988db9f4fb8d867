/*
 * Turns requests to open app screens into router addresses and hands them to RouterFacade, keeping
 * those addresses in one place. Screens that need no values go through route(context, address).
 * Screens that need a user id, tab position, type or request code get a UriRequest first, with
 * every value attached as a string, and that request is then routed. Most methods taking a
 * nullable Context return at once when it is null. createPersonCenterFragment resolves rather than
 * routes, openTabByIndex hands an ApiUrls address to AnalyticsReporter, and restartToWelcome ends
 * the process after routing.
 */
package app.api

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import api.ApiUrls
import app.billing.AnalyticsReporter
import app.nav.UriRequest
import app.navigation.PlaceholderFragment
import app.router.RouterFacade

object AppRouter {
    /**
     * 构建用户个人中心Fragment
     */
    fun createPersonCenterFragment(context: Context, fm: FragmentManager, userId: Int): Fragment {
        // The application context is used for the request. Nothing is routed here; the resolve
        // result only names a target class and its extras.
        val request = UriRequest(context.applicationContext, "manga://app/community/personCenter")
        request.withString("user_id", userId.toString())
        val result = RouterFacade.resolve(request)
        // Both a successful resolve and a non-null target class are required; otherwise a
        // PlaceholderFragment is returned, so the caller always gets a Fragment.
        return if (result.isSuccess() && result.getTargetClass() != null) {
            // The fragment is built through the manager's FragmentFactory from the class name, the
            // same path the framework uses on recreation, and the resolved extras become its
            // arguments.
            fm.fragmentFactory.instantiate(context.classLoader, result.getTargetClass()!!.name).apply {
                arguments = result.getExtras()
            }
        } else PlaceholderFragment()
    }

    /**
     * 打开举报页面
     */
    fun openCommunityReport(context: Context, reportId: Int) {
        // The id is written straight into the query string next to a fixed report_type. The
        // Context is non-null here, so there is no guard.
        RouterFacade.route(context, "manga://community/report?report_type=4&report_id=${reportId}")
    }

    /**
     * 打开论坛页面
     */
    fun openForum(context: Context?) {
        // Returns without routing when no context is given; the same guard opens most methods
        // below.
        context ?: return
        RouterFacade.route(context, "truecolor.manga://forum")
    }

    /**
     * 打开信息页面
     */
    @JvmStatic
    fun openInformation(context: Context?) {
        context ?: return
        RouterFacade.route(context, "manga://app/information")
    }

    /**
     * 打开消息页面
     */
    fun openMessage(context: Context?) {
        context ?: return
        RouterFacade.route(context, "manga://app/message")
    }

    /**
     * 打开用户主页
     * @param startTabPosition 打开指定 tab 项
     */
    fun openPersonCenter(context: Context?, userId: Int, startTabPosition: Int = 0) {
        context ?: return
        // Both values travel as strings; for example, userId 42 with the default tab gives user_id
        // "42" and position "0".
        val request = UriRequest(context, "manga://app/person/center")
        request.withString("user_id", userId.toString())
        request.withString("position", startTabPosition.toString())
        RouterFacade.route(request)
    }

    /**
     * 修改用户个人信息页面
     */
    fun openEditProfile(context: Context?, requestCode: Int) {
        context ?: return
        val request = UriRequest(context, "manga://app/person/center/edit")
        // The caller's request code rides on the request itself rather than as a string value.
        request.requestCode = requestCode
        RouterFacade.route(request)
    }

    /**
     * 打开 “粉丝”
     */
    fun openFans(context: Context?, userId: Int) {
        context ?: return
        val request = UriRequest(context, "manga://app/person/center/fans")
        request.withString("user_id", userId.toString())
        RouterFacade.route(request)
    }

    /**
     * 打开 “关注”
     */
    fun openFollow(context: Context?, userId: Int) {
        context ?: return
        val request = UriRequest(context, "manga://app/person/center/follow")
        request.withString("user_id", userId.toString())
        RouterFacade.route(request)
    }

    /**
     * 打开级别说明页
     */
    fun openLevel(context: Context?) {
        context ?: return
        RouterFacade.route(UriRequest(context, "manga://app/person/center/level"))
    }

    /**
     * 打开我追看的列表页
     */
    fun openWatched(context: Context?, type: Int, userId: Int) {
        context ?: return
        val request = UriRequest(context, "manga://app/person/center/watched")
        request.withString("type", type.toString())
        request.withString("user_id", userId.toString())
        RouterFacade.route(request)
    }

    /**
     * 打开 ApiUrls.getAppIdUrl() 对应的页面
     */
    fun openDefaultPage(context: Context?) {
        context ?: return
        // The address is read from ApiUrls.getAppIdUrl() at call time rather than fixed here.
        RouterFacade.route(UriRequest(context, ApiUrls.getAppIdUrl()))
    }

    /**
     * 根据 index 选择对应页面地址并跳转
     */
    fun openTabByIndex(context: Context?, index: Int = -1, from: String? = null, fromSpmId: String) {
        // Index 1, 2 and 3 each pick their own address, while any other value, including the
        // default -1, falls to getRechargeRiceUrl(). Each getter result is forced with !!, so a
        // null address throws NullPointerException.
        val url = when (index) {
            1 -> ApiUrls.getBuyVipUrl()!!
            2 -> ApiUrls.getBuyAvVipUrl()!!
            3 -> ApiUrls.getBlankUrl()!!
            else -> ApiUrls.getRechargeRiceUrl()!!
        }
        // The chosen address goes to AnalyticsReporter.sendEvent along with -1, the index and both
        // origin values, in that order.
        AnalyticsReporter.sendEvent(context, url, -1, index, from, fromSpmId)
    }

    /**
     * 打开应用设置页
     */
    fun openSettings(context: Context?) {
        context ?: return
        RouterFacade.route(context, "manga://app/settings")
    }

    /**
     * 打开登录页面
     */
    fun openLogin(context: Context?, loginStatus: Boolean = true, requestCode: Int = -1) {
        context ?: return
        val request = UriRequest(context, "manga://app/login")
        request.withString("login_status", loginStatus.toString())
        // Only an Activity can receive a result for a request code, so from any other context the
        // requestCode argument is ignored.
        if (context is Activity) {
            request.requestCode = requestCode
        }
        RouterFacade.route(request)
    }

    /**
     * 打开黑名单页面
     */
    @JvmStatic
    fun openBlacklist(context: Context?, userId: Int) {
        context ?: return
        val request = UriRequest(context, "manga://app/person/center/blacklist")
        request.withString("user_id", userId.toString())
        RouterFacade.route(request)
    }

    /**
     * 修改昵称
     */
    @JvmStatic
    fun openNicknameEdit(context: Context?, type: Int, requestCode: Int) {
        context ?: return
        val request = UriRequest(context, "manga://app/person/center/edit/nickname")
        request.withString("type", type.toString())
        // Unlike openLogin, the request code is set whatever kind of context is given.
        request.requestCode = requestCode
        RouterFacade.route(request)
    }

    /**
     * 跳转某个网页
     */
    @JvmStatic
    fun openWebView(context: Context?, url: String?) {
        context ?: return
        val request = UriRequest(context, "manga://app/webview")
        // url may be null and is passed as is under ROUTER_WEB_URL.
        request.withString("ROUTER_WEB_URL", url)
        RouterFacade.route(request)
    }

    /**
     * 修改密码
     */
    @JvmStatic
    fun openPasswordChange(context: Context?) {
        context ?: return
        RouterFacade.route(context, "manga://app/pwd/change")
    }

    /**
     * 邮箱认证页面
     */
    @JvmStatic
    fun openEmailAuth(context: Context?) {
        context ?: return
        RouterFacade.route(context, "manga://app/auth/email")
    }

    /**
     * 绑定用户信息
     */
    @JvmStatic
    fun openBindAccount(context: Context?) {
        context ?: return
        RouterFacade.route(context, "manga://app/settings/account/bind")
    }

    /**
     * 跳转到欢迎页面并退出进程
     */
    @JvmStatic
    fun restartToWelcome(context: Context?) {
        context ?: return
        val request: UriRequest = UriRequest(context, "manga://app/welcome")
        // CLEAR_TASK together with NEW_TASK drops the activities of the existing task and starts
        // the welcome screen as the root of a fresh one.
        request.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        RouterFacade.route(request)
        // The process ends with status 0 as soon as route returns, so nothing after this call in
        // the caller runs.
        Runtime.getRuntime().exit(0)
    }

    @JvmStatic
    fun openUrl(context: Context?, url: String?, fromSpmId: String? = null) {
        context ?: return
        val request = UriRequest(context, url)
        // from_spmid is attached only when fromSpmId has content; the url itself is used unchanged
        // and may be null.
        if (!fromSpmId.isNullOrEmpty()) {
            request.withString("from_spmid", fromSpmId)
        }
        RouterFacade.route(request)
    }
}
