/*
 * Fetches one page of a watched sub-list by type and id via PersonApi.getSeenByType and maps it to
 * an ApiResponse through SafeCall.call.
 */
package app.user.follow

import app.api.PersonApi
import app.result.ApiResponse
import app.result.SafeCall
import com.sysato.comic.apps.fragments.person.entity.PersonCenterWatchedChild
import java.io.IOException

class WatchedChildApi(private val apiService: PersonApi) {

    suspend fun getWatchedChildList(type: Int, id: Int, page: Int) =
            SafeCall.call({ getWatchedChildListResult(type, id, page) }, "getWatchedChildList error")

    /** 获取看过的子列表 */
    private suspend fun getWatchedChildListResult(type: Int, id: Int, page: Int): ApiResponse<*> {
        val apiResult = apiService.getSeenByType(type, id, page) as PersonCenterWatchedChild
        // The full response object becomes the Success payload; a false isSuccess yields a Failure
        // holding an IOException.
        if (apiResult.isSuccess) return ApiResponse.Success(apiResult)
        return ApiResponse.Failure(IOException("apiGetWatchedChildList error"))
    }
}
