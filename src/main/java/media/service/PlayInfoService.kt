package media.service

import app.http.GET
import app.http.Part
import app.http.ServiceUrl
import app.network3.HttpClientManager
import media.ake.base.player.model.ApiPlayInfo

@ServiceUrl(url = "https://video.example")
interface PlayInfoService {
    /**
     * This is a different host from the danmaku and like endpoints, but it uses the same
     * episode_id key.
     */
    @GET(value = "/api/cartoonvideo/episodeinfo")
    suspend fun getEpisodeInfo(
        @Part(value = "episode_id") episodeId: String
    ): ApiPlayInfo

    companion object {
        fun create(): PlayInfoService {
            return HttpClientManager.getInstance().createService(PlayInfoService::class.java)
        }
    }
}
