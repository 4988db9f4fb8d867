/*
 * Chooses a recommendation source from the running app's package name and fetches one page from
 * it. getRecommend is the public entry and runs fetchRecommend through SafeCall.call with an error
 * label.
 */
package app.bookcase.recommend

import app.context.AppContext
import app.result.ApiResponse
import app.result.SafeCall
import com.sysato.comic.bookcase.favorite.model.BookcaseRecommendResult
import app.recommend.ComicRecommendSource
import app.recommend.FictionRecommendSource

class RecommendFetcher {

    private val comicSource = ComicRecommendSource.getInstance()
    private val fictionSource = FictionRecommendSource.getInstance()

    private suspend fun fetchRecommend(
        type: Int,
        page: Int,
        collectTag: String
    ): ApiResponse<BookcaseRecommendResult> {
        // Both comic package names use comicSource and the fiction package uses fictionSource,
        // while any other package throws IllegalStateException.
        val result = when (AppContext.getApplication().packageName) {
            "com.sysato.comic", "com.sysato.comic.huawei",
                -> comicSource.fetch(type, page, collectTag)
            "com.book.fiction" -> fictionSource.fetch(type, page, collectTag)
            else -> throw IllegalStateException(
                "Un handle packName: ${AppContext.getApplication().packageName}"
            )
        }
        // Reached only when fetch returns, so fetchRecommend itself never yields a Failure.
        return ApiResponse.Success(result)
    }

    suspend fun getRecommend(
        type: Int,
        page: Int,
        collectTag: String
    ): ApiResponse<BookcaseRecommendResult> {
        return SafeCall.call({ fetchRecommend(type, page, collectTag) }, "Error getRecommend")
    }
}
