package media.ake.showfun.data.hot.model

import com.google.gson.annotations.SerializedName

/**
 * One tab of a hot page: the id of its card list and its title.
 */
data class HotTabItem(
    @SerializedName("id") val id: String = "",
    @SerializedName("title") val title: String = ""
)
