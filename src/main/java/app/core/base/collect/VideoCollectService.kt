package app.core.base.collect

import media.ake.showfun.model.ApiCancelCollectResult
import media.ake.showfun.model.ApiCollectResult
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * ShowFun's collect endpoints: the signed-in user collects a video, or no longer does.
 */
interface VideoCollectService {
    @FormUrlEncoded
    @POST("api/video/collect")
    suspend fun collectVideo(@Field("video_id") videoId: String): ApiCollectResult

    @FormUrlEncoded
    @POST("api/video/collect/cancel")
    suspend fun cancelCollectVideo(@Field("video_id") videoId: String): ApiCancelCollectResult
}
