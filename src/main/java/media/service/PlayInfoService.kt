/*
 * Retrofit interface that fetches an episode's play info from the video host; a null episodeId
 * makes Retrofit leave the query parameter out.
 */
package media.service

import retrofit2.http.GET
import retrofit2.http.Query
import app.http.ServiceUrl
import app.network3.HttpClientManager
import media.ake.base.player.model.ApiPlayInfo

@ServiceUrl(url = "https://video.example")
interface PlayInfoService {
    @GET(value = "/api/cartoonvideo/episodeinfo")
    suspend fun getEpisodeInfo(
        @Query(value = "episode_id") episodeId: String?
    ): ApiPlayInfo

    companion object {
        fun create(): PlayInfoService {
            return HttpClientManager.getInstance().createService(PlayInfoService::class.java)
        }
    }
}
