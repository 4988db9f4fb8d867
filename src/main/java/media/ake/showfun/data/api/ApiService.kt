package media.ake.showfun.data.api

import media.ake.showfun.main.hot.hotlist.model.ApiHotListResult
import media.ake.showfun.main.hot.model.ApiSpecialTagsResult
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The ShowFun hot-page endpoints: a hot page's tabs and a tab's cards, page by page.
 */
interface ApiService {
    @GET("api/special/tags")
    suspend fun getSpecialTags(@Query("id") id: String): ApiSpecialTagsResult

    @GET("api/special/list")
    suspend fun hotList(@Query("id") id: String, @Query("page") page: Int, @Query("page_size") pageSize: Int): ApiHotListResult
}
