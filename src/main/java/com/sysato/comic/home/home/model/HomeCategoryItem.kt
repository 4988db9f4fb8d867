/*
 * Gson-mapped home category entry. Raw nullable fields sit behind getters with fallbacks: -1 for
 * numbers and empty for the name.
 */
package com.sysato.comic.home.home.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class HomeCategoryItem(
    @SerializedName("id")
    private val _id: Int?,
    @SerializedName("name")
    private val _name: String?,
    @SerializedName("type")
    private val _type: Int?,
    @SerializedName("extra_data")
    val extra_data: ExtraData?
) {
    companion object {
        const val DAY_UPDATE_TYPE = 1
    }

    /**
     * A missing id reads as -1, which ApiHomeCategoryResult.data uses to drop the item.
     */
    val id: Int
        get() = _id ?: -1
    val name: String
        get() = _name ?: ""
    val type: Int
        get() = _type ?: -1

    /**
     * A missing type reads as -1, so such items never count as day-update ones.
     */
    fun isDayUpdate(): Boolean {
        return type == DAY_UPDATE_TYPE
    }
}
