/*
 * Gson-mapped response for the home category list, carrying the shared ApiResult status fields.
 * The raw list is kept private and exposed only through a filtered view.
 */
package com.sysato.comic.home.home.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult

@Keep
data class ApiHomeCategoryResult(
    @SerializedName("message")
    override val message: String,
    @SerializedName("timestamp")
    override val timestamp: Int,
    @SerializedName("status")
    override val status: String,
    @SerializedName("error_code")
    override val errorCode: Int,
    @SerializedName("data")
    private val _data: List<HomeCategoryItem?>?
) : ApiResult() {
    /**
     * Recomputed on each read. Drops null entries and items whose id fell back to -1 or whose name
     * fell back to empty. For example, [null, item(id=null), item(id=3, name="A")] yields only the
     * last item.
     */
    val data: List<HomeCategoryItem>
        get() = _data?.filterNotNull()?.filter { it.id != -1 && it.name.isNotEmpty() } ?: emptyList()
}
