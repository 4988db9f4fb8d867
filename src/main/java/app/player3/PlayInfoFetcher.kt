/*
 * Fetches an episode's playback info from PlayInfoService, turning the response's success flag
 * into an ApiResponse Success or Failure and running the request through RequestWrapper with a
 * fixed error message.
 */
package app.player3

import app.result.ApiResponse as ApiResult2
import app.network3.RequestWrapper
import java.io.IOException
import media.ake.base.player.model.ApiPlayInfo
import media.ake.base.player.model.PlayerInfo
import media.service.PlayInfoService

class PlayInfoFetcher constructor(
    private val service: PlayInfoService
) {

    private suspend fun requestPlayInfo(episodeId: String?): ApiResult2<PlayerInfo> {
        val apiPlayInfo: ApiPlayInfo = service.getEpisodeInfo(episodeId)
        // A Failure carries the service's message inside an IOException.
        return if (apiPlayInfo.isSuccess) {
            ApiResult2.Success(apiPlayInfo.result)
        } else ApiResult2.Failure(IOException(apiPlayInfo.message))
    }

    suspend fun getPlayInfo(episodeId: String?) =
        RequestWrapper.execute({
            requestPlayInfo(episodeId)
        }, "get play info error")

}
