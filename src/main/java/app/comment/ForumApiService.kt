/*
 * Declares a single form-encoded POST that adds a user to the block list, using the community base
 * URL. The companion's getService builds it through HttpClientManager for CommentRepository.
 */
package app.comment

import retrofit2.http.FormUrlEncoded
import retrofit2.http.Field
import retrofit2.http.POST
import app.http.ServiceUrl
import app.network3.HttpClientManager
import com.sysato.comic.kotlin.ApiPostResult

@ServiceUrl(url = "https://community.comic.example/api/")
interface ForumApiService {
    companion object ServiceHolder {
        fun getService(): ForumApiService {
            return HttpClientManager.getInstance().createService(ForumApiService::class.java) as ForumApiService
        }
    }

    @FormUrlEncoded
    @POST("forum/addBlackList")
    suspend fun addBlackList(@Field("user_id") userId: Int): ApiPostResult
}
