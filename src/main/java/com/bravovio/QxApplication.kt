/*
 * Application that registers a connectivity receiver on create and, the first time init runs while
 * AppConfig.isInitialized is false, fills AppConfig with channel, site, device and network
 * details. It then installs those values on HttpConnectUtils as default headers and query
 * parameters. The receiver refreshes the network fields and the _network query on each
 * connectivity broadcast, then calls the onConnectivityChanged hook. ReaderConfig gets the site
 * name on every init call. onCreate drives all of this through init(null).
 */
package com.bravovio

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import app.auth.AppConfig
import app.InitTask
import com.blankj.utilcode.util.NetworkUtils
import com.bravovio.web.HttpConnectUtils
import reader.ReaderConfig
import utils.ChannelHelper
import utils.DeviceInfoUtils
import utils.PreferenceHelper
import java.io.File

open class QxApplication : Application() {

    companion object {
        /**
         * Assigned in init, so reading it before init runs throws, because it is lateinit.
         */
        lateinit var instance: QxApplication
    }

    private val connectivityReceiver:BroadcastReceiver  = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts with any other action are ignored.
            if (ConnectivityManager.CONNECTIVITY_ACTION != intent.action) {
                return
            }
            AppConfig.isNetworkConnected = NetworkUtils.isConnected()
            AppConfig.networkType = DeviceInfoUtils.getNetworkType()
            AppConfig.networkInfo = DeviceInfoUtils.getNetworkInfo()
            HttpConnectUtils.addDefaultQuery("_network", AppConfig.networkInfo)
            onConnectivityChanged()
        }
    }

    /**
     * Called after the AppConfig network fields and the _network query are updated; it does
     * nothing by default.
     */
    open fun onConnectivityChanged(){

    }

    override fun attachBaseContext(base: Context?) {
        // Throws NullPointerException when base is null, before the superclass is attached.
        base!!.packageName
        super.attachBaseContext(base)
    }

    /**
     * channel matters only on the first initialization; later calls skip the whole AppConfig
     * block.
     */
    fun init(channel: String?) {
        super.onCreate()
        instance = this
        //监听网络状态变化
        val intentFilter = IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)

        // From TIRAMISU on, the overload with an export flag is used; older versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(connectivityReceiver, intentFilter, RECEIVER_EXPORTED)
        } else {
            registerReceiver(connectivityReceiver, intentFilter)
        }

        if (!AppConfig.isInitialized) {
            // The flag is set before any work, so a repeated init skips this block even if a later
            // step throws.
            AppConfig.isInitialized = true
            // channelPrefix is reset here; unless code run in between sets it, userAgentVersion
            // below equals versionName alone.
            AppConfig.channelPrefix = null
            // A null or empty channel becomes "sysato".
            ChannelHelper.channel = if (TextUtils.isEmpty(channel)) "sysato" else channel
            AppConfig.setChannelSource(ChannelHelper.getChannelInfo(this).source)
            // Site name comes from the saved preference first, then from manifest meta-data
            // com.sysato.site, which is saved once found, else "1kxun". The fallback is never
            // saved, so the meta-data is read again on the next launch.
            var siteName = PreferenceHelper.getString("qx_site_name", null)
            if (siteName == null) {
                try {
                    val applicationInfo = packageManager.getApplicationInfo(
                        packageName,
                        PackageManager.GET_META_DATA
                    )
                    val metaData = applicationInfo.metaData
                    if (metaData != null) {
                        siteName = metaData.getString("com.sysato.site")
                        //如果有配置站点
                        if (siteName != null) {
                            PreferenceHelper.putString("qx_site_name", siteName)
                        }else{
                            //默认1kxun
                            siteName = "1kxun"
                        }
                    } else {
                        siteName = "1kxun"
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    // A missing package entry also falls back to "1kxun" without saving it.
                    siteName = "1kxun"
                }
            }
            AppConfig.siteName = siteName
            // InitTask starts on its own thread before the AppConfig fields below are set, so it
            // runs alongside them.
            Thread(InitTask(this)).start()
            AppConfig.androidId = Settings.Secure.getString(
                contentResolver,
                Settings.Secure.ANDROID_ID
            )
            AppConfig.cpuArch = System.getProperty("os.arch")
            AppConfig.osVersion = "Android" + Build.VERSION.RELEASE
            val displayMetrics = resources.displayMetrics
            // For a 1080 by 2340 screen this gives "1080,2340".
            AppConfig.resolution = "" + displayMetrics.widthPixels + "," + displayMetrics.heightPixels
            // simOperator stays null if the service is unavailable, and the Sim header is then
            // skipped below.
            val telephonyManager = getSystemService(TELEPHONY_SERVICE) as TelephonyManager?
            AppConfig.simOperator = telephonyManager?.simOperator
            AppConfig.packageName = packageName
            AppConfig.versionName = DeviceInfoUtils.getVersionName(this@QxApplication)
            val userAgentVersion =
                if (TextUtils.isEmpty(AppConfig.channelPrefix)) AppConfig.versionName else AppConfig.channelPrefix + AppConfig.versionName

            AppConfig.isNetworkConnected = NetworkUtils.isConnected()
            AppConfig.networkType = DeviceInfoUtils.getNetworkType()
            AppConfig.networkInfo = DeviceInfoUtils.getNetworkInfo()
            AppConfig.referrer = PreferenceHelper.getString("pref_referrer", null)
            val qxRootPath = Environment.getExternalStorageDirectory().getPath() + File.separator
            val cacheRootPath = cacheDir.absolutePath + File.separator
            var externalCachePath: String? = null
            try {
                externalCachePath = externalCacheDir!!.absolutePath + File.separator
            } catch (e: Exception) {
            }
            val brand = Build.MANUFACTURER
            // Each device value is sent twice, as a Client-* header and as an underscore query
            // parameter.
            HttpConnectUtils.addDefaultHeader("Client-Brand", brand)
            HttpConnectUtils.addDefaultQuery("_brand", brand)
            val device = Build.MODEL
            HttpConnectUtils.addDefaultHeader("Client-Device", device)
            HttpConnectUtils.addDefaultQuery("_model", device)
            HttpConnectUtils.addDefaultHeader("Client-Os", AppConfig.osVersion)
            HttpConnectUtils.addDefaultQuery("_ov", AppConfig.osVersion)
            HttpConnectUtils.addDefaultHeader("Client-Cpu", AppConfig.cpuArch)
            HttpConnectUtils.addDefaultQuery("_cpu", AppConfig.cpuArch)
            HttpConnectUtils.addDefaultHeader("Client-Resolution", AppConfig.resolution)
            HttpConnectUtils.addDefaultQuery("_resolution", AppConfig.resolution)
            HttpConnectUtils.addDefaultHeader("Client-Package", AppConfig.packageName)
            HttpConnectUtils.addDefaultQuery("_package", AppConfig.packageName)
            HttpConnectUtils.addDefaultHeader("Client-Version", userAgentVersion)
            HttpConnectUtils.addDefaultQuery("_v", userAgentVersion)
            // siteName, not the channel string, is sent as both Client-Source and _channel.
            HttpConnectUtils.addDefaultHeader("Client-Source", AppConfig.siteName)
            HttpConnectUtils.addDefaultQuery("_channel", AppConfig.siteName)
            val mg_language = AppConfig.mgLanguage
            // Language values are added only when AppConfig.mgLanguage is non-null; the query
            // reads the property again.
            if (mg_language != null) {
                HttpConnectUtils.addDefaultHeader("Client-MG-Language", mg_language)
                HttpConnectUtils.addDefaultQuery("_mg_language", AppConfig.mgLanguage)
            }
            if (!TextUtils.isEmpty(AppConfig.simOperator)) {
                HttpConnectUtils.addDefaultHeader("Client-Sim", AppConfig.simOperator)
                HttpConnectUtils.addDefaultQuery("_carrier", AppConfig.simOperator)
            }
            HttpConnectUtils.addDefaultHeader("Client-AndroidId", AppConfig.androidId)
            HttpConnectUtils.addDefaultQuery("_android_id", AppConfig.androidId)
            // Sets the initial _network value; the receiver updates it on later changes.
            HttpConnectUtils.addDefaultQuery("_network", AppConfig.networkInfo)
            // The referrer saved under pref_referrer is added only when it is non-empty.
            if (!TextUtils.isEmpty(AppConfig.referrer)) {
                HttpConnectUtils.addDefaultQuery("_referrer", AppConfig.referrer)
            }
        }

        // Runs on every init call, even when the initialization block was skipped.
        ReaderConfig.SITE_NAME = AppConfig.siteName
        ReaderConfig.SOURCE_TAG = null
    }

    override fun onCreate() {
        super.onCreate()
        // Passes null, so the first initialization uses the "sysato" channel.
        init(null)
    }

    override fun onTerminate() {
        try {
            // IllegalArgumentException, thrown when the receiver is not registered, is ignored.
            unregisterReceiver(connectivityReceiver)
        } catch (ignored: IllegalArgumentException) {
        }
        super.onTerminate()
    }
}
