/*
 * Gson model of a recently watched response; data is a nullable list, so an absent or null data
 * key leaves it null rather than an empty list.
 */
package com.sysato.comic.apps.fragments.person.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

@Keep
data class PersonCenterWatchRecently(
    @SerializedName("status") override val status: String,
    @SerializedName("message") override val message: String,
    @SerializedName("timestamp") override val timestamp: Int,
    @SerializedName("error_code") override val errorCode: Int,
    @SerializedName("data") val data: ArrayList<PersonCenterWatchRecentlyItem>?
) : ApiResult()
