/*
 * Gson-mapped response to liking a forum post, with an optional string payload in data. postId has
 * no serialized name, has a default of zero and can be reassigned after parsing.
 */
package com.sysato.comic.community.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

@Keep
data class ApiForumLikeResult(
    @SerializedName("status")
    override val status: String,
    @SerializedName("message")
    override val message: String,
    @SerializedName("error_code")
    override val errorCode: Int,
    @SerializedName("timestamp")
    override val timestamp: Int,
    @SerializedName("data")
    val data: String?,
    var postId: Int = 0
) : ApiResult()
