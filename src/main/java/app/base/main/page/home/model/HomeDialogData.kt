package app.base.main.page.home.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import media.ake.showfun.main.main.model.BaseHomeDialogUi
import media.ake.showfun.main.main.model.HomeDialogUiDeserializer

/**
 * The home popup the server picked, and the ids of the popups that are still running.
 */
data class HomeDialogData(
    @SerializedName("ids") val ids: List<Int> = emptyList(),
    @SerializedName("ui") @JsonAdapter(HomeDialogUiDeserializer::class) val ui: BaseHomeDialogUi? = null
)
