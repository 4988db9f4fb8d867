/*
 * Fetches a range of a video's episodes, by episode number, from VideoEpisodeService and turns the
 * response into a success or error result. Callers use getVideoEpisodeList, which hands
 * apiGetVideoEpisodeList to safeApiCall along with an error message.
 */
package media.ake.showfun.video.videoinfo

import com.bravovio.request.safeApiCall
import network.UploadResult as Result
import app.core.base.feature.episode.VideoEpisodeService
import media.ake.showfun.model.VideoEpisode
import media.ake.showfun.model.VideoInfo
import media.ake.showfun.video.model.ApiVideoEpisodeList
import java.io.IOException

/**
 * The VideoInfoRepository class is used to retrieve data about video episode list
 */
class VideoInfoRepository(val videoInfo: VideoInfo, private val service: VideoEpisodeService) {

    suspend fun apiGetVideoEpisodeList(
        start: Int,
        end: Int
    ): Result<List<VideoEpisode>> {
        // A start above end throws IllegalArgumentException before any request is made; start 3
        // with end 7 passes.
        require(start <= end) { "episode start can not > episode end" }

        val id = videoInfo.id ?: ""

        val data: ApiVideoEpisodeList = service.getVideoEpisodes(id, start, end)
        // When isSuccess is false, the result is an Error holding an IOException, so both outcomes
        // share one result type.
        return if (data.isSuccess) {
            Result.Success(data.episodes)
        } else {
            Result.Error(IOException("get episode list error"))
        }
    }

    suspend fun getVideoEpisodeList(
        start: Int,
        end: Int
    ): Result<List<VideoEpisode>> {
        return safeApiCall(
            { apiGetVideoEpisodeList(start, end) },
            "getVideoEpisodeList error"
        )
    }

}
