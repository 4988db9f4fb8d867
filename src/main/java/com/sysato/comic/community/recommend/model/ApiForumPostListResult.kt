package com.sysato.comic.community.recommend.model

import androidx.annotation.Keep
import com.bravovio.request.ApiResult
import com.google.gson.annotations.SerializedName

/** A page of the recommend or cartoon-commentary feed: post, circle and video cards. */
@Keep
data class ApiForumPostListResult(
    @SerializedName("status") override val status: String,
    @SerializedName("message") override val message: String,
    @SerializedName("error_code") override val errorCode: Int,
    @SerializedName("timestamp") override val timestamp: Int,
    @SerializedName("data") val data: ArrayList<BaseForumCard>
) : ApiResult()
