package com.sysato.comic.community

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.storage.Preferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Whether the reader has accepted the community rules (kept in the app's settings), and the
 * keyboard and time helpers of the community's input screens.
 */
object CommunityInputHelper {
    private const val KEY_AGREED = "community_agreement_agreed"

    @JvmStatic
    fun isAgreed(): Boolean = Preferences.getBoolean(KEY_AGREED, false)

    @JvmStatic
    fun hasAgreed(): Boolean = isAgreed()

    @JvmStatic
    fun saveAgreement() = Preferences.putBoolean(KEY_AGREED, true)

    @JvmStatic
    fun showKeyboard(activity: Activity, view: View) {
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun hideKeyboard(activity: Activity, view: View) {
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** A time in seconds since the epoch, in the given pattern. */
    @JvmStatic
    fun formatTime(pattern: String, seconds: Long): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(seconds * 1000))
}
