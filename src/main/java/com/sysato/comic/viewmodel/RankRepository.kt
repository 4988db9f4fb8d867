/*
 * Fetches rank types from the API and wraps the response as a success. Errors are left to
 * safeApiCall, which receives the error text.
 */
package com.sysato.comic.viewmodel

import com.sysato.comic.kotlin.safeApiCall
import com.sysato.comic.models.rank.RankTypeResult
import app.result.ApiResponse as ApiResult
import app.comic.base.api.RankApi

class RankRepository (private val apiService: RankApi){

    suspend fun getRankType() : ApiResult<RankTypeResult>? =
            safeApiCall ( call = { fetchRankType() } , errorMessage = "Error getRankType ")

    private suspend fun fetchRankType() : ApiResult<RankTypeResult> {
        val response = apiService.getRankType()
        return ApiResult.Success(response)
    }
}
