/*
 * Fetches and submits evaluations for a read id through an EvaluationApi service. Each public
 * method hands safeApiCall a lambda that calls a private helper, plus a label naming the
 * operation. The helper awaits the service call and wraps whatever it returns in
 * ApiResult.Success, so the helpers never build a non-success result themselves.
 */
package com.sysato.comic.evaluation.send

import com.sysato.comic.evaluation.send.model.ApiEvaluationGetEvaluationResult
import com.sysato.comic.evaluation.send.model.ApiEvaluationSendResult
import app.evaluation.EvaluationApi
import app.result.ApiResponse as ApiResult
import com.sysato.comic.kotlin.safeApiCall

/**
 * Without an argument, the service comes from EvaluationApi.api.
 */
class SendEvaluationRepository(private val apiService: EvaluationApi = EvaluationApi.api) {

    private suspend fun fetchEvaluation(readId: Int): ApiResult<ApiEvaluationGetEvaluationResult> =
            apiService.getEvaluation(readId).let { result -> ApiResult.Success(result) }

    /**
     * Score and tag are forwarded to the service unchanged; nothing here checks their range or
     * emptiness.
     */
    private suspend fun postEvaluation(readId: Int, score: Int, tag: String): ApiResult<ApiEvaluationSendResult> =
            apiService.sendEvaluation(readId, score, tag).let { result -> ApiResult.Success(result) }

    suspend fun getEvaluationSafely(readId: Int): ApiResult<ApiEvaluationGetEvaluationResult> =
            safeApiCall({ fetchEvaluation(readId) }, "Error in getEvaluation")


    suspend fun sendEvaluationSafely(readId: Int, score: Int, tag: String): ApiResult<ApiEvaluationSendResult> =
            safeApiCall({ postEvaluation(readId, score, tag) }, "Error in sendEvaluation")

}
