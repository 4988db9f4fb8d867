package app.danmu

import app.result.ApiResponse as ApiResult2
import app.network3.requestStr
import media.ake.base.player.model.ApiPostResult
import media.service.DanMuService

class PostRepository constructor(private val service: DanMuService) {
    suspend fun requestPost(
        danmu: String?,
        time: Long,
        vodUrl: String?,
    ): ApiResult2<ApiPostResult> {
        // Any exception from the service call propagates to requestStr.
        return requestStr({
            fetchPostResult(
                danmu, vodUrl, time
            )
        }, "")
    }

    private suspend fun fetchPostResult(
        danmu: String?,
        vodUrl: String?,
        time: Long,
    ): ApiResult2<ApiPostResult> {
        // Arguments go in the order text, url, time, which differs from requestPost.
        val result = service.sendDanMu(danmu, vodUrl, time)
        return ApiResult2.Success(result)
    }
}
