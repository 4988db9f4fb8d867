/*
 * Carries one Gson-mapped flag, show_community_showfun_tab, which defaults to false.
 */
package com.sysato.comic.configure.models

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class GooglePlayVerify(@SerializedName("show_community_showfun_tab") val showCommunityShowfunTab: Boolean = false)
