/*
 * Chooses a card subtype from the integer "type" field, then parses the matching JSON with a new
 * Gson instance. Any other type value throws IllegalArgumentException.
 */
package com.sysato.comic.community.recommend.model

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class ForumCardDeserializer : JsonDeserializer<BaseForumCard> {

    override fun deserialize(
        element: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): BaseForumCard {
        val jsonObject = element?.asJsonObject
        // A null element or a missing "type" leaves type null, which falls through to the throwing
        // else branch.
        val type = jsonObject?.get("type")?.asInt
        // 1 = post, 2 = circle, 3 = video
        return when (type) {
            1 -> {
                // Post and video cards come from a nested object. If "post" is absent, fromJson
                // returns null and the !! throws.
                Gson().fromJson(jsonObject!!.get("post"), BaseForumCard.ForumPostItemCard::class.java)!!
            }
            2 -> {
                // Circle fields sit beside "type", so the whole element is parsed.
                Gson().fromJson(element, BaseForumCard.ForumCircleCard::class.java)!!
            }
            3 -> {
                Gson().fromJson(jsonObject!!.get("video"), BaseForumCard.ForumVideoItemCard::class.java)!!
            }
            else ->
                throw IllegalArgumentException("ForumCardDeserializer deserialize error unsupported type $type")
        }
    }

    companion object
}
