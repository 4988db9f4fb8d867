package app.evaluation2

import app.evaluation.EvaluationApi
import app.result.ApiResponse
import app.result.SafeCall
import com.sysato.comic.evaluation.list.model.ApiEvaluationGetListResult
import com.sysato.comic.evaluation.list.model.ApiEvaluationLikeResult

class EvaluationRepository(private val apiService: EvaluationApi = EvaluationApi.api) {

    /**
     * Wraps the raw response without checking its isSuccess flag, so callers must inspect it.
     * Exceptions are not caught here; they reach SafeCall.call in getList.
     */
    private suspend fun requestList(type: Int, page: Int, pageType: Int, sort: String): ApiResponse<ApiEvaluationGetListResult> {
        return ApiResponse.Success(apiService.getEvaluationList(type, page, pageType, sort))
    }

    private suspend fun requestLike(type: Int): ApiResponse<ApiEvaluationLikeResult> {
        return ApiResponse.Success(apiService.likeEvaluation(type))
    }

    suspend fun getList(type: Int, page: Int, pageType: Int, sort: String): ApiResponse<ApiEvaluationGetListResult> = SafeCall.call({
        requestList(type, page, pageType, sort)
    }, "Error in getList")

    suspend fun likeEvaluation(type: Int): ApiResponse<ApiEvaluationLikeResult> = SafeCall.call({
        requestLike(type)
    }, "Error in likeEvaluation")
}
