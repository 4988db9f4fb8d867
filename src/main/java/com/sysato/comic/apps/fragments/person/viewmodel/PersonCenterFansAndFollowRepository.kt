/*
 * Fetches a user's fans and follow lists and sends follow or unfollow requests through
 * UserFollowApiService. Each public suspend function passes a private helper and an error message
 * to safeApiCall and returns its nullable ApiResult2 as is. The list helpers decide between
 * Success and Failure from the response's isSuccess() check. The follow helpers call the same
 * postFollowUser endpoint with 1 or -1 and wrap the reply as Success without checking it.
 */
package com.sysato.comic.apps.fragments.person.viewmodel

import com.sysato.comic.apps.fragments.person.entity.PersonCenterFollows
import com.sysato.comic.community.model.ApiFollowUserResult
import com.sysato.comic.kotlin.safeApiCall
import app.result.ApiResponse as ApiResult2
import comic.base.network.api.UserFollowApiService
import java.io.IOException

class PersonCenterFansAndFollowRepository(private val apiService: UserFollowApiService) {

    suspend fun getUserFans(userId: Int, page: Int): ApiResult2<PersonCenterFollows>? {
        return safeApiCall(call = { apiGetUserFans(userId, page) }, errorMessage = "getUserFans error")
    }

    /**
     * A response whose isSuccess() is false becomes a Failure with an IOException; otherwise the
     * response object itself is the Success payload.
     */
    private suspend fun apiGetUserFans(userId: Int, page: Int): ApiResult2<PersonCenterFollows> {
        return apiService.getUserFans(userId, page)
            .run { if (this.isSuccess()) ApiResult2.Success(this) else ApiResult2.Failure(IOException("apiGetUserFans error")) }
    }

    /**
     * Unlike getUserFans, this also forwards a pageSize to the service.
     */
    suspend fun getUserFollows(userId: Int, page: Int, pageSize: Int): ApiResult2<PersonCenterFollows>? {
        return safeApiCall(call = { apiGetUserFollows(userId, page, pageSize) }, errorMessage = "getUserFans error")
    }

    private suspend fun apiGetUserFollows(userId: Int, page: Int, pageSize: Int): ApiResult2<PersonCenterFollows> {
        return apiService.getUserFollows(userId, page, pageSize)
            .run { if (this.isSuccess()) ApiResult2.Success(this) else ApiResult2.Failure(IOException("apiGetUserFans error")) }
    }

    suspend fun followUser(userId: Int): ApiResult2<ApiFollowUserResult>? {
        return safeApiCall(call = { apiPostFollowUser(userId) }, errorMessage = "Error in followUser: $userId")
    }

    // 1 follows the user, -1 unfollows
    private suspend fun apiPostFollowUser(userId: Int): ApiResult2<ApiFollowUserResult> {
        return apiService.postFollowUser(userId, 1).let { ApiResult2.Success(it) }
    }

    suspend fun unFollowUser(userId: Int): ApiResult2<ApiFollowUserResult>? {
        return safeApiCall(call = { apiPostUnFollowUser(userId) }, errorMessage = "Error in unFollowUser: $userId")
    }

    /**
     * Uses the same endpoint as apiPostFollowUser and differs only in the -1 flag.
     */
    private suspend fun apiPostUnFollowUser(userId: Int): ApiResult2<ApiFollowUserResult> {
        return apiService.postFollowUser(userId, -1).let { ApiResult2.Success(it) }
    }
}
