/*
 * Each suspend call runs inside a coroutine and returns the parsed response body. getDanMuList is
 * the one exception: it returns a Call that the caller has to execute or enqueue. create() asks
 * the shared ApiProvider for an implementation of this interface.
 */
package app.core.base.feature.episode

import app.shared.core.video.player.danmu.DanMuItem
import core.network.request.ApiProvider
import media.ake.showfun.model.ApiPostResult
import media.ake.showfun.video.model.ApiPlayInfo
import media.ake.showfun.video.model.ApiVideoEpisodeList
import media.ake.showfun.video.model.ApiVideoInfos
import media.ake.showfun.video.player.danmu.ApiDanMuList
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * ShowFun's endpoints of the player's pages: videos by id, an episode range, an episode's stream,
 * likes, the latest episode played and an episode's danmus.
 */
interface VideoEpisodeService {
    @GET("api/video/infos")
    suspend fun getVideoInfos(@Query("video_ids") videoIds: String): ApiVideoInfos

    /**
     * Both bounds go out as query parameters exactly as passed, with no check of their order.
     */
    @GET("api/video/episodes")
    suspend fun getVideoEpisodes(
        @Query("video_id") videoId: String,
        @Query("start") start: Int,
        @Query("end") end: Int
    ): ApiVideoEpisodeList

    @GET("api/video/play_info")
    suspend fun getPlayInfo(@Query("episode_id") episodeId: String): ApiPlayInfo

    /**
     * Like and dislike post to the same path and differ only in the default of the like field: 1
     * here, 0 in dislikeVideoEpisode. A caller that passes like explicitly overrides that default.
     */
    @FormUrlEncoded
    @POST("api/video/episode/like")
    suspend fun likeVideoEpisode(
        @Field("video_id") videoId: String,
        @Field("episode_id") episodeId: String,
        @Field("like") like: Int = 1
    ): ApiPostResult

    /**
     * Same request as likeVideoEpisode, except that like defaults to 0.
     */
    @FormUrlEncoded
    @POST("api/video/episode/like")
    suspend fun dislikeVideoEpisode(
        @Field("video_id") videoId: String,
        @Field("episode_id") episodeId: String,
        @Field("like") like: Int = 0
    ): ApiPostResult

    @FormUrlEncoded
    @POST("api/video/episode/latest")
    suspend fun postLatestEpisodePlayed(@Field("video_id") videoId: String): ApiPostResult

    /**
     * This call does not suspend. The returned Call makes no request until execute or enqueue is
     * called, and it can run only once.
     */
    @GET("api/danmu/list")
    fun getDanMuList(@Query("episode_id") episodeId: String): Call<ApiDanMuList>

    companion object {
        // Every call asks ApiProvider for a new implementation, so callers that reuse one should
        // keep the result.
        fun create(): VideoEpisodeService = ApiProvider.getInstance().create(VideoEpisodeService::class.java)
    }
}
