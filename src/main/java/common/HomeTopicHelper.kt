package common

import android.content.Context
import org.json.JSONObject

/**
 * Topics a web page adds to the home page, kept by their id.
 */
object HomeTopicHelper {
    @JvmStatic
    fun addTopic(context: Context?, viewType: Int, style: Int, title: String?, subTitle: String?,
                 actionUrl: String?, homeTopicId: Int) {
        context ?: return
        val topic = JSONObject().put("view_type", viewType).put("style", style).put("title", title)
            .put("sub_title", subTitle).put("action_url", actionUrl)
        context.getSharedPreferences("home_topics", Context.MODE_PRIVATE).edit()
            .putString(homeTopicId.toString(), topic.toString()).apply()
    }
}
