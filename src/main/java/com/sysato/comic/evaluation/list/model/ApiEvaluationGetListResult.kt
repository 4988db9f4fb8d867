/*
 * Gson-mapped response that overrides the four common ApiResult fields from their JSON keys and
 * carries the list payload in data, which is null when the key is absent.
 */
package com.sysato.comic.evaluation.list.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

@Keep
data class ApiEvaluationGetListResult(
    @SerializedName("status")
    override val status: String,
    @SerializedName("message")
    override val message: String,
    @SerializedName("error_code")
    override val errorCode: Int,
    @SerializedName("timestamp")
    override val timestamp: Int,
    @SerializedName("data")
    val data: EvaluationListData?,
) : ApiResult()
