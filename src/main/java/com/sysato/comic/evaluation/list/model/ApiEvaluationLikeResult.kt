/*
 * Gson-mapped response that carries only the four fields it overrides from ApiResult, read from
 * their snake_case JSON keys, with no data payload.
 */
package com.sysato.comic.evaluation.list.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

@Keep
data class ApiEvaluationLikeResult(
    @SerializedName("status")
    override val status: String,
    @SerializedName("message")
    override val message: String,
    @SerializedName("error_code")
    override val errorCode: Int,
    @SerializedName("timestamp")
    override val timestamp: Int
) : ApiResult()
