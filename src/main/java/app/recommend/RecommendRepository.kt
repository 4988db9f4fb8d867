/*
 * Fetches recommendations for a type and source and converts the reply into an ApiResponse.
 * SafeCall.call wraps this with an error message naming the type.
 */
package app.recommend

import app.comic.util.ApiService
import app.result.ApiResponse
import app.result.SafeCall
import com.sysato.comic.detail.detailinfo.models.NewApiCartoonRecommendResult
import java.io.IOException

class RecommendRepository(private val apiService: ApiService) {

    private suspend fun apiGetRecommend(type: Int, sourceType: String) =
        apiService.fetchRecommend(type, sourceType).let {
            // A reply whose isSuccess is false becomes a Failure with a fixed IOException message,
            // and the server's own details are not kept.
            if (it.isSuccess) {
                ApiResponse.Success(it)
            } else {
                ApiResponse.Failure(IOException("Error apiGetRecommend"))
            }
        }

    suspend fun getRecommend(type: Int, sourceType: String): ApiResponse<NewApiCartoonRecommendResult> =
        SafeCall.call({ apiGetRecommend(type, sourceType) }, "Error getRecommend $type")

}
