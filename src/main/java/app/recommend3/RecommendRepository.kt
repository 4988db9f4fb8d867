/*
 * Wraps the hot cartoon request in an ApiResponse. fetchHotCartoons turns a returned body into
 * Success, and getMyCenterInfo passes that call to SafeCall.call with its error message.
 */
package app.recommend3

import app.result.ApiResponse
import app.result.SafeCall
import com.sysato.comic.models.NewUserRecommendResult

class RecommendRepository(private val apiService: ApiService) {
    // 获取热门推荐（使用接口方法）
    private suspend fun fetchHotCartoons(sexTag: Int): ApiResponse<NewUserRecommendResult> {
        val result = apiService.getHotCartoons(sexTag)
        return ApiResponse.Success(result)
    }
    
    suspend fun getMyCenterInfo(sexTag: Int): ApiResponse<NewUserRecommendResult> {
        return SafeCall.call({ fetchHotCartoons(sexTag) }, "getMyCenterInfo error")
    }
}
