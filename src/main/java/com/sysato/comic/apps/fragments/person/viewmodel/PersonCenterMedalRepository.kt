/*
 * Reads a user's medals and saves a chosen medal set through PersonCenterApiService, with each
 * public call run through safeApiCall on a private helper.
 */
package com.sysato.comic.apps.fragments.person.viewmodel

import com.sysato.comic.apps.fragments.person.entity.PersonCenterMedal
import com.sysato.comic.kotlin.ApiPostResult
import com.sysato.comic.kotlin.safeApiCall
import app.result.ApiResponse as ApiResult2
import comic.base.network.api.PersonCenterApiService
import java.io.IOException

class PersonCenterMedalRepository(private val apiService: PersonCenterApiService) {
    suspend fun getUserMedals(userId: Int): ApiResult2<PersonCenterMedal>? {
        return safeApiCall(call = { apiGetUserMedals(userId) }, errorMessage = "getUserMedals error")
    }

    /**
     * Success carries the response only when isSuccess() is true; otherwise a Failure backed by an
     * IOException is returned.
     */
    private suspend fun apiGetUserMedals(userId: Int): ApiResult2<PersonCenterMedal> {
        return apiService.getUserMedals(userId)
            .run { if(this.isSuccess()) ApiResult2.Success(this) else ApiResult2.Failure(IOException("apiGetUserMedals error")) }
    }

    suspend fun setUserMedals(medals: String): ApiResult2<ApiPostResult>? {
        return safeApiCall(call = { apiSetUserMedals(medals) }, errorMessage = "setUserMedals error")
    }

    /**
     * The medals string goes to the service unchanged, and any reply is wrapped as Success without
     * a status check.
     */
    private suspend fun apiSetUserMedals(medals: String): ApiResult2<ApiPostResult> {
        return apiService.setUserMedals(medals).let { ApiResult2.Success(it) }
    }


}
