package app.evaluation2

import app.evaluation.EvaluationApi
import app.result.ApiResponse
import result.safeCall
import com.sysato.comic.evaluation.list.model.ApiEvaluationGetListResult
import com.sysato.comic.evaluation.list.model.ApiEvaluationLikeResult

class EvaluationRepository(private val apiService: EvaluationApi = EvaluationApi.create()) {

    /**
     * Wraps the raw response without checking its isSuccess flag, so callers must inspect it.
     * Exceptions are not caught here; they reach the safeCall wrapper in getList.
     */
    private suspend fun requestList(type: Int, page: Int, pageType: Int, sort: String): ApiResponse<ApiEvaluationGetListResult> {
        return ApiResponse.Success(apiService.getList(type, page, pageType, sort))
    }

    private suspend fun requestLike(type: Int): ApiResponse<ApiEvaluationLikeResult> {
        return ApiResponse.Success(apiService.like(type))
    }

    suspend fun getList(type: Int, page: Int, pageType: Int, sort: String): ApiResponse<ApiEvaluationGetListResult> = safeCall({
        requestList(type, page, pageType, sort)
    }, "Error in getList")

    suspend fun likeEvaluation(type: Int): ApiResponse<ApiEvaluationLikeResult> = safeCall({
        requestLike(type)
    }, "Error in likeEvaluation")
}
