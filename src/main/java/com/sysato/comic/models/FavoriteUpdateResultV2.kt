/*
 * Gson envelope for the favorite-update list response that fills the status, message, timestamp
 * and error code it overrides from ApiResult. Status, message and the data list are nullable, so
 * callers must handle a missing list.
 */
package com.sysato.comic.models

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

@Keep
data class FavoriteUpdateResultV2(
                @SerializedName("status")
                override val status: String?,
                @SerializedName("message")
                override val message: String?,
                @SerializedName("timestamp")
                override val timestamp: Int,
                @SerializedName("error_code")
                override val errorCode: Int,
                @SerializedName("data")
                val data: List<FavoriteUpdateItemV2>?) : ApiResult()
