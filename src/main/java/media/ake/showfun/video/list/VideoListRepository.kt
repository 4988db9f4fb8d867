/*
 * Fetches video lists and single episodes from VideoService. Each public method hands a private
 * request to safeApiCall with its own error message. The private requests turn the response's
 * isSuccess flag into either Result.Success carrying the payload or Result.Error wrapping an
 * IOException.
 */
package media.ake.showfun.video.list

import media.ake.showfun.model.VideoInfo
import app.core.base.feature.episode.VideoEpisodeService as VideoService
import network.UploadResult as Result
import com.bravovio.request.safeApiCall
import java.io.IOException
import media.ake.showfun.model.VideoEpisode

class VideoListRepository(private val service: VideoService) {

    suspend fun fetchVideoList(
        providerHashKey: String
    ): Result<List<VideoInfo>> = safeApiCall(
        apiCall = { requestVideoList(providerHashKey) },
        errorMessage = "getVideoList error"
    )

    private suspend fun requestVideoList(providerHashKey: String): Result<List<VideoInfo>> {
        val videoInfosResponse = service.getVideoInfos(providerHashKey)
        return if (videoInfosResponse.isSuccess) {
            Result.Success(videoInfosResponse.videos)
        } else {
            Result.Error(IOException("apiGetVideoList error"))
        }
    }

    suspend fun fetchVideoEpisode(videoId: String, episodeNum: Int): Result<VideoEpisode?> {
        return safeApiCall(
            apiCall = { requestVideoEpisode(videoId, episodeNum) },
            errorMessage = "apiGetVideoEpisode error"
        )
    }

    private suspend fun requestVideoEpisode(
        videoId: String,
        episodeNum: Int
    ): Result<VideoEpisode?> {
        // episodeNum is passed in both of the last two arguments, and only the first returned
        // episode is kept. An empty list therefore gives Success(null) rather than an Error.
        val episodeListResponse = service.getVideoEpisodes(videoId, episodeNum, episodeNum)
        return if (episodeListResponse.isSuccess) {
            Result.Success(episodeListResponse.episodes.firstOrNull())
        } else {
            Result.Error(IOException("get episode error"))
        }
    }

}
