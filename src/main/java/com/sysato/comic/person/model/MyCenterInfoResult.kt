/*
 * Gson parses the response into this class, where status, message, timestamp and errorCode fill
 * ApiResult and data holds MyCenterInfo or null.
 */
package com.sysato.comic.person.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

@Keep
data class MyCenterInfoResult(
    @SerializedName("data")
    val data: MyCenterInfo?,
    @SerializedName("status")
    override val status: String,
    @SerializedName("message")
    override val message: String,
    @SerializedName("timestamp")
    override val timestamp: Int,
    @SerializedName("error_code")
    override val errorCode: Int,
) : ApiResult()
