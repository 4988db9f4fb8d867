/*
 * Gson maps one text entry, with its id, tab title, title and content, onto this class; every
 * field is nullable.
 */
package com.sysato.comic.person.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PersonLevelItem(
    @SerializedName("id")
    val id: Int?,
    @SerializedName("tab_title")
    val tabTitle: String?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("content")
    val content: String?,
)
