/*
 * Carries three nullable strings that Gson fills from the JSON keys tw, cn and en.
 */
package com.sysato.comic.configure.models

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class InviteFriendConfig(
    @SerializedName("tw") val tw: String?,
    @SerializedName("cn") val cn: String?,
    @SerializedName("en") val en: String?
)
