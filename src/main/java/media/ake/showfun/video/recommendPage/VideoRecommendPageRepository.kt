/*
 * Fetches one recommend page by id and wraps it as a Result.
 */
package media.ake.showfun.video.recommendPage

import com.bravovio.request.safeApiCall
import network.UploadResult as Result
import media.ake.showfun.video.model.ApiVideoRecommendPageResult
import app.core.shared.video.service.ApiService
import java.io.IOException

class VideoRecommendPageRepository(private val service: ApiService) {

  private suspend fun requestRecommendPage(pageId: String): Result<ApiVideoRecommendPageResult> {
    val result = service.getVideoRecommendPage(pageId)
    // An unsuccessful response becomes an Error with an IOException. getRecommendPage passes this
    // call to safeApiCall along with a second message.
    return if (result.isSuccess) Result.Success(result)
    else Result.Error(IOException("apiGetVideoRecommendPage error"))
  }

  suspend fun getRecommendPage(pageId: String): Result<ApiVideoRecommendPageResult> {
    return safeApiCall(apiCall = { requestRecommendPage(pageId) }, "getVideoRecommendPage error")
  }
}
