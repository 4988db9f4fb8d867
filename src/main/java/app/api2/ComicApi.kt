/*
 * Declares the Retrofit calls for the history recommendation list and the sign-in-days result.
 * Instances come from createService5, which asks the shared HttpClientManager for an
 * implementation.
 */
package app.api2

import app.http.ServiceUrl
import app.network3.HttpClientManager
import com.sysato.comic.models.GetBookCaseBannerDataResult
import com.sysato.comic.models.HistoryListRecommendResult
import retrofit2.http.GET
import retrofit2.http.Url

@ServiceUrl(url = "https://app.comicreader.example/api/")
interface ComicApi {

    @GET
    suspend fun getUserSignInDays(
        @Url url: String = "https://rewards.comicreader.example/api/users/getSignDays"
    ): GetBookCaseBannerDataResult

    @GET("cartoons/recommend2")
    suspend fun getHistoryRecommend(): HistoryListRecommendResult

    companion object {
        fun createService5(): ComicApi {
            return HttpClientManager.getInstance().createService(ComicApi::class.java)
        }
    }
}
