/*
 * Sends one danmaku to the server through DanMuService and wraps the reply in a success result,
 * with the call run through RequestWrapper.execute.
 */
package app.danmu

import app.result.ApiResponse as ApiResult2
import app.network3.RequestWrapper
import media.ake.base.player.model.ApiPostResult
import media.service.DanMuService

class PostRepository constructor(private val service: DanMuService) {
    suspend fun requestPost(
        danmu: String?,
        time: Long,
        vodUrl: String?,
    ): ApiResult2<ApiPostResult> {
        return RequestWrapper.execute({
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
        // Null text or URL becomes an empty string. The service takes the URL first, unlike
        // requestPost's parameter order.
        val result = service.sendDanMu(vodUrl ?: "", danmu ?: "", time)
        return ApiResult2.Success(result)
    }
}
