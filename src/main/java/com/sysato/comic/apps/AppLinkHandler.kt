/*
 * Takes a routed link whose "data" query parameter holds URL-encoded JSON describing an external
 * app, then either routes a plain link or offers to open, get from the store, or download that
 * app. handle passes the parameter to processUri on the main thread. processUri parses it into
 * AppInfo, checks through PackageManager whether the package is installed, and picks one of three
 * confirmation dialogs. Every dialog goes through show, which keeps a hosting UriProxyActivity
 * alive until the dialog is dismissed. Confirming the store dialog also posts a compressed click
 * report.
 */
package com.sysato.comic.apps

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import app.auth.DeviceParams
import app.comic.util2.DownloadNotifier
import app.context.runActionOnMainThread
import app.nav.UriRequest
import app.router.RouterFacade
import app.router2.Callback
import app.storage.DeflateUtils
import app.storage.JsonBuilder
import com.sysato.comic.R
import com.bravovio.web.HttpRequest
import com.bravovio.web.WebTasks
import java.net.URISyntaxException
import org.json.JSONException
import org.json.JSONObject

/**
{
"name":"应用名",
"package_name":"包名",
"version_code":"版本号",
"download_url":"下载地址",
"md5":"安装包 md5",
"intent_url":"intent 拉起地址",
"link":"普通跳转地址",
"title":"标题",
"show_market":"显示market"
}
 **/

/**
 * 外链事件

 */
class AppLinkHandler: Callback() {

    /**
     * Endpoint that reportClick posts to, with the deflated JSON it builds as the request body.
     */
    private val trackUrl = "https://tracking.example/api/track/submit_click"

    /**
     * Parsed form of the link payload; null or malformed JSON leaves every string empty,
     * versionCode -1 and showMarket false, so callers test for emptiness rather than null.
     */
    private class AppInfo(json: String?) {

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
            // A parse failure is swallowed so a bad link falls back to the defaults below instead
            // of throwing on the main thread.
            val jsonObject: JSONObject? = try {
                json?.let { JSONObject(it) }
            } catch (e: JSONException) {
                null
            }
            name = jsonObject?.optString("name") ?: ""
            packageName = jsonObject?.optString("package_name") ?: ""
            // -1 appears only when the whole payload failed to parse; in a parsed object a missing
            // "version_code" gives optInt's 0.
            versionCode = jsonObject?.optInt("version_code") ?: -1
            downloadUrl = jsonObject?.optString("download_url") ?: ""
            md5 = jsonObject?.optString("md5") ?: ""
            intentUrl = jsonObject?.optString("intent_url") ?: ""
            linkUrl = jsonObject?.optString("link") ?: ""
            title = jsonObject?.optString("title") ?: ""
            showMarket = jsonObject?.optBoolean("show_market") ?: false
        }

