/*
 * Fetches one page of a watched-child list, selected by childType, page and pageSize, and returns
 * it as an ApiResult2. The public method passes the private call to safeRequest as a lambda, so
 * safeRequest receives the request before it has started.
 */
package com.sysato.comic.apps.fragments.person.viewmodel

import com.sysato.comic.apps.fragments.person.entity.PersonCenterWatchedChild
import com.sysato.comic.kotlin.safeRequest
import app.result.ApiResponse as ApiResult2
import h.n.a.v0.PersonCenterApiService
import java.io.IOException

class PersonCenterWatchedChildRepository(private val apiService: PersonCenterApiService) {

    private suspend fun apiGetWatchedChildList(
        childType: Int,
        page: Int,
        pageSize: Int
    ): ApiResult2<PersonCenterWatchedChild> {
        val apiResponse = apiService.getWatchedChildList(childType, page, pageSize)
        // All three arguments go to the service unchanged, and no range check happens here.
        return if (apiResponse.b()) {
            ApiResult2.Success(apiResponse)
        } else {
            ApiResult2.Failure(IOException("apiGetWatchedChildList error"))
        }
    }

    suspend fun getWatchedChildList(
        childType: Int,
        page: Int,
        pageSize: Int
    ): ApiResult2<PersonCenterWatchedChild> {
        return safeRequest({ apiGetWatchedChildList(childType, page, pageSize) }, "getWatchedChildList error")
    }
}
