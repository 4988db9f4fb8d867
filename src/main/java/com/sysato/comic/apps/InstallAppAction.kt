/*
 * Handles router requests by parsing the URL-encoded JSON "data" query parameter into AppInfo and
 * offering the user one action for the app it describes. handleRequest posts dispatchAppLink to
 * the main looper, which picks one path: open the JSON link, or show an open-app, market or
 * download dialog. The dialog buttons then hand off to OpenAppClickListener, to openInMarket plus
 * reportInstallClick, or to a download. isPackageInstalled and needsUpdate both query
 * PackageManager, and both treat an empty package name as true.
 */
package com.sysato.comic.apps

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.sysato.comic.R
import com.bravovio.router.annotation.Action
import com.bravovio.router.annotation.Actions
import com.bravovio.web.HttpRequest
import shared.app.core.download.DownloadUtils
import shared.common.DeviceUtils
import shared.common.thread.ThreadUtils
import shared.common.router.Router
import shared.common.router.action.BaseAction
import shared.common.router.request.RouterRequest
import shared.common.data.CryptoUtils
import shared.common.data.RequestParams
import shared.common.http.HttpSender
import org.json.JSONException
import org.json.JSONObject

/**
 * Both actions share one scheme, and handleRequest never reads the host, so either host takes the
 * same path.
 */
@Actions(
    actions = [Action(scheme = "truecolor.manga", host = "app"), Action(
        scheme = "truecolor.manga",
        host = "install"
    )]
)
class InstallAppAction : BaseAction() {

    /**
     * Target of reportInstallClick; every body sent there is CryptoUtils-encrypted JSON.
     */
    private val submitClickUrl = "http://thirdparty.example/api/track/submit_click"

    /**
     * Branches are tried in order, and at most one runs. Example: name "A" with an empty package
     * name makes isPackageInstalled return true, so the link branch is skipped and the open-app
     * dialog shows. A real but missing package with link set opens the link even when show_market
     * is true.
     */
    private fun dispatchAppLink(context: Context, data: String?) {
        val value = Uri.decode(data)
        val info = AppInfo(value)
        // Malformed JSON leaves every AppInfo string empty, so such input stops here.
        if (TextUtils.isEmpty(info.name) && TextUtils.isEmpty(info.packageName)) {
            return
        }
        if (!TextUtils.isEmpty(info.linkUrl) && !isPackageInstalled(context, info.packageName)) {
            Router.openUrl(context, info.linkUrl)
        } else if (isPackageInstalled(context, info.packageName)) {
            showOpenAppDialog(context, info)
        } else if (info.showMarket) {
            showDownloadDialog(context, info)
        } else if (!TextUtils.isEmpty(info.downloadUrl) && needsUpdate(
                context,
                info.packageName,
                info.versionCode
            )
        ) {
            showInstallDialog(context, info)
        }
    }

