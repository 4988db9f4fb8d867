/*
 * Gson maps the four JSON keys of a report submission response onto the fields that this class
 * overrides from ApiResult.
 */
package com.sysato.comic.report

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

@Keep
data class ApiPostReportResult(
    @SerializedName("status")
    override val status: String,
    @SerializedName("message")
    override val message: String,
    @SerializedName("error_code")
    override val errorCode: Int,
    @SerializedName("timestamp")
    override val timestamp: Int,
) : ApiResult()
