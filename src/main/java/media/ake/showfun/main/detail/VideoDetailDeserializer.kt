/*
 * Turns a JSON object with a "type" string and a "data" element into the matching VideoDetailItem
 * subclass. The "data" element is parsed with a new plain Gson instance, not the passed context.
 */
package media.ake.showfun.main.detail

import media.ake.showfun.main.detail.entity.VideoDetailItem
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.bravovio.request.annotations.DefaultJsonDeserializer
import java.lang.reflect.Type

class VideoDetailDeserializer : DefaultJsonDeserializer() {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Any? {
        var libraryItem: VideoDetailItem? = null
        // A json element that is not an object makes asJsonObject throw.
        val objectItem = json?.asJsonObject
        val type = objectItem?.get("type")?.asString
        val data = objectItem?.get("data")
        if (data != null && type != null) {
            // An unknown type, or a missing type or data, leaves the result null.
            libraryItem = when (type) {
                "detail_other_video_title" -> {
                    Gson().fromJson<VideoDetailItem.OtherVideoTitle>(
                        data,
                        VideoDetailItem.OtherVideoTitle::class.java
                    )
                }
                "detail_header" -> {
                    Gson().fromJson<VideoDetailItem.Header>(data, VideoDetailItem.Header::class.java)
                }
                "detail_other_video" -> {
                    Gson().fromJson<VideoDetailItem.OtherVideo>(data, VideoDetailItem.OtherVideo::class.java)
                }
                else -> null
            }
        }
        return libraryItem
    }
}
