package app.recommend

import com.sysato.comic.bookcase.favorite.model.BookcaseRecommendResult

/** The novel app's bookcase recommendations: the same request as the comic app's (ComicRecommendSource). */
class FictionRecommendSource private constructor() {

    suspend fun fetch(type: Int, page: Int, collectTag: String): BookcaseRecommendResult =
        ComicRecommendSource.getInstance().fetch(type, page, collectTag)

    companion object {
        private val source by lazy { FictionRecommendSource() }

        @JvmStatic
        fun getInstance(): FictionRecommendSource = source
    }
}
