/*
 * Gson-mapped response for the S2S ad check, with the shared ApiResult status fields.
 */
package com.sysato.comic.home.home.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

/**
 * The "data" key maps to actionUrl, which stays null when the key is absent or null.
 */
@Keep
data class CheckS2SAdResult(
    @SerializedName("message") override val message: String,
    @SerializedName("timestamp") override val timestamp: Int,
    @SerializedName("status") override val status: String,
    @SerializedName("error_code") override val errorCode: Int,
    @SerializedName("data") val actionUrl: String?
) : ApiResult()
