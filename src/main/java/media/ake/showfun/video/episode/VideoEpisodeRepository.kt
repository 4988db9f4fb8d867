/*
 * Reports the latest played episode, fetches a single episode, and posts likes and dislikes, all
 * through the episode service. Each public suspend method passes a block to `safeApiCall` that
 * calls its private helper. Each helper checks `isSuccess` on the service response and returns
 * either `Result.Success` or `Result.Error` holding an `IOException`. Only `getVideoEpisode` gives
 * `safeApiCall` a message of its own.
 */
package media.ake.showfun.video.episode

import app.core.base.feature.episode.VideoEpisodeService
import com.bravovio.request.safeApiCall
import network.UploadResult as Result
import java.io.IOException
import media.ake.showfun.model.ApiPostResult
import media.ake.showfun.model.VideoEpisode
import media.ake.showfun.video.model.ApiVideoEpisodeList

class VideoEpisodeRepository(val service: VideoEpisodeService) {

    suspend fun videoLatestEpisodePlayed(videoId: String): Result<ApiPostResult> {
        return safeApiCall({
            apiVideoLatestEpisodePlayed(videoId)
        }, "")
    }

    suspend fun getVideoEpisode(videoId: String, episodeNum: Int): Result<VideoEpisode> {
        return safeApiCall({
            apiGetVideoEpisode(videoId, episodeNum)
        }, "apiGetVideoEpisode error")
    }

    suspend fun like(videoId: String, episodeId: String): Result<ApiPostResult> {
        return safeApiCall({
            apiLikeVideoEpisode(videoId, episodeId)
        }, "")
    }

    suspend fun dislike(videoId: String, episodeId: String): Result<ApiPostResult> {
        return safeApiCall({
            apiDislikeVideoEpisode(videoId, episodeId)
        }, "")
    }

    private suspend fun apiVideoLatestEpisodePlayed(videoId: String): Result<ApiPostResult> {
        val response = service.postLatestEpisodePlayed(videoId)
        // When the request fails, the response's own message becomes the `IOException` text, so
        // callers see the text the service sent.
        return if (response.isSuccess) {
            Result.Success(response)
        } else {
            Result.Error(IOException(response.message))
        }
    }

    /**
     * Passes `episodeNum` as both of the last two arguments. For example, episode 3 becomes
     * `getVideoEpisodes(videoId, 3, 3)`. It then keeps only the first episode of the returned
     * list.
     */
    private suspend fun apiGetVideoEpisode(videoId: String, episodeNum: Int): Result<VideoEpisode> {
        val response: ApiVideoEpisodeList = service.getVideoEpisodes(videoId, episodeNum, episodeNum)
        return if (response.isSuccess) {
            Result.Success(response.episodes.first())
        } else {
            // This error text is fixed and does not come from the response, unlike the other
            // helpers.
            Result.Error(IOException("get episode error"))
        }
    }

    /**
     * Like and dislike mirror each other; only the service method called differs.
     */
    private suspend fun apiLikeVideoEpisode(videoId: String, episodeId: String): Result<ApiPostResult> {
        // The service's third parameter keeps its default value.
        val response = service.likeVideoEpisode(videoId, episodeId)
        return if (response.isSuccess) {
            Result.Success(response)
        } else {
            Result.Error(IOException(response.message))
        }
    }

    private suspend fun apiDislikeVideoEpisode(videoId: String, episodeId: String): Result<ApiPostResult> {
        // The service's third parameter keeps its default value.
        val response = service.dislikeVideoEpisode(videoId, episodeId)
        return if (response.isSuccess) {
            Result.Success(response)
        } else {
            Result.Error(IOException(response.message))
        }
    }
}
