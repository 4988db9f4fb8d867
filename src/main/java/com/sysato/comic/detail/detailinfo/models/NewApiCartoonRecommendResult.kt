/*
 * Gson response envelope for the cartoon recommendation request: it overrides the ApiResult error,
 * message, status and timestamp fields and carries the recommended items in data, which may be
 * null.
 */
package com.sysato.comic.detail.detailinfo.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult
import java.util.ArrayList

@Keep
data class NewApiCartoonRecommendResult(
    @SerializedName("error_code") override val errorCode: Int = 0,
    @SerializedName("message") override val message: String?,
    @SerializedName("status") override val status: String?,
    @SerializedName("timestamp") override val timestamp: Int = 0,
    @SerializedName("data") val data: ArrayList<ApiCartoonsRecommendItem>?
) : ApiResult()
