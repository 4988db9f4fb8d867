/*
 * Gson model of trend data: JSON "list" fills trends and "tags" fills labels, and either list is
 * null when absent.
 */
package com.sysato.comic.apps.fragments.person.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PersonCenterTrendResult(
    @SerializedName("list")
    val trends: ArrayList<PersonCenterTrendItem>?,
    @SerializedName("tags")
    val labels: ArrayList<PersonCenterTrendLabel>?
)
