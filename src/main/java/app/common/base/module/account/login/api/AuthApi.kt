/*
 * Declares the form-posted sign-in and registration calls. Each sends a timestamp and a sealed
 * data string, and suspends until the server's LoginResult arrives.
 */
package app.common.base.module.account.login.api

import media.ake.showfun.main.login.fragment.entity.LoginResult
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The ShowFun sign-in endpoints; [data] is the payload sealed by SecurityUtils.getRsaString.
 */
interface AuthApi {
    @FormUrlEncoded
    @POST("api/user/login")
    suspend fun login(@Field("timestamp") timestamp: Long, @Field("data") data: String): LoginResult

    @FormUrlEncoded
    @POST("api/user/login/facebook")
    suspend fun loginFacebook(@Field("timestamp") timestamp: Long, @Field("data") data: String): LoginResult

    @FormUrlEncoded
    @POST("api/user/login/google")
    suspend fun loginGoogle(@Field("timestamp") timestamp: Long, @Field("data") data: String): LoginResult

    @FormUrlEncoded
    @POST("api/user/register")
    suspend fun register(@Field("timestamp") timestamp: Long, @Field("data") data: String): LoginResult
}
