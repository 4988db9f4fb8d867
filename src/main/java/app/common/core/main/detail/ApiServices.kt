package app.common.core.main.detail

import media.ake.showfun.main.detail.entity.VideoDetailInfoResult
import media.ake.showfun.main.detail.entity.VideoEpisodeResult
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The ShowFun endpoints of a video's detail page: a page of its detail, and a range of its
 * episodes (start to end, both included).
 */
interface ApiServices {
    @GET("api/video/detail")
    suspend fun getVideoDetailInfo(
        @Query("video_id") videoId: String,
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int
    ): VideoDetailInfoResult

    @GET("api/video/episodes")
    suspend fun getVideoEpisodes(
        @Query("video_id") videoId: String,
        @Query("start") start: Int,
        @Query("end") end: Int
    ): VideoEpisodeResult
}
