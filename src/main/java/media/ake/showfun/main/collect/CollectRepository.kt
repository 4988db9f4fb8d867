/*
 * Issues the favourites list call and the cancel call through an ApiService created once per
 * repository from ApiProvider. Each public suspend function wraps its private counterpart, which
 * puts the raw response into Result.Success. It then hands that call, with a label, to
 * safeApiCall. The view model branches on the resulting Success or Error.
 */
package media.ake.showfun.main.collect

import com.bravovio.request.safeApiCall
import core.network.request.ApiProvider
import media.ake.showfun.network.api.ApiService
import network.UploadResult as Result
import media.ake.showfun.main.collect.model.ApiCollectListResult
import media.ake.showfun.model.ApiCancelCollectResult

class CollectRepository {
    private val apiService: ApiService = ApiProvider.getInstance().create(ApiService::class.java)

    private suspend fun apiGetCollects(offset: Int, limit: Int): Result<ApiCollectListResult> {
        return Result.Success(apiService.getCollects(offset, limit))
    }

    suspend fun getCollects(offset: Int, limit: Int) =
        safeApiCall({ apiGetCollects(offset, limit) }, "getCollects")

    private suspend fun apiCancelCollects(ids: String): Result<ApiCancelCollectResult> {
        return Result.Success(apiService.cancelCollects(ids))
    }

    suspend fun cancelCollects(ids: String) =
        safeApiCall({ apiCancelCollects(ids) }, "cancelCollects")
}
