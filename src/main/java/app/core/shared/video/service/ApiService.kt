package app.core.shared.video.service

import core.network.request.ApiProvider
import media.ake.showfun.video.model.ApiVideoRecommendList
import media.ake.showfun.video.model.ApiVideoRecommendPageResult
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The recommend page of a video, shown when its episode ends, and the home's recommended videos.
 */
interface ApiService {
    @GET("api/video/recommend/page")
    suspend fun getVideoRecommendPage(@Query("video_id") videoId: String): ApiVideoRecommendPageResult

    @GET("api/video/recommend/list")
    suspend fun fetchRecommendList(@Query("page") page: Int, @Query("page_size") pageSize: Int): ApiVideoRecommendList

    companion object {
        fun create(): ApiService = ApiProvider.getInstance().create(ApiService::class.java)
    }
}
