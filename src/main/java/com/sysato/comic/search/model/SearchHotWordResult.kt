package com.sysato.comic.search.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

/**
 * Hot search words, and the keyword the search field offers as its hint.
 */
@Keep
data class SearchHotWordResult(
    @SerializedName("data")
    val words: List<String>?,
    @SerializedName("keyword")
    val keyword: String,
    @SerializedName("message")
    override val message: String,
    @SerializedName("status")
    override val status: String,
    @SerializedName("timestamp")
    override val timestamp: Int,
    @SerializedName("error_code")
    override val errorCode: Int
) : ApiResult()
