/*
 * Holds a parsed search response: a SearchItemResult list under "data", an optional action_url,
 * and the ApiResult status fields.
 */
package com.sysato.comic.search.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

/**
 * searchWord is var with no key annotation, so it can record the query after parsing.
 */
@Keep
data class SearchResult(

    var searchWord: String = "",

    @SerializedName("data")
    val data: List<SearchItemResult>,

    @SerializedName("action_url")
    val action_url: String?,

    @SerializedName("message")
    override val message: String,

    @SerializedName("status")
    override val status: String,

    @SerializedName("timestamp")
    override val timestamp: Int,

    @SerializedName("error_code")
    override val errorCode: Int
) : ApiResult()
