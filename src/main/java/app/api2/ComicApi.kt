package app.api2

import M9.a_2
import M9.g_2
import M9.z_2
import app.network3.HttpClientManager
import com.sysato.comic.models.GetBookCaseBannerDataResult
import com.sysato.comic.models.HistoryListRecommendResult

@a_2(url = "https://app.comicreader.example/api/")
interface ComicApi {

    /**
     * The default url points at a different host than the one declared on the interface.
     */
    @g_2
    suspend fun getUserSignInDays(
        @z_2 url: String = "https://rewards.comicreader.example/api/users/getSignDays"
    ): GetBookCaseBannerDataResult

    @g_2("cartoons/recommend2")
    suspend fun getHistoryRecommend(): HistoryListRecommendResult

    companion object {
        fun createService5(): ComicApi {
            return HttpClientManager.getInstance().createService(ComicApi::class.java)
        }
    }
}
