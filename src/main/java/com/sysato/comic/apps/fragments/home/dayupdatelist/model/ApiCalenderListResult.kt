/*
 * A Gson model for the day-update list response: the ApiResult status fields plus the list of
 * items, which is null when the key is absent.
 */
package com.sysato.comic.apps.fragments.home.dayupdatelist.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

@Keep
data class ApiCalenderListResult(
        @SerializedName("status") override val status: String,
        @SerializedName("message") override val message: String,
        @SerializedName("error_code") override val errorCode: Int,
        @SerializedName("timestamp") override val timestamp: Int,
        @SerializedName("data") val data: List<ApiCalenderListItem>?
) : ApiResult()
