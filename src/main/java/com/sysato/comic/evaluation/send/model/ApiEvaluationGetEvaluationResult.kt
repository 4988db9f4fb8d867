/*
 * Gson response model for fetching an evaluation, holding the four shared ApiResult fields plus a
 * nullable data payload that callers must check before reading a score.
 */
package com.sysato.comic.evaluation.send.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

@Keep
data class ApiEvaluationGetEvaluationResult(
    @SerializedName("status")
    override val status: String,
    @SerializedName("message")
    override val message: String,
    @SerializedName("error_code")
    override val errorCode: Int,
    @SerializedName("timestamp")
    override val timestamp: Int,
    @SerializedName("data")
    val data: EvaluationData?
) : ApiResult()
