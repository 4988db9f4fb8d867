/*
 * Fetches the recently-watched list for an id from PersonApi and maps it to an ApiResponse,
 * passing the request through SafeCall.call with a labelled message.
 */
package app.user.follow

import app.api.PersonApi
import app.result.ApiResponse
import app.result.SafeCall
import com.sysato.comic.apps.fragments.person.entity.PersonCenterWatchRecently
import java.io.IOException

class WatchRecentlyApi(private val apiService: PersonApi) {

    suspend fun getWatchRecently(id: Int) = SafeCall.call({ getWatchRecentlyResult(id) }, "getWatchRecently error")

    /** 最近看过 */
    private suspend fun getWatchRecentlyResult(id: Int): ApiResponse<*> {
        val apiResult = apiService.getWatchRecently(id) as PersonCenterWatchRecently
        // Success carries the whole response object, not just its list.
        if (apiResult.isSuccess) return ApiResponse.Success(apiResult)
        return ApiResponse.Failure(IOException("apiGetWatchRecently error"))
    }
}
