/*
 * Fetches bookcase data from ApiService: each public method hands networkCall a private helper and
 * an error message, and the helper wraps the service response in ApiResult2.Success.
 */
package com.sysato.comic.http

import com.sysato.comic.kotlin.networkCall
import com.sysato.comic.models.GetBookCaseBannerDataResult
import com.sysato.comic.models.HistoryListRecommendResult

import app.result.ApiResponse as ApiResult2
import core.net.api.service.ApiService

class BookcaseRepository(private val apiService: ApiService) {
    suspend fun getHistoryRecommend(): ApiResult2<HistoryListRecommendResult> {
        return networkCall({ apiGetHistoryRecommend() }, "getHistoryRecommend error")
    }

    /**
     * No failure result is built here; the service value goes straight into Success.
     */
    private suspend fun apiGetHistoryRecommend(): ApiResult2<HistoryListRecommendResult> {
        return ApiResult2.Success(apiService.getHistoryRecommend())
    }

    suspend fun getUserSignInDays(): ApiResult2<GetBookCaseBannerDataResult> {
        // This message names the private helper, while getHistoryRecommend's names the public
        // method.
        return networkCall({ apiGetUserSignInDays() }, "apiGetUserSignInDays error")
    }
    private suspend fun apiGetUserSignInDays(): ApiResult2<GetBookCaseBannerDataResult> {
        return ApiResult2.Success(apiService.getUserSignInDays())
    }
}
