package com.common.storage

import android.content.Context
import media.ake.showfun.ShowFunApplication

/**
 * ShowFun's small key-value store (cached answers and flags), kept in its own preferences file.
 */
private val preferences
    get() = ShowFunApplication.instance.getSharedPreferences("showfun_storage", Context.MODE_PRIVATE)

fun getString(key: String): String? = preferences.getString(key, null)

fun putString(key: String, value: String?) {
    preferences.edit().putString(key, value).apply()
}

fun getCacheBoolean(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

fun putCacheBoolean(key: String, value: Boolean) {
    preferences.edit().putBoolean(key, value).apply()
}
