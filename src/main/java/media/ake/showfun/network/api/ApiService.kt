package media.ake.showfun.network.api

import media.ake.showfun.main.collect.model.ApiCollectListResult
import media.ake.showfun.main.dialog.HomeDialogRequestData
import media.ake.showfun.main.main.model.ApiHomeDialogResult
import media.ake.showfun.main.main.model.ApiHomeGroupsResult
import media.ake.showfun.model.ApiCancelCollectResult
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The ShowFun home endpoints, and its collect tab's: the user's collected videos, page by page,
 * and taking several off at once (their ids joined by commas).
 */
interface ApiService {
    @GET("api/home/groups")
    suspend fun getHomeGroups(): ApiHomeGroupsResult

    @POST("api/home/dialog")
    suspend fun getHomeDialog(@Body data: HomeDialogRequestData): ApiHomeDialogResult

    @GET("api/video/collects")
    suspend fun getCollects(@Query("offset") offset: Int, @Query("limit") limit: Int): ApiCollectListResult

    @FormUrlEncoded
    @POST("api/video/collects/cancel")
    suspend fun cancelCollects(@Field("ids") ids: String): ApiCancelCollectResult
}