    private fun showInstallDialog(context: Context, info: AppInfo) {
        val builder = AlertDialog.Builder(context)
        val title: String = context.getString(R.string.installDialogTitle, info.name)
        builder.setTitle(title)
        builder.setPositiveButton(
            R.string.installDialogPositiveButton
        ) { di, i ->
            di.dismiss()
            // These conditions are evaluated again when the button is pressed, so the package
            // state at click time decides.
            if (!TextUtils.isEmpty(info.downloadUrl) && needsUpdate(
                    context,
                    info.packageName,
                    info.versionCode
                )
            ) {
                // Without an md5, the URL goes to whatever activity handles ACTION_VIEW; with one,
                // DownloadUtils receives the hash along with the URL and display name.
                if (TextUtils.isEmpty(info.md5)) {
                    // If no activity can handle the URI, the click does nothing.
                    try {
                        val uri = Uri.parse(info.downloadUrl)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        // NEW_TASK lets startActivity work when context is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                    }
                } else {
                    DownloadUtils.download(context, info.downloadUrl, info.md5, info.name)
                }
            }
        }
        builder.setNegativeButton(R.string.cancel, DismissOnClickListener)
        builder.show()
    }

    // An empty package name counts as installed
    private fun isPackageInstalled(context: Context, packageName: String?): Boolean {
        // Any installed version counts. getPackageInfo throws NameNotFoundException for an absent
        // package, which maps to false.
        val result: Boolean = if (TextUtils.isEmpty(packageName)) {
            true
        } else {
            try {
                val info = context.packageManager.getPackageInfo(packageName, 0)
                info != null
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
        return result
    }

    /**
     * Returns true when the package name is empty, the package is absent, or targetVersion is
     * higher. Example: an installed versionCode 12 gives true for target 15 and false for target
     * 12.
     */
    private fun needsUpdate(context: Context, packageName: String?, targetVersion: Int): Boolean {
        val result: Boolean = if (TextUtils.isEmpty(packageName)) {
            true
        } else {
            try {
                val info = context.packageManager.getPackageInfo(packageName, 0)
                targetVersion > info.versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                true
            }
        }
        return result
    }

    private fun showOpenAppDialog(context: Context, info: AppInfo) {
        val builder = AlertDialog.Builder(context)
        val title: String = context.getString(R.string.deepLinkDialogTitle, info.name)
        builder.setTitle(title)
        // This dialog reuses the install dialog's positive label, and OpenAppClickListener
        // receives the same context and AppInfo.
        builder.setPositiveButton(
            R.string.installDialogPositiveButton,
            OpenAppClickListener(info = info, context = context)
        )
        builder.setNegativeButton(R.string.cancel, DismissOpenListener)
        builder.show()
    }

    private fun showDownloadDialog(context: Context, info: AppInfo) {
        val builder = AlertDialog.Builder(context)
        // A non-empty title from the JSON replaces the formatted default.
        val title: String =
            if (TextUtils.isEmpty(info.title)) context.getString(
                R.string.installDialogTitle,
                info.name
            ) else info.title
        builder.setTitle(title)
        builder.setPositiveButton(
            R.string.installDialogPositiveButton
        ) { di, i ->
            di.dismiss()
            // The click is reported right after the market call, even when openInMarket returns
            // early for an empty package name.
            openInMarket(context, info.packageName)
            reportInstallClick(context, info.packageName)
        }
        builder.setNegativeButton(R.string.cancel, DismissDownloadListener)
        builder.show()
    }

    private fun openInMarket(context: Context, packageName: String?) {
        if (TextUtils.isEmpty(packageName)) {
            return
        }
        try {
            // When the market app is absent or has no launch activity, the null result becomes
            // ActivityNotFoundException, so both failures reach the same fallback.
            val intent = context.packageManager
                .getLaunchIntentForPackage("com.android.vending")
                ?: throw ActivityNotFoundException()
            // The launch intent's component is replaced with an explicit handler activity, and a
            // details URI carrying the package name becomes its data.
            intent.component = ComponentName(
                "com.android.vending",
                "com.google.android.finsky.activities.LaunchUrlHandlerActivity"
            )
            intent.data = Uri.parse("market://details?id=$packageName")
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) { // 应用市场不支持，打开googleplay;
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
                )
            )
        }
    }

    private fun reportInstallClick(context: Context, packageName: String?) {
        val builder = RequestParams.create()
        val deviceInfo = DeviceUtils.getDeviceInfo(context)
        builder.putObject("devices_info", deviceInfo)
        // Current time in whole seconds, truncated to Int; for example, 5,999 ms gives 5.
        builder.putInt("timestamp", (System.currentTimeMillis() / 1000).toInt())
        builder.putString("package_name", packageName)
        val json = builder.build()
        val request = HttpRequest.create(submitClickUrl)
            .setBody(CryptoUtils.encrypt(json))
        HttpSender.send(request, null, null)
    }

    /**
     * Parse failures are swallowed and yield empty strings, versionCode -1 and showMarket false.
     * Valid JSON that lacks a key yields "", 0 or false from the opt getters, so versionCode is -1
     * only for malformed input.
     */
    class AppInfo(json: String?) {
        val name: String
        val packageName: String
        val versionCode: Int
        val downloadUrl: String
        val md5: String
        val intentUrl: String
        val linkUrl: String
        val title: String
        val showMarket: Boolean

        init {
            // Backticks are needed because object is a Kotlin keyword.
            var `object`: JSONObject? = null
            try {
                `object` = JSONObject(json)
            } catch (ignored: JSONException) {
            }
            name = if (`object` == null) "" else `object`.optString("name")
            packageName = if (`object` == null) "" else `object`.optString("package_name")
            versionCode = `object`?.optInt("version_code") ?: -1
            downloadUrl = `object`?.optString("download_url") ?: ""
            md5 = `object`?.optString("md5") ?: ""
            intentUrl = `object`?.optString("intent_url") ?: ""
            linkUrl = `object`?.optString("link") ?: ""
            title = `object`?.optString("title") ?: ""
            showMarket = `object`?.optBoolean("show_market") ?: false
        }

        /**
         * Labels mirror the JSON keys, except link_url, whose JSON key is link.
         */
        override fun toString(): String {
            return "AppInfo{" +
                    "name='" + name + '\'' +
                    ", package_name='" + packageName + '\'' +
                    ", version_code=" + versionCode +
                    ", download_url='" + downloadUrl + '\'' +
                    ", md5='" + md5 + '\'' +
                    ", intent_url='" + intentUrl + '\'' +
                    ", link_url='" + linkUrl + '\'' +
                    ", title='" + title + '\'' +
                    ", show_market=" + showMarket +
                    '}'
        }
    }

    /**
     * The work is posted to the main looper, so the dialogs are built on the main thread whatever
     * thread calls this. The method returns null at once without waiting.
     */
    override fun handleRequest(request: RouterRequest): Any? {
        val context = request.context
        val data = request.uri.getQueryParameter("data")
        Handler(Looper.getMainLooper()).post { dispatchAppLink(context, data) }
        return null
    }
}
