/*
 * Wraps a label response. The status, message, error_code and timestamp keys fill the ApiResult
 * members, data carries the labels or null, and word carries no serialized-name annotation.
 */
package com.sysato.comic.community.sendpost.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

@Keep
data class CartoonLabelResult(
        var word: String? = null,
        @SerializedName("status")
        override val status: String,
        @SerializedName("message")
        override val message: String,
        @SerializedName("error_code")
        override val errorCode: Int,
        @SerializedName("timestamp")
        override val timestamp: Int,
        @SerializedName("data")
        val data: List<CartoonLabelItem>?) : ApiResult()
