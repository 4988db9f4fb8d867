package media.ake.showfun.network.api

import media.ake.showfun.main.dialog.HomeDialogRequestData
import media.ake.showfun.main.main.model.ApiHomeDialogResult
import media.ake.showfun.main.main.model.ApiHomeGroupsResult
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The ShowFun home endpoints.
 */
interface ApiService {
    @GET("api/home/groups")
    suspend fun getHomeGroups(): ApiHomeGroupsResult

    @POST("api/home/dialog")
    suspend fun getHomeDialog(@Body data: HomeDialogRequestData): ApiHomeDialogResult
}
