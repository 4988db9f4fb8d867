/*
 * Fetches the special tags for an id from ApiService and wraps the response as Result.Success.
 * getSpecialTags passes that fetch to safeApiCall together with a message naming the id.
 */
package media.ake.showfun.main.hot

import com.bravovio.request.safeApiCall
import network.UploadResult as Result
import media.ake.showfun.data.api.ApiService
import media.ake.showfun.main.hot.model.ApiSpecialTagsResult

class HotRepository(private val apiService: ApiService) {

    internal suspend fun fetchSpecialTags(id: String): Result<ApiSpecialTagsResult> {
        val result = apiService.getSpecialTags(id)
        // No Error is built here; a failing API call ends this function with an exception.
        return Result.Success(result)
    }

    suspend fun getSpecialTags(id: String): Result<ApiSpecialTagsResult> {
        return safeApiCall({
            fetchSpecialTags(id)
        }, "error in getSpecialTags id: $id")
    }
}
