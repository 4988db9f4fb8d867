/*
 * Sets up Firebase Remote Config: init applies a one-hour minimum fetch interval, registers the
 * local defaults map, then fetches and activates remote values. Callers read values through
 * remoteConfig, which returns these defaults until a fetched value is activated.
 */
package com.sysato.comic.configure

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings

object FirebaseConfig {
    val remoteConfig: FirebaseRemoteConfig
        get() = Firebase.remoteConfig

    /**
     * Values used for a key when no fetched value is active; 10 * 60 gives 600 for the
     * favorite-update interval.
     */
    val defaults = mapOf(
        "spm_enable" to true,
        "check_favorite_update_interval_time" to 10 * 60,
        "spm_limit_count" to 5000,
        "use_old_home_page" to false,
        "android_splash_ad_timeout" to 2000L,
        "splash_ad_interval" to 180L,
        "facebook_login_authorization_failed_dialog" to false,
        "google_login_authorization_failed_dialog" to false
    )

    fun init() {
        val configSettings = remoteConfigSettings {
            // 60 * 60L = 3600 seconds; fetches within that window are served from the cached
            // values.
            minimumFetchIntervalInSeconds = 60 * 60L
        }
        remoteConfig.apply {
            setConfigSettingsAsync(configSettings)
            setDefaultsAsync(defaults)
            val fetchCallback = object : FetchCallback {
                override fun onSuccess() {}
                override fun onFailure() {}
            }
            fetchAndActivate().addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    fetchCallback.onSuccess()
                } else {
                    fetchCallback.onFailure()
                }
            }
        }
    }

    interface FetchCallback {
        fun onSuccess()
        fun onFailure()
    }
}
