/*
 * Loads a page of evaluations for an id and sends a like for an evaluation through
 * EvaluationApiService. Each public method passes a private fetch lambda and a fixed error message
 * to netCall. The fetch functions wrap whatever the service returns in Success without checking
 * its status.
 */
package com.sysato.comic.evaluation.list

import app.common.core.evaluation.EvaluationApiService
import app.result.ApiResponse as ApiResult2
import com.sysato.comic.evaluation.list.model.ApiEvaluationGetListResult
import com.sysato.comic.evaluation.list.model.ApiEvaluationLikeResult
import com.sysato.comic.kotlin.netCall

/**
 * The default builds the service with EvaluationApiService.create(), while another instance can be
 * passed in.
 */
class EvaluationListRepository(private val apiService: EvaluationApiService = EvaluationApiService.create()) {

    private suspend fun fetchList(id: Int, page: Int, size: Int, order: String): ApiResult2<ApiEvaluationGetListResult> {
        return ApiResult2.Success(apiService.getEvaluationList(id, page, size, order))
    }

    private suspend fun fetchLikeEvaluation(id: Int): ApiResult2<ApiEvaluationLikeResult> {
        return ApiResult2.Success(apiService.likeEvaluation(id))
    }

    /**
     * page, size and order go to getEvaluationList unchanged; no range check happens here.
     */
    suspend fun getList(id: Int, page: Int, size: Int, order: String) : ApiResult2<ApiEvaluationGetListResult> {
        return netCall(
            call = { fetchList(id, page, size, order)},
            errorMessage = "Error in getList"
        )
    }

    suspend fun likeEvaluation(id: Int) : ApiResult2<ApiEvaluationLikeResult> {
        return netCall(
            call = { fetchLikeEvaluation(id)},
            errorMessage = "Error in likeEvaluation"
        )
    }
}
