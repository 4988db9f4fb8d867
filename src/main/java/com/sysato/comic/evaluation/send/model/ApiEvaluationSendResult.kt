/*
 * Gson response model for sending an evaluation, with only the status, message, error code and
 * timestamp declared by ApiResult and no payload.
 */
package com.sysato.comic.evaluation.send.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

@Keep
data class ApiEvaluationSendResult(
    @SerializedName("status")
    override val status: String,
    @SerializedName("message")
    override val message: String,
    @SerializedName("error_code")
    override val errorCode: Int,
    @SerializedName("timestamp")
    override val timestamp: Int
) : ApiResult()
