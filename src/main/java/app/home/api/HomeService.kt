/*
 * Declares the Retrofit GET endpoints behind the home screen: the recommendation feed for a
 * category and sex tag, a replacement batch, the category list and two dialogs. Instances come
 * from create, which asks the shared HttpClientManager for an implementation.
 */
package app.home.api

import retrofit2.http.GET
import retrofit2.http.Query
import app.http.ServiceUrl
import app.network3.HttpClientManager
import app.response.ResponseModel
import com.sysato.comic.home.home.model.ApiHomeCategoryResult
import com.sysato.comic.home.home.model.HomeKeepDialogResult
import com.sysato.comic.home.home.model.HomeNormalDialogResult
import com.sysato.comic.home.homerecommend.model.ApiHomeRecommendResult
import com.sysato.comic.home.homerecommend.model.ApiHomeReplaceResult
import com.sysato.comic.home.homerecommend.model.BaseHomeRecommendCard
import com.sysato.comic.home.homerecommend.model.HomeRecommendCardDeserializer

@ServiceUrl(url = "https://home.service.example/api/")
interface HomeService {
    /**
     * The ResponseModel annotation names BaseHomeRecommendCard and HomeRecommendCardDeserializer
     * for this response; fetchTakeTurns carries the same pair.
     */
    @GET("home/index")
    @ResponseModel(model = BaseHomeRecommendCard::class, deserializer = HomeRecommendCardDeserializer::class)
    suspend fun fetchHomeIndex(
        @Query("category_id") categoryId: Int,
        @Query("sex_tag") sexTag: Int
    ): ApiHomeRecommendResult

    @GET("home/getMiniDialog")
    suspend fun fetchMiniDialog(): HomeKeepDialogResult

    @GET("home/getAnnouncementOfOpenHomepage")
    suspend fun fetchAnnouncement(): HomeNormalDialogResult

    @GET("home/categories")
    suspend fun fetchCategories(): ApiHomeCategoryResult

    /**
     * The whole request string goes out unchanged as the request_param query, so the caller builds
     * its contents.
     */
    @GET("home/takeTurns")
    @ResponseModel(model = BaseHomeRecommendCard::class, deserializer = HomeRecommendCardDeserializer::class)
    suspend fun fetchTakeTurns(@Query("request_param") requestParam: String): ApiHomeReplaceResult

    companion object {
        /**
         * Each call asks the manager for a service and casts the result to HomeService.
         */
        fun create(): HomeService {
            val manager = HttpClientManager.getInstance()
            return manager.createService(HomeService::class.java) as HomeService
        }
    }
}
