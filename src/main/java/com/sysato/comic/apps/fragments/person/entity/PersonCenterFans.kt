package com.sysato.comic.apps.fragments.person.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

/**
 * The fans list envelope, as PersonCenterFollows. data is null when the key is absent.
 */
@Keep
data class PersonCenterFans(
    @field:SerializedName("status")
    override val status: String,
    @field:SerializedName("message")
    override val message: String,
    @field:SerializedName("timestamp")
    override val timestamp: Int,
    @field:SerializedName("error_code")
    override val errorCode: Int,
    @field:SerializedName("data")
    val data: ArrayList<PersonCenterFansItem>?
) : ApiResult()
