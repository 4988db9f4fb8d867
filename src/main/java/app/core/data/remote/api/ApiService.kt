package app.core.data.remote.api

import media.ake.showfun.main.person.model.GetUserInfoResult
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The ShowFun user-profile endpoints.
 */
interface ApiService {
    @GET("api/user/profile")
    suspend fun getUserInfoById(@Query("user_id") id: Int): GetUserInfoResult
}
