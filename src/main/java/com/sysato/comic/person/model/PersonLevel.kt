/*
 * Gson maps one JSON level entry's number and name onto this class; both may be null.
 */
package com.sysato.comic.person.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PersonLevel(
    @SerializedName("level")
    val level: Int?,
    @SerializedName("name")
    val name: String?,
)
