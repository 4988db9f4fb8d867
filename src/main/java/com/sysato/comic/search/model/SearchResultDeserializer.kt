/*
 * Turns each search item JSON object into one BaseSearchItem subclass, choosing the class from its
 * "data_type" field and parsing the object with a new Gson instance.
 */
package com.sysato.comic.search.model

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.bravovio.request.annotations.DefaultJsonDeserializer
import java.lang.reflect.Type

class SearchResultDeserializer : DefaultJsonDeserializer() {
    /**
     * For example {"data_type":"more_btn"} yields a SearchMoreButton, while "content", an
     * unrecognised value or no data_type all yield a SearchItem.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): BaseSearchItem? {
        // A null element returns null, while a non-object element makes asJsonObject throw.
        val jsonObject: JsonObject = json?.asJsonObject ?: return null
        // "data_type" selects the concrete item class; unknown or missing types fall back to SearchItem
        return when (jsonObject.get("data_type")?.asString) {
            "title" -> Gson().fromJson(jsonObject, BaseSearchItem.SearchTitle::class.java)
            "more_btn" -> Gson().fromJson(jsonObject, BaseSearchItem.SearchMoreButton::class.java)
            "content" -> Gson().fromJson(jsonObject, BaseSearchItem.SearchItem::class.java)
            else -> Gson().fromJson(jsonObject, BaseSearchItem.SearchItem::class.java)
        }
    }

    companion object
}
