/*
 * Sends one danmaku: apiSendDanMu wraps the service reply in Success, and sendDanMu reorders time
 * and content and runs it through safeApiCall with an empty error message.
 */
package media.ake.showfun.video.player.danmu

import app.module.common.video.api.DanMuService
import com.bravovio.request.safeApiCall
import network.UploadResult as Result
import media.ake.showfun.model.ApiPostResult

class VideoDanMuRepository(val service: DanMuService) {
  suspend fun sendDanMu(episodeId: String, time: Long, content: String) =
      safeApiCall(apiCall = { apiSendDanMu(episodeId, content, time) }, errorMessage = "")

  suspend fun apiSendDanMu(episodeId: String, content: String, time: Long): Result<ApiPostResult> {
    return Result.Success(service.sendDanMu(episodeId, content, time))
  }
}
