package com.sysato.comic.bookcase.favorite.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

/**
 * Gson does not call this constructor, so a missing message or status key still leaves null
 * despite the non-null types.
 */
@Keep
data class BookcaseRecommendResult(
    @SerializedName("message")
    private val message: String,
    @SerializedName("timestamp")
    private val timestamp: Int,
    @SerializedName("status")
    private val status: String,
    @SerializedName("error_code")
    private val errorCode: Int,
    @SerializedName("data")
    val recommendItems: List<BookcaseRecommendItem>?
) : ApiResult() {
    /**
     * Expose the parsed envelope fields through ApiResult.
     */
    override fun getErrorCode() = errorCode

    override fun getMessage() = message

    override fun getStatus() = status

    override fun getTimestamp() = timestamp
}
