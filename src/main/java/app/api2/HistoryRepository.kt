/*
 * Wraps the two ComicApi calls for the history screen and returns ApiResponse values. Each public
 * method hands a private loader and an error label to SafeCall.call. Callers get the ApiResponse
 * that SafeCall.call returns.
 */
package app.api2

import app.result.ApiResponse
import app.result.SafeCall
import com.sysato.comic.models.GetBookCaseBannerDataResult
import com.sysato.comic.models.HistoryListRecommendResult

class HistoryRepository(private val apiService: ComicApi) {
    /**
     * The loader only builds a Success. Any Failure a caller receives must therefore come from
     * SafeCall.call.
     */
    private suspend fun loadHistoryRecommend(): ApiResponse<HistoryListRecommendResult> {
        return ApiResponse.Success(apiService.getHistoryRecommend())
    }

    private suspend fun loadUserSignInDays(): ApiResponse<GetBookCaseBannerDataResult> {
        return ApiResponse.Success(apiService.getUserSignInDays())
    }

    suspend fun getHistoryRecommend(): ApiResponse<HistoryListRecommendResult> {
        // The label passed with the loader differs per method, so errors from the two calls can be
        // told apart.
        return SafeCall.call({
            loadHistoryRecommend()
        }, "getHistoryRecommend error")
    }

    suspend fun getUserSignInDays(): ApiResponse<GetBookCaseBannerDataResult> {
        return SafeCall.call({
            loadUserSignInDays()
        }, "apiGetUserSignInDays error")
    }
}
