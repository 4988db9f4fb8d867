/*
 * Turns a dialog JSON object into one of the two BaseHomeDialogUi classes, chosen by its integer
 * "style" field. The nested "data" object is handed to a plain Gson instance, which maps it
 * through the subclass's @SerializedName names. For example, {"style":2,"data":{"image_url":"…"}}
 * yields a HomeDialogUiImage.
 */
package media.ake.showfun.main.main.model

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import lib.log.core.Logger
import java.lang.reflect.Type

class HomeDialogUiDeserializer : JsonDeserializer<BaseHomeDialogUi> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?,
                             context: JsonDeserializationContext?): BaseHomeDialogUi? {
        val jsonObject = json?.asJsonObject
        Logger.tag("dialog").log("${jsonObject}")
        return if (jsonObject != null) {
            // A missing style throws at once, as does null input; a non-numeric style fails inside
            // asInt.
            val style: Int = jsonObject.get("style")?.asInt
                ?: throw IllegalArgumentException("error in HomeDialogDataDeserializer $jsonObject")
            val ele = jsonObject.get("data")
            // Only styles 1 (text) and 2 (image) are known; any other number throws, so callers
            // must handle a failed parse.
            when (style) {
                1 -> {
                    Gson().fromJson(ele, BaseHomeDialogUi.HomeDialogUiText::class.java)
                }
                2 -> Gson().fromJson(ele, BaseHomeDialogUi.HomeDialogUiImage::class.java)
                else -> throw IllegalArgumentException("error in HomeDialogDataDeserializer un support style : $style")
            }
        } else {
            throw IllegalArgumentException("error in HomeDialogDataDeserializer $jsonObject")
        }

    }
}
