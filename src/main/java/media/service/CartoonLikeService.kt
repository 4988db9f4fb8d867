/*
 * Retrofit interface that posts a like for one episode as a form-encoded episode_id field;
 * create() builds the implementation through the shared HttpClientManager, with the base URL given
 * by ServiceUrl.
 */
package media.service

import retrofit2.http.FormUrlEncoded
import retrofit2.http.Field
import retrofit2.http.POST
import app.http.ServiceUrl
import app.network3.HttpClientManager
import media.ake.base.player.model.ApiPostResult

@ServiceUrl(url = "https://content.example/api/")
interface CartoonLikeService {

    @FormUrlEncoded
    @POST(value = "cartooncontent/like")
    suspend fun likeCartoon(@Field(value = "episode_id") episodeId: String): ApiPostResult

    companion object {
        fun create(): CartoonLikeService {
            return HttpClientManager.getInstance().createService(CartoonLikeService::class.java)
        }
    }
}
