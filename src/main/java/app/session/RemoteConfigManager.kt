/*
 * Wraps Firebase Remote Config in a singleton. loadConfig sets a one-hour minimum fetch interval
 * and the in-code defaults, then fetches and activates the remote values. Each getter reads the
 * current active value by key. Keys missing from the defaults map read as Firebase's static
 * defaults (false, 0, empty string) until a fetch supplies them. A few getters catch exceptions
 * and return the same numbers as the defaults map.
 */
package app.session

import com.google.android.gms.tasks.Task
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.google.gson.Gson
import com.sysato.comic.configure.models.InviteFriendConfig

/**
 * firebase远程配置
 */
object RemoteConfigManager {

    /**
     * These are served until fetched values are activated. The interval entry is 10 * 60 = 600,
     * stored as an Int; getLong still reads it as 600.
     */
    private val defaults: MutableMap<String, Any> = HashMap<String, Any>().apply {
        put("spm_enable", true)
        put("check_favorite_update_interval_time", 10 * 60)
        put("spm_limit_count", 5000)
        put("use_old_home_page", false)
        put("android_splash_ad_timeout", 2000L)
        put("splash_ad_interval", 180L)
        put("facebook_login_authorization_failed_dialog", false)
        put("google_login_authorization_failed_dialog", false)
    }

    private fun fetchConfig(listener: FetchListener) {
        // 从firebase服务器获取数据
        getRemoteConfig().fetchAndActivate().addOnCompleteListener { task ->
            notifyFetchResult(listener, task)
        }
    }

    private fun notifyFetchResult(listener: FetchListener, task: Task<Boolean>) {
        if (task.isSuccessful) listener.onSuccess(task.result)
        else listener.onFailure(task.exception)
    }

    private fun getRemoteConfig(): FirebaseRemoteConfig {
        return Firebase.remoteConfig
    }

    /**
     * 是否开启Facebook登录授权失败的提示弹窗。
     */
    fun isFacebookLoginFailedDialogEnabled(): Boolean {
        return getRemoteConfig().getBoolean("facebook_login_authorization_failed_dialog")
    }

    /**
     * 是否开启Google登录授权失败的提示弹窗。
     */
    fun isGoogleLoginFailedDialogEnabled(): Boolean {
        return getRemoteConfig().getBoolean("google_login_authorization_failed_dialog")
    }

    /**
     * 获取检查收藏的更新间隔时间
     */
    fun getFavoriteUpdateIntervalTime(): Long {
        return getRemoteConfig().getLong("check_favorite_update_interval_time")
    }

    /**
     * 邀请好友规则
     */
    fun getInviteFriendConfig(): InviteFriendConfig {
        return try {
            val json =
                getRemoteConfig().getString("android_invite_friends_config")
            // This key has no entry in the defaults map, so before a fetch the JSON is empty and
            // Gson returns null. The !! then throws, and the catch returns an InviteFriendConfig
            // built from three empty strings. Malformed JSON ends in the same fallback.
            Gson().fromJson(json, InviteFriendConfig::class.java)!!
        } catch (e: Exception) {
            InviteFriendConfig("", "", "")
        }
    }

    /**
     * 获取本地书籍txt解析的正则表达式
     */
    fun getLocalBookTxtParseRegex(): String {
        // There is no default for this key, so the result is an empty string until a fetch
        // supplies a value.
        return getRemoteConfig().getString("local_book_txt_parse_regular_expressions")
    }

    /**
     * 获取开屏广告间隔时间
     */
    fun getSplashAdInterval(): Long {
        return try {
            getRemoteConfig().getLong("splash_ad_interval")
        }catch (ignored:Exception){
            // 180 matches the value in the defaults map, so an exception and an unfetched key give
            // the same result.
            180L
        }
    }

    /**
     * 获取广告超时时间
     */
    fun getSplashAdTimeout(): Long {
        return try {
            getRemoteConfig().getLong("android_splash_ad_timeout")
        } catch (ignored: Exception) {
            2000L
        }
    }

    /**
     * 是否开启了spm统计
     */
    fun isSpmEnabled(): Boolean {
        return getRemoteConfig().getBoolean("spm_enable")
    }

    /**
     * 获取spm统计的数量上限
     */
    fun getSpmLimitCount(): Int {
        return try {
            // toInt truncates, so a remote value outside the Int range wraps around instead of
            // failing.
            getRemoteConfig().getLong("spm_limit_count").toInt()
        } catch (ignored: Exception) {
            5000
        }
    }

    /**
     * 是否使用旧的首页
     */
    fun isUseOldHomePage(): Boolean {
        return getRemoteConfig().getBoolean("use_old_home_page")
    }

    /**
     * 加载配置
     */
    fun loadConfig() {
        val configSettings = remoteConfigSettings {
            // A fetch within 3600 seconds of the last successful one reuses the cached values
            // instead of calling the server.
            minimumFetchIntervalInSeconds = 3600
        }
        getRemoteConfig().setConfigSettingsAsync(configSettings)
        getRemoteConfig().setDefaultsAsync(defaults)
        fetchConfig(object : FetchListener {
            override fun onSuccess(result: Boolean?) {
                "Config params updated: $result"
            }

            override fun onFailure(error: Exception?) {

            }

        })
    }

    /**
     * onSuccess receives task.result and onFailure receives task.exception, and either may be
     * null.
     */
    interface FetchListener {
        fun onSuccess(result: Boolean?)
        fun onFailure(error: java.lang.Exception?)
    }
}
