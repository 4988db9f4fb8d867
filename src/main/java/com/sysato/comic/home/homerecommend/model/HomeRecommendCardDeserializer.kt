/*
 * Turns one home card JSON object into the matching BaseHomeRecommendCard subtype. Each element
 * must carry a "type" string and a "data" object. The type selects a concrete class, and a fresh
 * Gson instance parses the data object into it, so adapters registered on the outer Gson do not
 * apply to the card's contents.
 */
package com.sysato.comic.home.homerecommend.model

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class HomeRecommendCardDeserializer : JsonDeserializer<BaseHomeRecommendCard> {

  companion object {
    /**
     * Used only as a prefix in exception messages.
     */
    private const val TAG = "HomeRecommendCardDeserializer"
  }

  override fun deserialize(
    json: JsonElement?,
    typeOfT: Type?,
    context: JsonDeserializationContext?
  ): BaseHomeRecommendCard {
    val jsonObject = json?.asJsonObject
    // A null element, or an object with no "data" key, fails here before the type is read.
    val jsonData = jsonObject?.get("data")
      ?: throw IllegalArgumentException("$TAG deserialize error $jsonObject")
    // pick the concrete card class by the "type" field
    val card = when (jsonObject.get("type")?.asString) {
      "one_card" -> Gson().fromJson(jsonData, BaseHomeRecommendCard.OneCard::class.java)
      "three_card" -> Gson().fromJson(jsonData, BaseHomeRecommendCard.ThreeCard::class.java)
      "two_card" -> Gson().fromJson(jsonData, BaseHomeRecommendCard.TwoCard::class.java)
      "one_big_card" -> Gson().fromJson(
        jsonData,
        BaseHomeRecommendCard.OneBigCard::class.java
      )
      "two_big_card" -> Gson().fromJson(
        jsonData,
        BaseHomeRecommendCard.TwoBigCard::class.java
      )
      "banner_card" -> Gson().fromJson(
        jsonData,
        BaseHomeRecommendCard.BannerCard::class.java
      )
      "horizontal_scroll_card" -> Gson().fromJson(
        jsonData,
        BaseHomeRecommendCard.HorizontalScrollCard::class.java
      )
      "left_image_right_text_card" -> Gson().fromJson(
        jsonData,
        BaseHomeRecommendCard.LeftImageRightTextCard::class.java
      )
      "left_text_right_image_card" -> Gson().fromJson(
        jsonData,
        BaseHomeRecommendCard.LeftTextRightImageCard::class.java
      )
      "horizontal_scroll_big_card" -> Gson().fromJson(
        jsonData,
        BaseHomeRecommendCard.HorizontalScrollBigCard::class.java
      )
      "one_big_three_small_card" -> Gson().fromJson(
        jsonData, BaseHomeRecommendCard.OneBigThreeSmallCard::class.java)
      else -> {
        // An unknown or missing "type" throws instead of yielding a default card, so the error
        // leaves the deserializer rather than the card being skipped.
        throw IllegalArgumentException("$TAG deserialize error $jsonObject")
      }
    }
    return card
  }
}
