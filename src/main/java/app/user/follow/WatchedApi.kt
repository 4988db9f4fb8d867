/*
 * Fetches the currently-watching summary for an id via PersonApi.getSeen and maps it to an
 * ApiResponse, passing the call through SafeCall.call.
 */
package app.user.follow

import app.api.PersonApi
import app.result.ApiResponse
import app.result.SafeCall
import com.sysato.comic.apps.fragments.person.entity.PersonCenterWatched
import java.io.IOException

class WatchedApi(private val apiService: PersonApi) {

    suspend fun getWatchedData(id: Int) = SafeCall.call({ getWatchedDataResult(id) }, "getWatchedData error")

    /** 最近在看 */
    private suspend fun getWatchedDataResult(id: Int): ApiResponse<*> {
        val apiResult = apiService.getSeen(id) as PersonCenterWatched
        // The response's isSuccess flag alone decides Success; otherwise a Failure wrapping an
        // IOException is returned.
        if (apiResult.isSuccess) return ApiResponse.Success(apiResult)
        return ApiResponse.Failure(IOException("apiGetWatchedData error"))
    }
}
