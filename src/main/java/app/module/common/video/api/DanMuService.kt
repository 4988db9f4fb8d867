package app.module.common.video.api

import core.network.request.ApiProvider
import media.ake.showfun.model.ApiPostResult
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * ShowFun's danmu endpoint: a danmu sent on an episode at a time of its play (ms).
 */
interface DanMuService {
    @FormUrlEncoded
    @POST("api/danmu/send")
    suspend fun sendDanMu(
        @Field("episode_id") episodeId: String,
        @Field("content") content: String,
        @Field("time") time: Long
    ): ApiPostResult

    companion object {
        fun create(): DanMuService = ApiProvider.getInstance().create(DanMuService::class.java)
    }
}
