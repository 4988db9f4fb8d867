/*
 * Gson-mapped response to deleting a forum post, in which status and message may be null. postId
 * lies outside the constructor, starts at zero and is left out of equals and toString.
 */
package com.sysato.comic.community.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

@Keep
data class ApiForumDeletePostResult(
    @SerializedName("status")
    override val status: String?,
    @SerializedName("message")
    override val message: String?,
    @SerializedName("error_code")
    override val errorCode: Int,
    @SerializedName("timestamp")
    override val timestamp: Int
) : ApiResult() {
    var postId = 0
}