        override fun toString(): String {
            return "AppInfo{" +
                    "name='" + name + '\''.toString() +
                    ", package_name='" + packageName + '\''.toString() +
                    ", version_code=" + versionCode +
                    ", download_url='" + downloadUrl + '\''.toString() +
                    ", md5='" + md5 + '\''.toString() +
                    ", intent_url='" + intentUrl + '\''.toString() +
                    ", link_url='" + linkUrl + '\''.toString() +
                    ", title='" + title + '\''.toString() +
                    ", show_market=" + showMarket +
                    '}'.toString()
        }

    }

    /**
     * Always returns null; the work is posted to the main thread because it shows dialogs.
     */
    override fun handle(request: UriRequest): Any? {
        val context = request.getContext()
        val data = request.getUri().getQueryParameter("data")
        runActionOnMainThread { processUri(context, data) }
        return null
    }

    private fun processUri(context : Context, data: String?) {
        val decodeStr = Uri.decode(data)
        val info = AppInfo(decodeStr)
        // A plain link wins when there is no package name or the package is not installed; e.g.
        // link set and package absent from the device means it is routed with no dialog, while an
        // installed package skips the link and falls through.
        if (!TextUtils.isEmpty(info.linkUrl) && (TextUtils.isEmpty(info.packageName) || !isInstalled(context, info.packageName))) {
            RouterFacade.route(context, info.linkUrl)
            return
        }
        // Nothing identifies an app, so no dialog is shown.
        if (TextUtils.isEmpty(info.name) && TextUtils.isEmpty(info.packageName)) {
            return
        }
        // isInstalled is true for an empty package name, so a payload carrying only a name reaches
        // the open dialog.
        if (isInstalled(context, info.packageName)) {
            showOpenDialog(context, info)
        } else if (info.showMarket) {
            showMarketDialog(context, info)
        } else if (!TextUtils.isEmpty(info.downloadUrl) && needsUpdate(context, info.packageName, info.versionCode)) {
            showUpdateDialog(context, info)
        }
    }

    /**
     * Counts an empty package name as installed; otherwise asks PackageManager and maps
     * NameNotFoundException to false.
     */
    private fun isInstalled(context: Context, packageName: String): Boolean {
        return TextUtils.isEmpty(packageName) ||
                try {
                    context.packageManager.getPackageInfo(packageName, 0) != null
                } catch (e: PackageManager.NameNotFoundException) {
                    false
                }

    }

    /**
     * True with no package name, with a missing package, or when the payload version is strictly
     * higher than the installed versionCode; e.g. 12 against installed 10 is true, 10 against 10
     * is false.
     */
    private fun needsUpdate(context: Context, packageName: String, versionCode: Int): Boolean {
        return TextUtils.isEmpty(packageName) ||
                try {
                    versionCode > context.packageManager.getPackageInfo(packageName, 0).versionCode
                } catch (e: PackageManager.NameNotFoundException) {
                    true
                }

    }

    private fun showOpenDialog(context: Context, info: AppInfo) {
        AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.open_app_title, info.name))
            .setPositiveButton(
                com.bravovio.webview.R.string.confirm
            ) { d, _ ->
                d.dismiss()
                // Without intent_url the app starts through its launcher entry; a package with no
                // launchable activity gives null and nothing happens.
                if (TextUtils.isEmpty(info.intentUrl)) {
                    val intent = context.packageManager
                        .getLaunchIntentForPackage(info.packageName)
                    if (intent != null) {
                        try {
                            context.startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                        }
                    }
                } else {
                    try {
                        val intent = Intent.parseUri(info.intentUrl, 0)
                        // Clearing the selector and masking off the URI-grant flags keeps the
                        // parsed intent from carrying a selector or passing URI permissions to its
                        // target.
                        intent.selector = null
                        intent.flags = intent.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                                Intent.FLAG_GRANT_PREFIX_URI_PERMISSION).inv()
                        val target = intent.resolveActivity(context.packageManager)
                        // Launches only if some activity resolves and it belongs to another
                        // package, so intents resolving back into this app are dropped.
                        if (target != null && target.packageName != context.packageName) {
                            context.startActivity(intent)
                        }
                    } catch (e: URISyntaxException) {
                    } catch (e: ActivityNotFoundException) {
                    }

                }
            }
            .setNegativeButton(
                com.bravovio.webview.R.string.cancel
            ) { d, _ -> d.dismiss() }
            .let { show(context, it) }
    }

    private fun showUpdateDialog(context: Context, info: AppInfo) {
        AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.download_app_title, info.name))
            .setPositiveButton(
                com.bravovio.webview.R.string.confirm
            ) { d, _ ->
                d.dismiss()
                // Checked again at click time, since the app may have been installed or updated
                // while the dialog was open.
                if (!TextUtils.isEmpty(info.downloadUrl) && needsUpdate(context, info.packageName, info.versionCode)) {
                    // Without an md5 the URL is just opened in a viewer; with one,
                    // DownloadNotifier gets the URL, md5 and app name.
                    if (TextUtils.isEmpty(info.md5)) {
                        try {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse(info.downloadUrl)
                            // Replaces all flags with NEW_TASK so the view can start even when the
                            // context is not an Activity.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            context.startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                        }

                    } else {
                        DownloadNotifier.startDownload(context, info.downloadUrl, info.md5, info.name)
                    }
                }
            }
            .setNegativeButton(
                com.bravovio.webview.R.string.cancel
            ) { d, _ -> d.dismiss() }
            .let { show(context, it) }
    }

    private fun showMarketDialog(context: Context, info: AppInfo) {
        AlertDialog.Builder(context)
            .setTitle(
                if (TextUtils.isEmpty(info.title))
                    context.getString(R.string.download_app_title, info.name)
                else info.title
            )
            .setPositiveButton(
                com.bravovio.webview.R.string.confirm
            ) { d, _ ->
                d.dismiss()
                // The store opens and the click is reported only on confirm; cancelling reports
                // nothing.
                openMarket(context, info.packageName)
                reportClick(context, info.packageName)
            }
            .setNegativeButton(
                com.bravovio.webview.R.string.cancel
            ) { d, _ -> d.dismiss() }
            .let { show(context, it) }
    }

    /** The link's own screen (UriProxyActivity, which closes once the link is routed) stays under the dialog and closes with it. */
    private fun show(context: Context, builder: AlertDialog.Builder) {
        if (context is UriProxyActivity) {
            context.intent.putExtra(RouterFacade.KEEP_OPEN, true)
            builder.setOnDismissListener { context.finish() }
        }
        // Any other context shows the dialog without tying an activity's lifetime to it.
        builder.show()
    }

    private fun openMarket(context: Context, packageName: String) {
        // With no package name there is no store page to open.
        if (TextUtils.isEmpty(packageName)) {
            return
        }
        try {
            // Without the store app, fall back to the web page below
            val intent = context.packageManager
                .getLaunchIntentForPackage("com.android.vending")
                ?: throw ActivityNotFoundException()
            intent.setComponent(
                ComponentName(
                    "com.android.vending",
                    "com.google.android.finsky.activities.LaunchUrlHandlerActivity"
                )
            )
            intent.data = Uri.parse("market://details?id=$packageName")
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Reached when the store app is missing or its handler activity cannot be started;
            // shows the same package's store page in a browser.
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                )
            )
        }

    }

    private fun reportClick(context: Context, packageName: String) {
        // Report carries device parameters, the current time in whole seconds cast to Int, and the
        // package name.
        val data = JsonBuilder.create()
            .putObject("devices_info", DeviceParams.buildParams(context))
            .putInt("timestamp", (System.currentTimeMillis() / 1000).toInt())
            .putString("package_name", packageName)
            .toJsonString()
        // The body is deflated before sending; the two trailing arguments are null, so nothing
        // here reacts to the response.
        WebTasks.fetchWithCallback(HttpRequest.create(trackUrl)
            .setBody(DeflateUtils.compress(data)), null, null)
    }

}
