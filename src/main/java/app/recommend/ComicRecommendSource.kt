package app.recommend

import app.http.ServiceUrl
import app.network3.HttpClientManager
import com.sysato.comic.bookcase.favorite.model.BookcaseRecommendResult
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The works the app's server recommends beside a bookcase list ("cartoons/recommend2"), by content
 * type, page and the place they are shown (collectTag, e.g. "collect_comic").
 */
class ComicRecommendSource private constructor() {

    @ServiceUrl(url = "https://app.comicreader.example/api/")
    interface Api {
        @GET("cartoons/recommend2")
        suspend fun fetch(@Query("type") type: Int, @Query("page") page: Int, @Query("location") location: String): BookcaseRecommendResult
    }

    private val api by lazy { HttpClientManager.getInstance().createService(Api::class.java) }

    suspend fun fetch(type: Int, page: Int, collectTag: String): BookcaseRecommendResult = api.fetch(type, page, collectTag)

    companion object {
        private val source by lazy { ComicRecommendSource() }

        @JvmStatic
        fun getInstance(): ComicRecommendSource = source
    }
}
