/*
 * Turns the episode service's play-info response into a Result: getPlayInfo runs fetchPlayInfo
 * through safeApiCall with a fixed message, and fetchPlayInfo maps the response to Success or
 * Error.
 */
package media.ake.showfun.video.player

import app.core.base.feature.episode.VideoEpisodeService as PlayInfoService
import com.bravovio.request.safeApiCall
import network.UploadResult as Result
import media.ake.showfun.model.PlayerInfo
import media.ake.showfun.video.model.ApiPlayInfo
import java.io.IOException

class PlayInfoRepository(private val service: PlayInfoService) {

    /**
     * Fetches play info for the given id from the service.
     * @param id The playing media id
     */
    private suspend fun fetchPlayInfo(id: String): Result<PlayerInfo> {
        val apiPlayerInfo: ApiPlayInfo = service.getPlayInfo(id.toString())
        // When isSuccess is false, result is ignored and the response's message becomes the
        // IOException text.
        return if (apiPlayerInfo.isSuccess) {
            Result.Success(apiPlayerInfo.result)
        } else {
            Result.Error(IOException(apiPlayerInfo.message))
        }
    }

    suspend fun getPlayInfo(id: String): Result<PlayerInfo> {
        return safeApiCall({
            fetchPlayInfo(id)
        }, "get play info error")
    }
}
