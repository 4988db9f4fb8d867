/*
 * Loads home-screen categories and two kinds of dialog data from an ApiService the caller must
 * supply. The three public methods share one shape: a private helper awaits a single service call
 * and wraps its return value in Result.Success. The public method then passes that helper to
 * safeApiCall along with a label string. The methods share no state and can be called in any
 * order.
 */
package com.sysato.comic.home.home

import com.sysato.comic.home.home.model.ApiHomeCategoryResult
import com.sysato.comic.home.home.model.HomeKeepDialogResult
import com.sysato.comic.home.home.model.HomeNormalDialogResult
import com.bravovio.request.safeApiCall
import lib.comic.common.home.ApiService
import app.result.ApiResponse as Result
class HomeRepository(
        private val apiService: ApiService
) {

    private suspend fun fetchCategories(): Result<ApiHomeCategoryResult> =
            apiService.getCategories().let { result ->
                Result.Success(result)
            }

    private suspend fun fetchHomeKeepDialog(): Result<HomeKeepDialogResult> =
            apiService.getHomeKeepDialog().let { result ->
                Result.Success(result)
            }

    private suspend fun fetchHomeNormalDialog(): Result<HomeNormalDialogResult> =
            apiService.getHomeNormalDialog().let { result ->
                Result.Success(result)
            }

    /**
     * Success is built only if getCategories returns; anything it throws leaves the lambda passed
     * to safeApiCall instead.
     */
    suspend fun getCategoriesSafely(): Result<ApiHomeCategoryResult> =
            safeApiCall({ fetchCategories() }, "Error in getCategories")

    suspend fun getHomeKeepDialogSafely(): Result<HomeKeepDialogResult> =
            safeApiCall({ fetchHomeKeepDialog() }, "Error in getHomeKeepDialog")

    suspend fun getHomeNormalDialogSafely(): Result<HomeNormalDialogResult> =
            safeApiCall({ fetchHomeNormalDialog() }, "Error in getHomeNormalDialog")

}
