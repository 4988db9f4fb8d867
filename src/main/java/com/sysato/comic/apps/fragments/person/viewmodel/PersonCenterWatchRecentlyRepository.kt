/*
 * Fetches one page of recently watched items through PersonCenterApiService and returns it as an
 * ApiResult2, with safeRequest wrapping the private call.
 */
package com.sysato.comic.apps.fragments.person.viewmodel

import com.sysato.comic.apps.fragments.person.entity.PersonCenterWatchRecently
import com.sysato.comic.kotlin.safeRequest
import app.result.ApiResponse as ApiResult2
import h.n.a.v0.PersonCenterApiService
import java.io.IOException

class PersonCenterWatchRecentlyRepository(private val apiService: PersonCenterApiService) {

    private suspend fun apiGetWatchRecently(page: Int): ApiResult2<PersonCenterWatchRecently> {
        val apiResponse = apiService.getWatchRecently(page)
        // The response object is itself the Success payload; when b() is false the caller gets
        // only a fixed IOException message, with no details from the response.
        return if (apiResponse.b()) {
            ApiResult2.Success(apiResponse)
        } else {
            ApiResult2.Failure(IOException("apiGetWatchRecently error"))
        }
    }

    suspend fun getWatchRecently(page: Int): ApiResult2<PersonCenterWatchRecently> {
        return safeRequest({apiGetWatchRecently(page)}, "getWatchRecently error")
    }
}
