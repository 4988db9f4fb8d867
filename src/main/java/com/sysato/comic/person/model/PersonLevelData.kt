/*
 * Gson fills the current level, a message, the level list and the text items from JSON; every
 * field is nullable, so callers must handle missing values.
 */
package com.sysato.comic.person.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

@Keep
data class PersonLevelData(
    @SerializedName("current_level")
    val currentLevel: Int?,
    @SerializedName("msg")
    val msg: String?,
    @SerializedName("levels")
    val levels: ArrayList<PersonLevel>?,
    @SerializedName("text")
    val text: ArrayList<PersonLevelItem>?
)
