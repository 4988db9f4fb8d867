package app.base.core.push

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Where the app leaves its push token.
 */
interface TokenApi {
    @FormUrlEncoded
    @POST("api/push/token")
    suspend fun sendToken(@Field("token") token: String): Any
}
