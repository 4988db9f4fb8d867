/*
 * Gson model for the track index response, mapping error_code, message, status and timestamp onto
 * ApiResult's overridden properties, each defaulting to zero or empty.
 */
package com.bravovio.report.request

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

@Keep
data class ApiTrackIndexResult(
    @SerializedName("error_code") override val errorCode: Int = 0,
    @SerializedName("message") override val message: String = "",
    @SerializedName("status") override val status: String = "",
    @SerializedName("timestamp") override val timestamp: Int = 0,
) : ApiResult()
