/*
 * Fetches one page of watched data through PersonCenterApiService as an ApiResult2, in the same
 * shape as the other person-center repositories: a private call maps b() to Success or Failure,
 * and the public one wraps it in safeRequest.
 */
package com.sysato.comic.apps.fragments.person.viewmodel

import com.sysato.comic.apps.fragments.person.entity.PersonCenterWatched
import com.sysato.comic.kotlin.safeRequest
import app.result.ApiResponse as ApiResult2
import h.n.a.v0.PersonCenterApiService
import java.io.IOException

class PersonCenterWatchedRepository(private val apiService: PersonCenterApiService) {

    private suspend fun apiGetWatchedData(page: Int): ApiResult2<PersonCenterWatched> {
        val apiResponse = apiService.getWatchedData(page)
        return if (apiResponse.b()) {
            ApiResult2.Success(apiResponse)
        } else {
            ApiResult2.Failure(IOException("apiGetWatchedData error"))
        }
    }

    suspend fun getWatchedData(page: Int): ApiResult2<PersonCenterWatched> {
        return safeRequest({apiGetWatchedData(page)}, "getWatchedData error")
    }
}
