package media.service

import app.call.ApiCall
import app.http.Body
import app.http.Field
import app.http.GET
import app.http.POST
import app.http.Part
import app.http.ServiceUrl
import app.network3.HttpClientManager
import media.ake.base.player.danmu.ApiDanMuList
import media.ake.base.player.model.ApiPostResult

@ServiceUrl(url = "https://content.example")
interface DanMuService {
    @Body
    @POST(value = "/api/danmaku/send")
    suspend fun sendDanMu(
        @Field(value = "episode_id") episode_id: String,
        @Field(value = "message") message: String,
        @Field(value = "playtime") playtime: Long
    ): ApiPostResult

    /**
     * This is not suspend. It returns an ApiCall, and the caller chooses how to run it.
     */
    @GET(value = "/api/danmaku/list")
    fun listDanMu(@Part(value = "episode_id") episodeId: String): ApiCall<ApiDanMuList>

    companion object {
        fun create(): DanMuService {
            return HttpClientManager.getInstance().createService(DanMuService::class.java)
        }
    }
}
