/*
 * Describes the cloud favorite response, overriding the ApiResult envelope fields and carrying a
 * nullable NewCloudFavoriteData under "data".
 */
package com.sysato.comic.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

/**
 * Here status and message are typed as non-null String, while data stays nullable.
 */
@Keep
data class NewCloudFavoriteResult(
    @SerializedName("status")
    override val status: String,
    @SerializedName("message")
    override val message: String,
    @SerializedName("timestamp")
    override val timestamp: Int,
    @SerializedName("error_code")
    override val errorCode: Int,
    @SerializedName("data")
    val data: NewCloudFavoriteData?,
) : ApiResult()
