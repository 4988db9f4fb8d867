package app.comment

import app.http.Body
import app.http.Field
import app.http.POST
import app.http.ServiceUrl
import app.network3.HttpClientManager
import com.sysato.comic.kotlin.ApiPostResult

/**
 * Forum calls have their own host, so blacklisting cannot share CommentApiService even though
 * CommentRepository issues it.
 */
@ServiceUrl(url = "https://community.comic.example/api/")
interface ForumApiService {
    companion object ServiceHolder {
        fun getService(): ForumApiService {
            return HttpClientManager.getInstance().createService(ForumApiService::class.java)
        }
    }

    @Body
    @POST("forum/addBlackList")
    suspend fun addBlackList(@Field("user_id") userId: Int): ApiPostResult
}
