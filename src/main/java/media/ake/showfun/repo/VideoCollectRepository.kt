/*
 * Sends a video's collect or cancel-collect request through the service, each time via
 * `safeApiCall`. Each public method hands `safeApiCall` a block that calls a private helper. The
 * helper wraps whatever the service returns in `Result.Success`.
 */
package media.ake.showfun.repo

import app.core.base.collect.VideoCollectService
import com.bravovio.request.safeApiCall
import network.UploadResult as Result
import media.ake.showfun.model.ApiCancelCollectResult
import media.ake.showfun.model.ApiCollectResult

class VideoCollectRepository(val service: VideoCollectService) {

    suspend fun cancelCollect(videoId: String): Result<ApiCancelCollectResult> {
        return safeApiCall({
            apiCancelVideoCollect(videoId)
        }, "")
    }

    suspend fun collect(videoId: String): Result<ApiCollectResult> {
        return safeApiCall({
            apiCollectVideo(videoId)
        }, "")
    }

    /**
     * The response is not checked here, so any value the service returns becomes a success.
     */
    private suspend fun apiCancelVideoCollect(videoId: String): Result<ApiCancelCollectResult> {
        val response = service.cancelCollectVideo(videoId)
        return Result.Success(response)
    }

    private suspend fun apiCollectVideo(videoId: String): Result<ApiCollectResult> {
        val response = service.collectVideo(videoId)
        return Result.Success(response)
    }
}
