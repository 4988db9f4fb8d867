/*
 * Fetches search data from SearchApiService (hot words, results, further paged results, word
 * associations and recommendations) and gives access to local search history through a DAO. Each
 * public suspend method runs a private request method inside safeApiCall with an error label. That
 * request method calls the service and returns Success with the response when isSuccess holds.
 * Otherwise it returns Failure with an IOException carrying the response message. The two paged
 * requests write the requested page number onto the successful response.
 */
package com.sysato.comic.search

import app.result.ApiResponse as ApiResult2
import app.comic.core.search.SearchApiService
import app.comic.core.search.history.SearchHistoryDao
import com.sysato.comic.kotlin.safeApiCall
import com.sysato.comic.search.db.SearchHistoryDatabase
import com.sysato.comic.search.model.SearchHotWordResult
import com.sysato.comic.search.model.SearchMoreResult
import com.sysato.comic.search.model.SearchRecommendResult
import com.sysato.comic.search.model.SearchResult
import com.sysato.comic.search.model.SearchWordAssociationResult
import java.io.IOException

internal class SearchRepository(private val apiService: SearchApiService) {

    /**
     * The DAO is obtained from SearchHistoryDatabase.instance() when the repository is
     * constructed, independent of the injected service.
     */
    val searchHistoryDao: SearchHistoryDao = SearchHistoryDatabase.instance().searchHistoryDao()

    suspend fun getSearchHotWord(): ApiResult2<SearchHotWordResult> {
        return safeApiCall({
            requestGetSearchHotWord()
        }, "getSearchHotWord error")
    }

    suspend fun getSearchResult(keyword: String): ApiResult2<SearchResult> {
        return safeApiCall({
            requestGetSearchResult(keyword)
        }, "getSearchResult error")
    }

    suspend fun getSearchMoreResult(keyword: String, page: Int, size: Int): ApiResult2<SearchMoreResult> {
        return safeApiCall({
            requestGetSearchMoreResult(keyword, page, size)
        }, "getSearchResult error")
    }

    suspend fun refreshSearchWordAssociation(keyword: String): ApiResult2<SearchWordAssociationResult> {
        return safeApiCall({
            requestRefreshSearchWordAssociation(keyword)
        }, "refreshCategory error")
    }

    /**
     * This is neither suspend nor wrapped in safeApiCall. The clear runs on the caller's thread,
     * and any exception from the DAO propagates to the caller.
     */
    fun clearHistory() {
        searchHistoryDao.clear()
    }

    /**
     * The argument order differs from getSearchMoreResult: page and pageSize come before keyword,
     * both here and in the service call.
     */
    suspend fun getSearchRecommend(page: Int, pageSize: Int, keyword: String): ApiResult2<SearchRecommendResult> {
        return safeApiCall({
            requestGetSearchRecommend(page, pageSize, keyword)
        }, "getSearchRecommend error")
    }

    private suspend fun requestGetSearchHotWord(): ApiResult2<SearchHotWordResult> {
        val result: SearchHotWordResult = apiService.hotWord()
        return if (result.isSuccess()) {
            ApiResult2.Success(result)
        } else {
            // The server's message is embedded in the exception text, so a Failure carries the
            // reason given by the response.
            ApiResult2.Failure(IOException("Error requestGetSearchHotWord ${result.message}"))
        }
    }

    private suspend fun requestGetSearchResult(keyword: String): ApiResult2<SearchResult> {
        val result: SearchResult = apiService.result(keyword)
        return if (result.isSuccess()) {
            ApiResult2.Success(result)
        } else {
            ApiResult2.Failure(IOException("Error requestGetSearchResult ${result.message}"))
        }
    }

    private suspend fun requestGetSearchMoreResult(keyword: String, page: Int, size: Int): ApiResult2<SearchMoreResult> {
        val result: SearchMoreResult = apiService.moreResult(keyword, page, size)
        return if (result.isSuccess()) {
            // The requested page overwrites the response's page field, and only on success. For
            // example, a request for page 3 yields a SearchMoreResult with page = 3, so the caller
            // can tell which page the result belongs to.
            result.page = page
            ApiResult2.Success(result)
        } else {
            ApiResult2.Failure(IOException("Error requestGetSearchResult ${result.message}"))
        }
    }

    private suspend fun requestRefreshSearchWordAssociation(keyword: String): ApiResult2<SearchWordAssociationResult> {
        val result: SearchWordAssociationResult = apiService.wordAssociation(keyword)
        return if (result.isSuccess()) {
            ApiResult2.Success(result)
        } else {
            ApiResult2.Failure(IOException("Error requestRefreshSearchWordAssociation ${result.message}"))
        }
    }

    private suspend fun requestGetSearchRecommend(page: Int, pageSize: Int, keyword: String): ApiResult2<SearchRecommendResult> {
        val result = apiService.recommend(page, pageSize, keyword)
        return if (result.isSuccess()) {
            // Same stamping as for further results: the page argument is copied onto the
            // SearchRecommendResult before it is wrapped in Success.
            result.page = page
            ApiResult2.Success(result)
        } else {
            ApiResult2.Failure(IOException("Error requestGetSearchRecommend ${result.message}"))
        }
    }
}
