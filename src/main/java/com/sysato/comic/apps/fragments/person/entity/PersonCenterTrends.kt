/*
 * Gson model of the trend API response, with status, message, timestamp and error code overriding
 * ApiResult, plus the optional trend payload under "data".
 */
package com.sysato.comic.apps.fragments.person.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

@Keep
data class PersonCenterTrends(
    @SerializedName("status")
    override val status: String,
    @SerializedName("message")
    override val message: String,
    @SerializedName("timestamp")
    override val timestamp: Int,
    @SerializedName("error_code")
    override val errorCode: Int,
    @SerializedName("data")
    val `data`: PersonCenterTrendResult?
) : ApiResult()
