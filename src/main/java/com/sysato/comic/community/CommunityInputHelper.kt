package com.sysato.comic.community

import app.storage.Preferences

/**
 * Whether the reader has accepted the community rules (kept in the app's settings).
 */
object CommunityInputHelper {
    private const val KEY_AGREED = "community_agreement_agreed"

    @JvmStatic
    fun isAgreed(): Boolean = Preferences.getBoolean(KEY_AGREED, false)

    @JvmStatic
    fun hasAgreed(): Boolean = isAgreed()

    @JvmStatic
    fun saveAgreement() = Preferences.putBoolean(KEY_AGREED, true)
}
