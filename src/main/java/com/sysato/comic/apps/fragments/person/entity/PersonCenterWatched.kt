/*
 * Gson model of a watched list response: ApiResult's envelope fields plus an optional ArrayList of
 * PersonCenterWatchedItem under data.
 */
package com.sysato.comic.apps.fragments.person.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

@Keep
data class PersonCenterWatched(
    @SerializedName("status") override val status: String,
    @SerializedName("message") override val message: String,
    @SerializedName("timestamp") override val timestamp: Int,
    @SerializedName("error_code") override val errorCode: Int,
    @SerializedName("data") val data: ArrayList<PersonCenterWatchedItem>?
) : ApiResult()
