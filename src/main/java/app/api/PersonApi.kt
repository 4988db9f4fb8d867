/*
 * Declares the content-side person endpoints as Retrofit suspend functions. Watched works by type,
 * medals, recent history, seen works and a user's feed are GETs keyed by user_id, with a page
 * where paged. Setting the worn medals is a form-encoded POST. Each returns its decoded reply
 * directly, so a non-2xx response throws HttpException.
 */
package app.api

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import app.http.ServiceUrl
import app.network3.HttpClientManager
import com.sysato.comic.apps.fragments.person.entity.PersonCenterMedal
import com.sysato.comic.apps.fragments.person.entity.PersonCenterTrends
import com.sysato.comic.apps.fragments.person.entity.PersonCenterWatchRecently
import com.sysato.comic.apps.fragments.person.entity.PersonCenterWatched
import com.sysato.comic.apps.fragments.person.entity.PersonCenterWatchedChild
import com.sysato.comic.kotlin.ApiPostResult

/**
 * submitWareMedals sends every id in one ids form field as a single string built by the caller.
 */
@ServiceUrl(url = "https://content.example/api/")
interface PersonApi {

    /**
     * 按类型获取看过的列表
     */
    @GET("users/seenByType")
    suspend fun getSeenByType(
        @Query("user_id") userId: Int,
        @Query("cartoon_type") cartoonType: Int,
        @Query("page") page: Int
    ): PersonCenterWatchedChild

    /**
     * 获取徽章
     */
    @GET("users/medals")
    suspend fun getMedals(@Query("user_id") userId: Int): PersonCenterMedal

    /**
     * 提交使用的徽章
     */
    @FormUrlEncoded
    @POST("users/wareMedals")
    suspend fun submitWareMedals(@Field("ids") ids: String): ApiPostResult

    /**
     * 获取最近观看记录
     */
    @GET("dormenix/historiesByUser")
    suspend fun getWatchRecently(@Query("user_id") userId: Int): PersonCenterWatchRecently

    /**
     * 获取看过的作品
     */
    @GET("users/seen")
    suspend fun getSeen(@Query("user_id") userId: Int): PersonCenterWatched

    /**
     *  API：获取指定用户的动态列表
     *
     *  @param userId 用户 id
     *  @param page 页码号
     */
    @GET("feeds/getFeedsByUser")
    suspend fun getFeedsByUser(@Query("user_id") userId: Int, @Query("page") page: Int): PersonCenterTrends

    companion object PersonServiceFactory {
        /**
         * Builds a new implementation from the shared HttpClientManager on each call, so callers
         * keep the result.
         */
        fun create(): PersonApi {
            return HttpClientManager.getInstance().createService(PersonApi::class.java)
        }
    }
}
