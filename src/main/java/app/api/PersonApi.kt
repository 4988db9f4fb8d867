package app.api

import app.http.Body
import app.http.Field
import app.http.GET
import app.http.POST
import app.http.Part
import app.http.ServiceUrl
import app.network3.HttpClientManager
import com.sysato.comic.apps.fragments.person.entity.PersonCenterMedal
import com.sysato.comic.apps.fragments.person.entity.PersonCenterTrends
import com.sysato.comic.apps.fragments.person.entity.PersonCenterWatchRecently
import com.sysato.comic.apps.fragments.person.entity.PersonCenterWatched
import com.sysato.comic.apps.fragments.person.entity.PersonCenterWatchedChild
import com.sysato.comic.kotlin.ApiPostResult

/**
 * The paths below are relative to this base URL.
 */
@ServiceUrl(url = "https://content.example/api/")
interface PersonApi {

    /**
     * 按类型获取看过的列表
     */
    @GET("users/seenByType")
    suspend fun getSeenByType(
        @Part("user_id") userId: Int,
        @Part("cartoon_type") cartoonType: Int,
        @Part("page") page: Int
    ): PersonCenterWatchedChild

    /**
     * 获取徽章
     */
    @GET("users/medals")
    suspend fun getMedals(@Part("user_id") userId: Int): PersonCenterMedal

    /**
     * 提交使用的徽章
     */
    @Body
    @POST("users/wareMedals")
    suspend fun submitWareMedals(@Field("ids") ids: String): ApiPostResult

    /**
     * 获取最近观看记录
     */
    @GET("dormenix/historiesByUser")
    suspend fun getWatchRecently(@Part("user_id") userId: Int): PersonCenterWatchRecently

    /**
     * 获取看过的作品
     */
    @GET("users/seen")
    suspend fun getSeen(@Part("user_id") userId: Int): PersonCenterWatched

    /**
     *  API：获取指定用户的动态列表
     *
     *  @param userId 用户 id
     *  @param page 页码号
     */
    @GET("feeds/getFeedsByUser")
    suspend fun getFeedsByUser(@Part("user_id") userId: Int, @Part("page") page: Int): PersonCenterTrends

    /**
     * This companion is named, so Java callers write PersonApi.PersonServiceFactory.create(). Each
     * call asks HttpClientManager for a service.
     */
    companion object PersonServiceFactory {
        fun create(): PersonApi {
            return HttpClientManager.getInstance().createService(PersonApi::class.java)
        }
    }
}
