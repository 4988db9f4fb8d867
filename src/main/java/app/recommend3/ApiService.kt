/*
 * Declares the Retrofit endpoint for hot cartoon recommendations, filtered by the sex_tag query
 * value. The companion object builds it through the shared HttpClientManager instance.
 */
package app.recommend3

import retrofit2.http.GET
import retrofit2.http.Query
import app.http.ServiceUrl
import app.network3.HttpClientManager
import com.sysato.comic.models.NewUserRecommendResult

@ServiceUrl(url = "https://service.example/api/")
interface ApiService {
    @GET("recommend/hotCartoons")
    suspend fun getHotCartoons(@Query("sex_tag") sexTag: Int): NewUserRecommendResult
    
    companion object {
        fun createService3(): ApiService {
            return HttpClientManager.getInstance().createService(ApiService::class.java)
        }
    }
}
