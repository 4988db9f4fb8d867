package api

import com.blankj.utilcode.util.Utils
import prefs.SharedPrefsUtil

/**
 * The post composer's local draft (title, body, forms and raffle, kept in the app's preferences).
 */
object PostCacheHelper {
    private val DRAFT_KEYS = arrayOf("last_post_title", "last_post_content", "last_post_form_content", "last_post_raffle_content")

    /** Drops the draft once a post of the user is sent. */
    @JvmStatic
    fun clearDraftCache(userId: String?) {
        DRAFT_KEYS.forEach { SharedPrefsUtil.setString2(Utils.getApp(), it, "") }
    }
}
