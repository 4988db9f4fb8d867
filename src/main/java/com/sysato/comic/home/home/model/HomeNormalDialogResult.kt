/*
 * Gson-mapped response envelope: the four ApiResult fields come from JSON keys, and data holds the
 * popup, or null when that key is absent or null.
 */
package com.sysato.comic.home.home.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

@Keep
data class HomeNormalDialogResult(
    @SerializedName("message")
    override val message: String,

    @SerializedName("timestamp")
    override val timestamp: Int,

    @SerializedName("status")
    override val status: String,

    @SerializedName("error_code")
    override val errorCode: Int,

    @SerializedName("data")
    val data: HomeNormalDialog?

): ApiResult()
