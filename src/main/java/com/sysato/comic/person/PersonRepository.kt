/*
 * Loads the current user's center info, or any user's profile by id, from the user API service,
 * and wraps each reply as Success. Each public getter runs the matching api method inside
 * safeApiCall with its own error message.
 */
package com.sysato.comic.person

import app.result.ApiResponse as ApiResult2
import base.data.api.user.ApiService
import com.sysato.comic.account.model.UserProfileResult
import com.sysato.comic.kotlin.safeApiCall
import com.sysato.comic.person.model.MyCenterInfoResult

class PersonRepository(@JvmField val apiService: ApiService) {

    suspend fun apiGetMyCenterInfo(): ApiResult2<MyCenterInfoResult> {
        return ApiResult2.Success(apiService.getMyCenterInfo())
    }

    suspend fun apiGetUserProfile(userId: String): ApiResult2<UserProfileResult> {
        // userId goes to the service unchanged, with no blank or format check here.
        return ApiResult2.Success(apiService.getUserProfile(userId))
    }

    suspend fun getMyCenterInfo(): ApiResult2<MyCenterInfoResult> =
        safeApiCall({
            apiGetMyCenterInfo()
        }, "getMyCenterInfo error")

    suspend fun getUserProfile(userId: String): ApiResult2<UserProfileResult> =
        safeApiCall({
            apiGetUserProfile(userId)
        }, "getUserProfile error")

}
