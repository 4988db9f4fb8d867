/*
 * Gson model of a medal, holding a nullable id and image string.
 */
package com.sysato.comic.apps.fragments.person.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PersonCenterUserInfoMedal(
    @SerializedName("id") val id:Int?,
    @SerializedName("image") val image:String?
)
