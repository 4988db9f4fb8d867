/*
 * Holds the response for replacing a single home card: the ApiResult status fields plus one
 * nullable card read from "data".
 */
package com.sysato.comic.home.homerecommend.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

@Keep
data class ApiHomeReplaceResult(
    @SerializedName("message")
    override val message: String,
    @SerializedName("timestamp")
    override val timestamp: Int,
    @SerializedName("status")
    override val status: String,
    @SerializedName("error_code")
    override val errorCode: Int,
    @SerializedName("data")
    val data: BaseHomeRecommendCard?
) : ApiResult() {

    /**
     * Declared in the class body, so it starts as an empty string, can be reassigned after
     * parsing, and is left out of equals, hashCode and copy.
     */
    var last_request_param: String = ""
}
