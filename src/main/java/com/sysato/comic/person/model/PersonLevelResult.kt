/*
 * Wraps PersonLevelData as the data field of an API response whose status, message, timestamp and
 * error_code override ApiResult's members.
 */
package com.sysato.comic.person.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

/**
 * Only data is nullable here; the four overridden fields are declared non-null.
 */
@Keep
data class PersonLevelResult(
    @SerializedName("data")
    val data: PersonLevelData?,
    @SerializedName("status")
    override val status: String,
    @SerializedName("message")
    override val message: String,
    @SerializedName("timestamp")
    override val timestamp: Int,
    @SerializedName("error_code")
    override val errorCode: Int
) : ApiResult()
