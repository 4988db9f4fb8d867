package com.sysato.comic.bookcase.favorite.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

/**
 * Gson does not call this constructor, so a missing message or status key still leaves null
 * despite the non-null types. The envelope's fields are ApiResult's.
 */
@Keep
data class BookcaseRecommendResult(
    @SerializedName("message")
    override val message: String,
    @SerializedName("timestamp")
    override val timestamp: Int,
    @SerializedName("status")
    override val status: String,
    @SerializedName("error_code")
    override val errorCode: Int,
    @SerializedName("data")
    val recommendItems: List<BookcaseRecommendItem>?
) : ApiResult()
