/*
 * Turns one recommend-page JSON element into a PageItem subclass, chosen by its "type" string, and
 * parses "data" as that subclass's payload. It returns null for elements that lack data or whose
 * type is missing or unknown, so callers must accept null items.
 */
package media.ake.showfun.video.model

import app.common.shared.video.recommend.LineTitleItem
import app.common.shared.video.recommend.PageHeader
import app.common.shared.video.recommend.PageHeaderItem
import app.common.shared.video.recommend.PageItem
import app.common.shared.video.recommend.RecommendItem
import app.common.shared.video.recommend.RecommendItemData
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import lib.log.core.Logger
import java.lang.reflect.Type

class VideoRecommendPageItemDeserializer : JsonDeserializer<PageItem?> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): PageItem? {
        var result: PageItem? = null
        Logger.tag("VideoRecommendPageItemDeserializer").debug("$json")
        // A null element or one with no "data" key returns null, while a non-object element makes
        // asJsonObject throw.
        val data: JsonElement = json?.asJsonObject?.get("data") ?: return result
        val type = json.asJsonObject.get("type")?.asString
        if (type != null) {
            when (type) {
                "page_header" -> {
                    // A new default Gson parses the payload, so adapters registered on the calling
                    // Gson are not applied here.
                    result = PageHeaderItem(Gson().fromJson(data, PageHeader::class.java))
                }
                "line_title" -> {
                    // For example, {"type":"line_title","data":"Top"} yields LineTitleItem("Top").
                    result = LineTitleItem(Gson().fromJson(data, String::class.java))
                }
                "recommend_item" -> {
                    result = RecommendItem(Gson().fromJson(data, RecommendItemData::class.java))
                }
            }
        }
        return result
    }
}
