package app.base.main.page.home.model

import com.google.gson.annotations.SerializedName

/**
 * One tab of the ShowFun home: its kind (recommend_type, special_type, collect_type), id and title.
 */
data class HomeGroup(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("type") val type: String? = null,
    @SerializedName("name") val name: String? = null
)
