/*
 * Wraps the favorites-detail response: the four ApiResult envelope fields plus a data list of
 * NewFavoriteDetail entries.
 */
package com.sysato.comic.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

/**
 * comicDetails is nullable, so callers must handle an absent data key.
 */
@Keep
data class NewGetFavoriteDetailResult(
    @SerializedName("status")
    override val status: String,
    @SerializedName("message")
    override val message: String,
    @SerializedName("timestamp")
    override val timestamp: Int,
    @SerializedName("error_code")
    override val errorCode: Int,

    @SerializedName("data")
    val comicDetails: List<NewFavoriteDetail>?

) : ApiResult()
