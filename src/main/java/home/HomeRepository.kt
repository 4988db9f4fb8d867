/*
 * Wraps HomeService and AdConversionService calls in RequestWrapper.execute, each with its own
 * error text. The three home calls put whatever the service returns into Success without checking
 * it. checkS2SAd instead turns a response whose isSuccess is false into a Failure.
 */
package home

import app.home.api.AdConversionService
import app.home.api.HomeService
import app.result.ApiResponse as ApiResult2
import app.network3.RequestWrapper
import com.sysato.comic.home.home.model.ApiHomeCategoryResult
import com.sysato.comic.home.home.model.CheckS2SAdResult
import com.sysato.comic.home.home.model.HomeKeepDialogResult
import com.sysato.comic.home.home.model.HomeNormalDialogResult
import java.io.IOException

class HomeRepository(private val apiService: HomeService) {

    suspend fun safeGetCategories() = RequestWrapper.execute(
        { getCategories() },
        "Error in getCategories"
    )

    /**
     * There is no status check here: the fetched body becomes Success as it is.
     */
    private suspend fun getCategories(): ApiResult2<ApiHomeCategoryResult> {
        val response = apiService.fetchCategories()
        return ApiResult2.Success(response)
    }

    suspend fun safeGetNormalDialog() = RequestWrapper.execute(
        { getNormalDialog() },
        "Error in getHomeNormalDialog"
    )

    /**
     * This has the same shape as getCategories, with fetchAnnouncement supplying the normal dialog
     * result.
     */
    private suspend fun getNormalDialog(): ApiResult2<HomeNormalDialogResult> {
        val response = apiService.fetchAnnouncement()
        return ApiResult2.Success(response)
    }

    suspend fun safeGetKeepDialog() = RequestWrapper.execute(
        { getKeepDialog() },
        "Error in getHomeNormalDialog"
    )

    private suspend fun getKeepDialog(): ApiResult2<HomeKeepDialogResult> {
        val response = apiService.fetchMiniDialog()
        return ApiResult2.Success(response)
    }

    suspend fun safeCheckS2SAd() = RequestWrapper.execute(
        { checkS2SAd() },
        "Error in checkS2SAd"
    )

    private suspend fun checkS2SAd(): ApiResult2<CheckS2SAdResult> {
        // A new AdConversionService is created on each call rather than reusing apiService.
        val adConvertService = AdConversionService.create()
        val response = adConvertService.postAdConversion()
        // The Failure carries the response's own message as the IOException text, unlike the fixed
        // text used in PostListRepository.
        return response.takeIf { it.isSuccess }?.let { result ->
            ApiResult2.Success(result)
        } ?: ApiResult2.Failure(IOException(response.message))
    }

}
