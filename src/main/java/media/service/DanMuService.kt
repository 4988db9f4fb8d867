/*
 * Retrofit interface for an episode's danmaku: sendDanMu posts a message with its play time as
 * form fields, and listDanMu fetches the list; create() builds it through HttpClientManager.
 */
package media.service

import retrofit2.Call
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Field
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import app.http.ServiceUrl
import app.network3.HttpClientManager
import media.ake.base.player.danmu.ApiDanMuList
import media.ake.base.player.model.ApiPostResult

@ServiceUrl(url = "https://content.example")
interface DanMuService {
    @FormUrlEncoded
    @POST(value = "/api/danmaku/send")
    suspend fun sendDanMu(
        @Field(value = "episode_id") episode_id: String,
        @Field(value = "message") message: String,
        @Field(value = "playtime") playtime: Long
    ): ApiPostResult

    /**
     * Returns a Call rather than suspending, so the caller must execute or enqueue it to get the
     * list.
     */
    @GET(value = "/api/danmaku/list")
    fun listDanMu(@Query(value = "episode_id") episodeId: String): Call<ApiDanMuList>

    companion object {
        fun create(): DanMuService {
            return HttpClientManager.getInstance().createService(DanMuService::class.java)
        }
    }
}
