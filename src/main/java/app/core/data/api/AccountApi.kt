/*
 * A single suspending GET that returns the signed-in account's info, parsed into
 * AccountInfoResult.
 */
package app.core.data.api

import media.ake.showfun.entity.AccountInfoResult
import retrofit2.http.GET

/**
 * The ShowFun account endpoints.
 */
interface AccountApi {
    @GET("api/user/info")
    suspend fun getUserInfo(): AccountInfoResult
}
