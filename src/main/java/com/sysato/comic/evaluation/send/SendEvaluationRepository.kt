package com.sysato.comic.evaluation.send

import com.sysato.comic.evaluation.send.model.ApiEvaluationGetEvaluationResult
import com.sysato.comic.evaluation.send.model.ApiEvaluationSendResult
import com.sysato.comic.kotlin.callSafely
import lib.comic.common.evaluation.EvaluationApiService
import lib.comic.common.result.ApiResult

/**
 * Without an argument, the service comes from EvaluationApiService.create().
 */
class SendEvaluationRepository(private val apiService: EvaluationApiService = EvaluationApiService.create()) {

    /**
     * Only ever yields Success. A failure in getEvaluation leaves as a thrown exception, so
     * outside code reaches it through getEvaluationSafely.
     */
    private suspend fun fetchEvaluation(readId: Int): ApiResult<ApiEvaluationGetEvaluationResult> =
            apiService.getEvaluation(readId).let { result -> ApiResult.Success(result) }

    /**
     * The same rule applies here: errors from sendEvaluation are thrown, not returned.
     */
    private suspend fun postEvaluation(readId: Int, score: Int, tag: String): ApiResult<ApiEvaluationSendResult> =
            apiService.sendEvaluation(readId, score, tag).let { result -> ApiResult.Success(result) }

    suspend fun getEvaluationSafely(readId: Int): ApiResult<ApiEvaluationGetEvaluationResult> =
            callSafely({ fetchEvaluation(readId) }, "Error in getEvaluation")


    suspend fun sendEvaluationSafely(readId: Int, score: Int, tag: String): ApiResult<ApiEvaluationSendResult> =
            callSafely({ postEvaluation(readId, score, tag) }, "Error in sendEvaluation")

}
