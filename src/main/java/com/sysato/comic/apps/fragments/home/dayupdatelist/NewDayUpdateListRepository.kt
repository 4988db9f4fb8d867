/*
 * Fetches the calendar list for a given y, m, d and week from ApiService and returns it as an
 * ApiResult; the public method routes the call through safeCall.
 */
package com.sysato.comic.apps.fragments.home.dayupdatelist

import com.sysato.comic.apps.fragments.home.dayupdatelist.model.ApiCalenderListResult
import com.sysato.comic.kotlin.safeCall
import com.sysato.comic.network.ApiResult

class NewDayUpdateListRepository(

    private val apiService: ApiService
) {

    private suspend fun apiGetApiCalenderListResult(
        y: Int,
        m: Int,
        d: Int,
        week: Int
    ): ApiResult<ApiCalenderListResult> {
        // This helper returns only Success; if the service call throws, the exception leaves the
        // helper rather than becoming a result here.
        return ApiResult.Success(apiService.apiGetApiCalenderListResult(y, m, d, week))
    }

    suspend fun getApiCalenderListResult(
        y: Int,
        m: Int,
        d: Int,
        week: Int
    ): ApiResult<ApiCalenderListResult> {
        // The helper is passed as a lambda, not run here, and the fixed message goes with it to
        // safeCall, which produces the returned result.
        return safeCall<ApiCalenderListResult>({ this.apiGetApiCalenderListResult(y, m, d, week) }, "error in getApiCalenderListResult")
    }

}
