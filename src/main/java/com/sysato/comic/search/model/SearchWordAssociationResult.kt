/*
 * Gson-mapped response for the search word association request: the list is read from "data", and
 * the status fields are read into the ApiResult overrides.
 */
package com.sysato.comic.search.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

@Keep
data class SearchWordAssociationResult(
    var searchWord: String = "",
    @SerializedName("data")
    val words: List<String>,
    @SerializedName("message")
    override val message: String,
    @SerializedName("status")
    override val status: String,
    @SerializedName("timestamp")
    override val timestamp: Int,
    @SerializedName("error_code")
    override val errorCode: Int
) : ApiResult()
