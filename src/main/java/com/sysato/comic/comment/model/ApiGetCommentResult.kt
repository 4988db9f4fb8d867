/*
 * Gson fills this from the JSON reply to a comment-list request, with ApiResult's status fields, a
 * nullable current_page and a nullable list of CommentItem.
 */
package com.sysato.comic.comment.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

@Keep
data class ApiGetCommentResult(
    @SerializedName("status") override val status: String,
    @SerializedName("message") override val message: String,
    @SerializedName("error_code") override val errorCode: Int,
    @SerializedName("timestamp") override val timestamp: Int,
    @SerializedName("current_page") val _current_page: Int?,
    @SerializedName("data") val data: ArrayList<CommentItem>?
) : ApiResult() {

    /**
     * Falls back to 0 when current_page is absent or null in the JSON, so callers always get a
     * non-null page number.
     */
    val currentPage: Int
        get() = _current_page ?: 0

}
