/*
 * Fetches one page of the hot list through ApiService, wraps the response in Result.Success and
 * runs that request through safeApiCall, tagged with a fixed error label.
 */
package media.ake.showfun.main.hot.hotlist

import com.bravovio.request.safeApiCall
import media.ake.showfun.data.api.ApiService
import network.UploadResult as Result
import media.ake.showfun.main.hot.hotlist.model.ApiHotListResult

class HotListRepository(
    private val apiService: ApiService
) {

    private suspend fun apiGetHotList(id: String, page: Int, pageSize: Int): Result<ApiHotListResult> =
        Result.Success(apiService.hotList(id, page, pageSize))

    suspend fun getHotList(id: String, page: Int, pageSize: Int): Result<ApiHotListResult> {
        return safeApiCall({ apiGetHotList(id, page, pageSize) }, "error in getHotList")
    }

}
