/*
 * Gson deserializer that reads a wrapper object holding a type string and a data object, then
 * decodes data into the matching HotCard subclass with a fresh Gson instance.
 */
package media.ake.showfun.main.hot.hotlist.model

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class HotCardDeserializer : JsonDeserializer<HotCard> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): HotCard? {
        // A missing element, missing data or missing type gives null instead of an exception.
        val jsonObject = json?.asJsonObject ?: return null
        val dataElement = jsonObject["data"] ?: return null
        val typeElement = jsonObject["type"]
        // Unknown type strings also give null. For example, type banner_card decodes data as
        // HotCard.BannerCard.
        return when (typeElement?.asString ?: return null) {
            "title_card" -> Gson().fromJson(dataElement, HotCard.TitleCard::class.java)
            "one_column_card" -> Gson().fromJson(dataElement, HotCard.OneColumnCard::class.java)
            "tow_column_card" -> Gson().fromJson(dataElement, HotCard.TwoColumnCard::class.java)
            "three_column_card" -> Gson().fromJson(dataElement, HotCard.ThreeColumnCard::class.java)
            "banner_card" -> Gson().fromJson(dataElement, HotCard.BannerCard::class.java)
            "left_image_right_description_card" -> Gson().fromJson(dataElement, HotCard.LeftImageRightDescriptionCard::class.java)
            else -> null
        }
    }
}
