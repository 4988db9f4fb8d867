/*
 * Gson-mapped response to a follow-user request. userId has no serialized name, so it is read
 * under its field name, and it can be reassigned after parsing.
 */
package com.sysato.comic.community.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

@Keep
data class ApiFollowUserResult(
    @SerializedName("status")
    override val status: String,
    @SerializedName("message")
    override val message: String,
    @SerializedName("timestamp")
    override val timestamp: Int,
    @SerializedName("error_code")
    override val errorCode: Int,
    var userId: Int,

    ) : ApiResult()
