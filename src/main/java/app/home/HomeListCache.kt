/*
 * Caches home-page list sections and poster/menu data per channel and gender as JSON strings in
 * Preferences. homeListKey and homePosterKey build the keys, so a save and a load with the same
 * channelId and gender use the same entry. saveHomeList writes a bare array of sections, each with
 * a nested cartoon_data array. saveHomePoster writes an object with optional "data" and "menu"
 * arrays. The load methods rebuild the model objects from those shapes and return null when
 * nothing is stored, and the key names on both sides must stay in step.
 */
package app.home

import android.content.Context
import android.text.TextUtils
import app.home.model.HomeListResult
import app.home.model.HomeListResult.CartoonItem
import app.home.model.HomeListResult.HomeListData
import app.home.model.HomePosterListResult
import app.home.model.HomePosterListResult.HomePosterListData
import app.home.model.HomePosterListResult.HomePosterMenuData
import app.storage.Preferences
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object HomeListCache {
    @JvmStatic
    fun homeListKey(channelId: Int, gender: Int): String {
        // For example, channelId 3 and gender 1 give "home_list_3_gender_1".
        return "home_list_" + channelId + "_gender_" + gender
    }

    @JvmStatic
    fun homePosterKey(channelId: Int, gender: Int): String {
        // For example, channelId 3 and gender 1 give "home_poster_3_gender_1", which is separate
        // from the list key.
        return "home_poster_" + channelId + "_gender_" + gender
    }

    @JvmStatic
    fun loadHomeList(context: Context?, channelId: Int, gender: Int): HomeListResult? {
        try {
            // A missing or empty stored value skips parsing and ends at the final return null.
            val json = Preferences.getString(homeListKey(channelId, gender), null)
            if (!TextUtils.isEmpty(json)) {
                val array = JSONArray(json)
                val result = HomeListResult()
                // The arrays are sized to the JSON lengths and filled by index, so after a full
                // pass no slot is null.
                result.data = arrayOfNulls(array.length())
                var index = 0
                val size = array.length()
                while (index < size) {
                    // getJSONObject throws when an element is not an object. Unlike
                    // loadHomePoster, this method then returns null instead of a partial result.
                    val item = array.getJSONObject(index)
                    val data = HomeListData()
                    data.categoryId = item.optInt("category_id")
                    data.categoryImg = item.optString("category_img")
                    data.moreImg = item.optString("more_img")
                    data.moreLink = item.optString("more_link")
                    data.lineNum = item.optInt("line_num")
                    data.listNum = item.optInt("list_num")
                    data.takeTurns = item.optInt("take_turns")
                    data.title = item.optString("title")
                    // getJSONArray throws when a section lacks "cartoon_data", and that discards
                    // the whole list. saveHomeList always writes this key.
                    val cartoonArray = item.getJSONArray("cartoon_data")
                    data.cartoonData = arrayOfNulls(cartoonArray.length())
                    var cartoonIndex = 0
                    val cartoonSize = cartoonArray.length()
                    while (cartoonIndex < cartoonSize) {
                        val cartoonItem = cartoonArray.getJSONObject(cartoonIndex)
                        val cartoon = CartoonItem()
                        cartoon.id = cartoonItem.optInt("id")
                        cartoon.title = cartoonItem.optString("title")
                        cartoon.imageUrl = cartoonItem.optString("img_url")
                        cartoon.superscriptImage = cartoonItem.optString("superscript_image")
                        cartoon.url = cartoonItem.optString("url")
                        cartoon.type = cartoonItem.optInt("type")
                        data.cartoonData!![cartoonIndex] = cartoon
                        cartoonIndex++
                    }
                    result.data!![index] = data
                    index++
                }
                return result
            }
        } catch (e: JSONException) {
            // Any JSONException drops the partly built result, and the method falls through to
            // return null.
            e.printStackTrace()
        }
        return null
    }

    @JvmStatic
    fun loadHomePoster(context: Context?, channelId: Int, gender: Int): HomePosterListResult? {
        // A partly parsed result is still returned if parsing fails midway
        var result: HomePosterListResult? = null
        try {
            val json = Preferences.getString(homePosterKey(channelId, gender), null)
            if (!TextUtils.isEmpty(json)) {
                // A stored value that is not a JSON object throws here, before result is set, so
                // null is returned.
                val root = JSONObject(json)
                val posterResult = HomePosterListResult()
                result = posterResult
                // optJSONArray returns null when "data" is absent, so the menu below is still
                // parsed.
                val dataArray = root.optJSONArray("data")
                // An empty "data" array also leaves posterResult.data unassigned.
                if (dataArray != null && dataArray.length() > 0) {
                    posterResult.data = arrayOfNulls(dataArray.length())
                    var index = 0
                    val size = dataArray.length()
                    while (index < size) {
                        val item = dataArray.getJSONObject(index)
                        val data = HomePosterListData()
                        data.id = item.optInt("id")
                        data.imageUrl = item.optString("image_url")
                        data.linkUrl = item.optString("link_url")
                        data.type = item.optInt("type")
                        posterResult.data!![index] = data
                        index++
                    }
                }
                // getJSONArray throws when "menu" is absent. The catch below then returns result
                // with data filled and menu unassigned.
                val menuArray = root.getJSONArray("menu")
                if (menuArray != null && menuArray.length() > 0) {
                    posterResult.menu = arrayOfNulls(menuArray.length())
                    var index = 0
                    val size = menuArray.length()
                    while (index < size) {
                        val item = menuArray.getJSONObject(index)
                        val menu = HomePosterMenuData()
                        menu.name = item.optString("name")
                        menu.url = item.optString("url")
                        menu.tinyImageUrl = item.optString("tiny_image_path")
                        menu.imageUrl = item.optString("image_path")
                        posterResult.menu!![index] = menu
                        index++
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return result
    }

    @JvmStatic
    fun saveHomeList(context: Context?, result: HomeListResult?, channelId: Int, gender: Int) {
        // A null result writes nothing, so the previous cache for this key stays.
        if (result == null) {
            return
        }
        try {
            val array = JSONArray()
            val dataItems = result.data
            // Null or empty data still stores "[]" and overwrites the older cache. loadHomeList
            // then returns a result whose data has length 0.
            if (dataItems != null && dataItems.size > 0) {
                for (data in dataItems) {
                    val item = JSONObject()
                    item.put("category_id", data.categoryId)
                    item.put("category_img", data.categoryImg)
                    item.put("more_img", data.moreImg)
                    item.put("more_link", data.moreLink)
                    item.put("line_num", data.lineNum)
                    item.put("list_num", data.listNum)
                    item.put("take_turns", data.takeTurns)
                    item.put("title", data.title)
                    val cartoonArray = JSONArray()
                    // cartoonData and each cartoon must be non-null. A NullPointerException from
                    // the !! is not caught by the JSONException handler.
                    for (cartoon in data.cartoonData!!) {
                        val cartoonItem = JSONObject()
                        cartoonItem.put("id", cartoon!!.id)
                        cartoonItem.put("title", cartoon.title)
                        cartoonItem.put("img_url", cartoon.imageUrl)
                        cartoonItem.put("superscript_image", cartoon.superscriptImage)
                        cartoonItem.put("url", cartoon.url)
                        cartoonItem.put("type", cartoon.type)
                        cartoonArray.put(cartoonItem)
                    }
                    item.put("cartoon_data", cartoonArray)
                    array.put(item)
                }
            }
            // Written even when the array is empty, so an empty response replaces cached content.
            Preferences.putString(homeListKey(channelId, gender), array.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun saveHomePoster(context: Context?, poster: HomePosterListResult?, channelId: Int, gender: Int) {
        if (poster == null) {
            return
        }
        try {
            val root = JSONObject()
            val dataItems = poster.data
            // Null or empty data omits the "data" key. loadHomePoster then leaves data
            // unassigned and still reads the menu.
            if (dataItems != null && dataItems.size > 0) {
                val array = JSONArray()
                for (data in poster.data!!) {
                    val item = JSONObject()
                    // Every data element must be non-null, because data!! throws
                    // NullPointerException outside the JSONException catch.
                    item.put("id", data!!.id)
                    item.put("image_url", data.imageUrl)
                    item.put("link_url", data.linkUrl)
                    item.put("type", data.type)
                    array.put(item)
                }
                root.put("data", array)
            }
            val menuItems = poster.menu
            // When menu is null or empty, "menu" is omitted, and loading this entry then ends in
            // the exception path with menu unset.
            if (menuItems != null && menuItems.size > 0) {
                val array = JSONArray()
                for (menu in poster.menu!!) {
                    val item = JSONObject()
                    item.put("name", menu!!.name)
                    item.put("url", menu.url)
                    item.put("tiny_image_path", menu.tinyImageUrl)
                    item.put("image_path", menu.imageUrl)
                    array.put(item)
                }
                root.put("menu", array)
            }
            // With both lists empty the stored value is "{}". loadHomePoster then returns a result
            // with neither data nor menu assigned.
            Preferences.putString(homePosterKey(channelId, gender), root.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
