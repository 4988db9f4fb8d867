package app.recommend3

import app.http.GET
import app.http.Part
import app.http.ServiceUrl
import app.network3.HttpClientManager
import com.sysato.comic.models.NewUserRecommendResult

@ServiceUrl(url = "https://service.example/api/")
interface ApiService {
    @GET("recommend/hotCartoons")
    suspend fun getHotCartoons(@Part("sex_tag") sexTag: Int): NewUserRecommendResult
    
    companion object {
        /**
         * Built through HttpClientManager; each repository holds the instance it receives.
         */
        fun createService3(): ApiService {
            return HttpClientManager.getInstance().createService(ApiService::class.java)
        }
    }
}
