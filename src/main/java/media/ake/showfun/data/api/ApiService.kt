package media.ake.showfun.data.api

import media.ake.showfun.main.hot.model.ApiSpecialTagsResult
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The ShowFun hot-page endpoints.
 */
interface ApiService {
    @GET("api/special/tags")
    suspend fun getSpecialTags(@Query("id") id: String): ApiSpecialTagsResult
}
