/*
 * Gson model of a user info response: the status, message, timestamp and error_code envelope that
 * ApiResult requires, plus an optional PersonCenterUserInfo under data.
 */
package com.sysato.comic.apps.fragments.person.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

@Keep
data class PersonCenterUserInfoResult(
    @SerializedName("status") override val status: String,
    @SerializedName("message") override val message: String,
    @SerializedName("timestamp") override val timestamp: Int,
    @SerializedName("error_code") override val errorCode: Int,
    @SerializedName("data") val data: PersonCenterUserInfo?
) : ApiResult()
