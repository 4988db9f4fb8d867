/*
 * Declares the community user endpoints as Retrofit suspend functions. Blacklist changes and
 * follow are form-encoded POSTs sending user_id, plus type for follow. Fans, follows,
 * explanations, blacklist and profile are GETs with query parameters, taking a page where the list
 * is paged. Each returns the decoded reply type directly, so under Retrofit a non-2xx response
 * throws HttpException instead of returning. Instances come from ForumServiceFactory.create(),
 * which ExplanationViewModel uses to build its repository.
 */
package app.api

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import app.http.ServiceUrl
import app.network3.HttpClientManager
import com.sysato.comic.apps.fragments.person.entity.PersonCenterFollows
import com.sysato.comic.apps.fragments.person.entity.PersonCenterUserInfoResult
import com.sysato.comic.community.model.ApiFollowUserResult
import com.sysato.comic.kotlin.ApiPostResult
import com.sysato.comic.person.blocklist.model.ApiUserUserBlacklistResult
import com.sysato.comic.person.model.PersonLevelResult

/**
 * Paths below have no leading slash, so Retrofit resolves them under the base address's path
 * instead of replacing it.
 */
@ServiceUrl(url = "https://community.example/api/")
interface ForumUserApi {

    /**
     * 将用户加入黑名单
     */
    @FormUrlEncoded
    @POST("forum/addBlackList")
    suspend fun addToBlacklist(@Field("user_id") userId: Int): ApiPostResult

    /**
     * 用户-关注
     */
    @FormUrlEncoded
    @POST("user/follow")
    suspend fun followUser(@Field("user_id") userId: Int, @Field("type") type: Int): ApiFollowUserResult

    /**
     * 将用户从黑名单中移除
     */
    @FormUrlEncoded
    @POST("forum/delBlackList")
    suspend fun removeFromBlacklist(@Field("user_id") userId: Int): ApiPostResult


    /**
     * 用户-粉丝
     *
     * @param userId 用户ID
     * @param page 页码
     */
    @GET("user/userFans")
    suspend fun getUserFans(@Query("user_id") userId: Int, @Query("page") page: Int): PersonCenterFollows

    /**
     * 用户-关注
     *
     * @param userId 用户ID
     * @param page 页码
     * @param type 类型
     */
    @GET("user/followUsers")
    suspend fun getFollowUsers(
        @Query("user_id") userId: Int,
        @Query("page") page: Int,
        @Query("type") type: Int
    ): PersonCenterFollows

    /**
     * 获取等级说明
     */
    @GET("user/explanations")
    suspend fun getExplanations(): PersonLevelResult

    /**
     * 获取用户黑名单列表
     */
    @GET("user/userBlacklist")
    suspend fun getUserBlacklist(@Query("user_id") userId: Int, @Query("page") page: Int): ApiUserUserBlacklistResult

    /**
     *  用户-资料
     *
     *  @param userId 用户 id
     */
    @GET("user/profile")
    suspend fun getUserProfile(@Query("user_id") userId: Int): PersonCenterUserInfoResult

    companion object ForumServiceFactory {
        /**
         * Asks the shared HttpClientManager instance for a new implementation on every call;
         * callers such as ExplanationViewModel keep the returned service rather than calling this
         * per request.
         */
        fun create(): ForumUserApi {
            return HttpClientManager.getInstance().createService(ForumUserApi::class.java)
        }
    }
}
