/*
 * Wraps the user-recommendation response: the ApiResult envelope fields plus a nullable data list
 * of NewUserRecommend.
 */
package com.sysato.comic.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

/**
 * Unlike in NewGetFavoriteDetailResult, message and status are nullable here.
 */
@Keep
data class NewUserRecommendResult(
    @SerializedName("timestamp")
    override val timestamp: Int,
    @SerializedName("error_code")
    override val errorCode: Int,
    @SerializedName("message")
    override val message: String?,
    @SerializedName("status")
    override val status: String?,

    @SerializedName("data")
    val data: List<NewUserRecommend>?

) : ApiResult()
