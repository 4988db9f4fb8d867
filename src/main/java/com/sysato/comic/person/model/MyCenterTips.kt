/*
 * Holds a nullable my_ticket string that Gson fills from JSON.
 */
package com.sysato.comic.person.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class MyCenterTips(
    @SerializedName("my_ticket")
    val my_ticket: String?,
)
