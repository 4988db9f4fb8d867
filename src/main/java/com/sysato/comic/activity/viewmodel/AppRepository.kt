/*
 * Fetches new-user recommendations for a click id and wraps the raw API result in Success.
 * getNewUserRecommend runs that fetch through requestSafely with a fixed error tag.
 */
package com.sysato.comic.activity.viewmodel

import com.sysato.comic.kotlin.requestSafely
import com.sysato.comic.models.NewUserRecommendResult
import shared.app.core.network.api.ApiService
import app.result.ApiResponse as ApiResult2
class AppRepository(private val apiService: ApiService) {

    suspend fun fetchNewUserRecommend(targetClickId: Int): ApiResult2<NewUserRecommendResult> {
        val response = apiService.fetchNewUserRecommend(targetClickId)
        // This method never produces a failure itself; any exception from the API call propagates
        // to its caller.
        return ApiResult2.Success(value = response)
    }

    suspend fun getNewUserRecommend(targetClickId: Int): ApiResult2<NewUserRecommendResult>? {
        return requestSafely({
            fetchNewUserRecommend(targetClickId)
        }, "getMyCenterInfo error")
    }

}
