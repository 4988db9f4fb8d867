/*
 * Fetches video detail pages and episode ranges for the detail screen from the network. Each
 * public get method passes its matching api method to safeApiCall along with a label string. Each
 * api method calls the shared ApiServices proxy and wraps the response it returns in
 * Result.Success.
 */
package media.ake.showfun.main.detail.viewmodel

import app.common.core.main.detail.ApiServices
import com.bravovio.request.safeApiCall
import core.network.request.ApiProvider
import network.UploadResult as Result
import media.ake.showfun.main.detail.entity.VideoDetailInfoResult
import media.ake.showfun.main.detail.entity.VideoEpisodeResult

class VideoDetailRepository {
    /**
     * Built on first use, so creating the repository does no service setup. Every later call
     * reuses the same instance.
     */
    private val apiServices by lazy {
        ApiProvider.getInstance().create(ApiServices::class.java)
    }

    suspend fun getVideoDetailInfoResult(
        episodeId: String,
        page: Int,
        pageSize: Int
    ): Result<VideoDetailInfoResult> =
        safeApiCall({ apiGetVideoDetailInfoResult(episodeId, page, pageSize) },
            "getVideoDetailInfoResult error")

    suspend fun getVideoEpisodesResult(
        episodeId: String,
        start: Int,
        end: Int
    ): Result<VideoEpisodeResult> =
        safeApiCall({ apiGetVideoEpisodesResult(episodeId, start, end) },
            "getVideoEpisodesResult error")

    // 获取视频详情
    suspend fun apiGetVideoDetailInfoResult(
        episodeId: String,
        page: Int,
        pageSize: Int
    ): Result<VideoDetailInfoResult> {
        return Result.Success(apiServices.getVideoDetailInfo(episodeId, page, pageSize))
    }

    // 获取视频剧集
    suspend fun apiGetVideoEpisodesResult(
        episodeId: String,
        start: Int,
        end: Int
    ): Result<VideoEpisodeResult> {
        return Result.Success(apiServices.getVideoEpisodes(episodeId, start, end))
    }
}
