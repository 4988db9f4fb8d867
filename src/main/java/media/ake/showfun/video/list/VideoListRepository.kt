package media.ake.showfun.video.list

import app.common.core.model.VideoInfo
import app.common.core.video.api.VideoService
import base.lib.result.Result
import com.bravovio.request.safeApiCall
import java.io.IOException
import media.ake.showfun.model.VideoEpisode

/**
 * Converts VideoService responses into Result values.
 */
class VideoListRepository(private val service: VideoService) {

    suspend fun fetchVideoList(
        providerHashKey: String
    ): Result<List<VideoInfo>> = safeApiCall(
        call = { requestVideoList(providerHashKey) },
        errorMessage = "getVideoList error"
    )

    private suspend fun requestVideoList(providerHashKey: String): Result<List<VideoInfo>> {
        val videoInfosResponse = service.getVideoInfos(providerHashKey)
        // A response that does not report success becomes Result.Error with an IOException, even
        // if it carries data.
        return if (videoInfosResponse.isSuccess()) {
            Result.Success(videoInfosResponse.data)
        } else {
            Result.Error(IOException("apiGetVideoList error"))
        }
    }

    suspend fun fetchVideoEpisode(videoId: String, episodeNum: Int): Result<VideoEpisode?> {
        return safeApiCall(
            call = { requestVideoEpisode(videoId, episodeNum) },
            errorMessage = "apiGetVideoEpisode error"
        )
    }

    private suspend fun requestVideoEpisode(
        videoId: String,
        episodeNum: Int
    ): Result<VideoEpisode?> {
        // Passing episodeNum as both bounds requests a single episode. An empty list yields
        // Success(null) rather than an error.
        val episodeListResponse = service.getVideoEpisodeList(videoId, episodeNum, episodeNum)
        return if (episodeListResponse.isSuccess()) {
            Result.Success(episodeListResponse.data.firstOrNull())
        } else {
            Result.Error(IOException("get episode error"))
        }
    }

}
