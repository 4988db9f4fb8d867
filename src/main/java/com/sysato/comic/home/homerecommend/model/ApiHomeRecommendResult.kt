/*
 * Holds the parsed home recommendation response: the status fields shared through ApiResult, plus
 * a nullable card list that Gson fills from the "data" key.
 */
package com.sysato.comic.home.homerecommend.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

@Keep
data class ApiHomeRecommendResult(
    @SerializedName("message")
    override val message: String,
    @SerializedName("timestamp")
    override val timestamp: Int,
    @SerializedName("status")
    override val status: String,
    @SerializedName("error_code")
    override val errorCode: Int,
    @SerializedName("data")
    val _data: List<BaseHomeRecommendCard>?,
) : ApiResult() {
    
    /**
     * Returns a new copy of the parsed cards, or an empty list when "data" was absent, so callers
     * never handle null.
     */
    val data: List<BaseHomeRecommendCard>
        get() = _data?.toList() ?: emptyList()
}
