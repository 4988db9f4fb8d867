/*
 * Loads one page of a user's trends from PersonCenterApiService; getPersonTrends runs the private
 * helper inside safeApiCall and returns its nullable result as is.
 */
package com.sysato.comic.apps.fragments.person.viewmodel

import com.sysato.comic.apps.fragments.person.entity.PersonCenterTrends
import com.sysato.comic.kotlin.safeApiCall
import app.result.ApiResponse as ApiResult2
import comic.base.network.api.PersonCenterApiService
import java.io.IOException

class PersonCenterTrendRepository(private val apiService: PersonCenterApiService) {

    suspend fun getPersonTrends(userId: Int, page: Int): ApiResult2<PersonCenterTrends>? {
        return safeApiCall(call = { apiGetPersonTrends(userId, page) }, errorMessage = "getPersonTrends error")
    }

    /**
     * When isSuccess() is false, the response becomes a Failure holding an IOException instead of
     * a Success.
     */
    private suspend fun apiGetPersonTrends(userId: Int, page: Int): ApiResult2<PersonCenterTrends> {
        return apiService.getPersonTrends(userId, page)
            .run { if (this.isSuccess()) ApiResult2.Success(this) else ApiResult2.Failure(IOException("apiGetPersonTrends error")) }
    }
}
