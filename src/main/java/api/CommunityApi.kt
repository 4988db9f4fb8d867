package api

import com.sysato.comic.models.PostResult
import com.bravovio.web.HttpRequest
import com.bravovio.web.ResponseCallback
import com.bravovio.web.WebTasks

/**
 * Blocking from a community web page: a user, or a post, goes on the reader's blacklist.
 */
object CommunityApi {
    @JvmStatic
    fun blockUser(userId: Int, callback: ResponseCallback) {
        block("user_id", userId, callback)
    }

    @JvmStatic
    fun blockPost(postId: Int, callback: ResponseCallback) {
        block("post_id", postId, callback)
    }

    private fun block(key: String, id: Int, callback: ResponseCallback) {
        val request = HttpRequest.post(ApiUrls.getAddBlackListUrl()).addQuery(key, id).setSupportHttps(true)
        WebTasks.fetchWithCallback(request, PostResult::class.java, callback)
    }
}
