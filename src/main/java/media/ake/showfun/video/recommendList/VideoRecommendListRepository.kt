/*
 * Fetches one page of recommended videos and wraps the response in a Result: a successful response
 * yields Success with its recommends, otherwise Error with an IOException.
 */
package media.ake.showfun.video.recommendList

import com.bravovio.request.safeApiCall
import network.UploadResult as Result
import java.io.IOException
import media.ake.showfun.video.model.ApiVideoRecommendList
import app.core.shared.video.service.ApiService as VideoRecommendService
import media.ake.showfun.model.VideoInfo

class VideoRecommendListRepository(private val service: VideoRecommendService) {
    private suspend fun apiGetRecommendVideoList(page: Int, pageSize: Int = 10): Result<List<VideoInfo>> {
        val result: ApiVideoRecommendList = service.fetchRecommendList(page, pageSize)
        return if (result.isSuccess) {
            Result.Success(result.recommends)
        } else {
            Result.Error(IOException("recommendList error"))
        }
    }

    /**
     * Always requests the default page size of 10; the call is passed to safeApiCall together with
     * an error message.
     */
    suspend fun getRecommendVideoList(page: Int): Result<List<VideoInfo>> {
        return safeApiCall({
            apiGetRecommendVideoList(page)
        }, "getRecommendVideoListNextPage error")
    }
}
