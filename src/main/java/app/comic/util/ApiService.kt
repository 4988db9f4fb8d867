package app.comic.util

import app.http.ServiceUrl
import app.network3.HttpClientManager
import com.sysato.comic.detail.detailinfo.models.NewApiCartoonRecommendResult
import retrofit2.http.GET
import retrofit2.http.Query

/** The works the app's server recommends beside a work ("cartoons/recommend"), for the place they show in (from). */
@ServiceUrl(url = "https://app.comicreader.example/api/")
interface ApiService {
    @GET("cartoons/recommend")
    suspend fun fetchRecommend(@Query("cartoon_id") cartoonId: Int, @Query("from") from: String): NewApiCartoonRecommendResult

    companion object {
        fun create(): ApiService = HttpClientManager.getInstance().createService(ApiService::class.java)
    }
}
