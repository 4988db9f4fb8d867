/*
 * Turns SearchApi calls into ApiResponse results and exposes the local search-history DAO. Each
 * public suspend function hands a private request function and an error label to SafeCall.call.
 * Each private function makes one API call. It wraps the response in Success when isSuccess is
 * true, and otherwise returns Failure carrying an IOException with the response status. The paged
 * and recommendation requests copy the requested type onto the response before wrapping it.
 */
package app.search

import app.result.ApiResponse
import app.result.SafeCall
import app.search.history.SearchDao
import com.sysato.comic.search.db.SearchHistoryDatabase
import com.sysato.comic.search.model.SearchHotWordResult
import com.sysato.comic.search.model.SearchMoreResult
import com.sysato.comic.search.model.SearchRecommendResult
import com.sysato.comic.search.model.SearchResult
import com.sysato.comic.search.model.SearchWordAssociationResult
import java.io.IOException

class SearchRepository(private val apiService: SearchApi) {

    /**
     * Fetched once when the repository is built, so the history database singleton must be usable
     * by then. clearHistory and getHistoryDao share this single DAO.
     */
    private val historyDao = SearchHistoryDatabase.getInstance().getSearchDao()

    private suspend fun requestHotWords(): ApiResponse<SearchHotWordResult> {
        val response = apiService.getHotWords()

        return if (response.isSuccess) {
            ApiResponse.Success(response)
        } else {
            ApiResponse.Failure(IOException("Error requestGetSearchHotWord ${response.status}"))
        }
    }

    private suspend fun requestSearchResultPage(text: String, type: Int, page: Int): ApiResponse<SearchMoreResult> {
        val response = apiService.searchByKeyWordsAndType(text, type, page)
        return if (response.isSuccess) {
            // Stamps the requested type on the result, so a caller holding pages of several types
            // can tell them apart. For example, text "cat", type 3, page 2 yields a
            // SearchMoreResult whose type is 3. This only happens on success.
            response.type = type
            ApiResponse.Success(response)
        } else {
            ApiResponse.Failure(IOException("Error requestGetSearchResult ${response.status}"))
        }
    }

    private suspend fun requestRecommend(type: Int, sexTag: Int, from: String): ApiResponse<SearchRecommendResult> {
        val response = apiService.getOthersLike(type, sexTag, from)

        return if (response.isSuccess) {
            // Same tagging as the paged search: the recommendation result remembers which type it
            // was requested for.
            response.type = type

            ApiResponse.Success(response)
        } else {
            ApiResponse.Failure(IOException("Error requestGetSearchRecommend ${response.status}"))
        }
    }

    private suspend fun requestSearchByKeyWords(text: String): ApiResponse<SearchResult> {
        val response = apiService.searchByKeyWords(text)

        return if (response.isSuccess) {
            ApiResponse.Success(response)
        } else {
            ApiResponse.Failure(IOException("Error requestGetSearchResult ${response.status}"))
        }
    }

    private suspend fun requestWordAssociation(word: String): ApiResponse<SearchWordAssociationResult> {
        val response = apiService.autoComplete(word)

        return if (response.isSuccess) {
            ApiResponse.Success(response)
        } else {
            ApiResponse.Failure(IOException("Error requestRefreshSearchWordAssociation ${response.status}"))
        }
    }

    /**
     * Not a suspend function, so deleteAll runs on whatever thread calls this.
     */
    fun clearHistory() {
        historyDao.deleteAll()
    }

    fun getHistoryDao(): SearchDao = historyDao

    /**
     * The return type is inferred from SafeCall.call. The label is the message passed alongside
     * the request lambda.
     */
    suspend fun getSearchHotWords() = SafeCall.call(
            { requestHotWords() },
            "getSearchHotWord error")


    suspend fun getSearchResultPage(text: String, type: Int, page: Int) = SafeCall.call(
            { requestSearchResultPage(text, type, page) },
            "getSearchResult error")

    suspend fun getRecommendations(type: Int, sexTag: Int, from: String) = SafeCall.call(
            { requestRecommend(type, sexTag, from) },
            "getSearchRecommend error")


    /**
     * Shares its error label with getSearchResultPage, so the label alone does not tell the two
     * searches apart.
     */
    suspend fun getSearchKeyWords(text: String) = SafeCall.call(
            { requestSearchByKeyWords(text) },
            "getSearchResult error")

    suspend fun refreshWordAssociation(word: String) = SafeCall.call(
            { requestWordAssociation(word) },
            "refreshCategory error")
}
