/*
 * Models search result rows as a sealed class of three kinds: a content entry, a section title and
 * a "more" button. Gson fills each kind through its SerializedName keys, and every field is
 * nullable, so a key absent from the JSON stays null. @Keep holds the names that reflection needs
 * when the code is shrunk.
 */
package com.sysato.comic.search.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * One row of a search result list; SearchResultDeserializer picks the kind from "data_type".
 */
@Keep
sealed class BaseSearchItem {

    /**
     * A content entry. Its image address comes from the JSON key "img_url" although the property
     * is image_url, and subscript is parsed as a nested Subscript object.
     */
    @Keep
    data class SearchItem(
        @SerializedName("id") val id: Int?,
        @SerializedName("type") val type: Int?,
        @SerializedName("title") val title: String?,
        @SerializedName("sub_title") val sub_title: String?,
        @SerializedName("description") val description: String?,
        @SerializedName("show_str") val show_str: String?,
        @SerializedName("tags") val tags: String?,
        @SerializedName("img_url") val image_url: String?,
        @SerializedName("action_url") val action_url: String?,
        @SerializedName("subscript") val subscript: Subscript?
    ) : BaseSearchItem()

    @Keep
    data class SearchTitle(@SerializedName("title") val title: String?) : BaseSearchItem()

    @Keep
    data class SearchMoreButton(
        @SerializedName("title") val title: String?,
        @SerializedName("action_url") val action_url: String?,
        @SerializedName("more_type") val more_type: Int?
    ) : BaseSearchItem()
}
