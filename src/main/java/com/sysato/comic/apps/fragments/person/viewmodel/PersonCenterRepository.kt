/*
 * Exposes user-profile, follow and blacklist requests on ApiService2 as suspend calls that yield
 * ApiResponse results. Each public method hands a private call to safeApiCall along with an error
 * message. Profile and blacklist calls check isSuccess() on the reply and return Success with it,
 * or Failure with an IOException. Follow and unfollow skip that check and wrap every reply as
 * Success. The repository holds no state beyond the service.
 */
package com.sysato.comic.apps.fragments.person.viewmodel

import com.sysato.comic.apps.fragments.person.entity.PersonCenterUserInfoResult
import com.sysato.comic.community.model.ApiFollowUserResult
import com.sysato.comic.kotlin.ApiPostResult
import com.sysato.comic.kotlin.safeApiCall
import api.ApiService2
import app.result.ApiResponse as Result
import java.io.IOException

class PersonCenterRepository(val apiService: ApiService2) {

    suspend fun getUserInfo(id: Int) = safeApiCall({ apiGetUserInfo(id) }, "getUserInfo error")

    /**
     * 获取用户信息
     */
    private suspend fun apiGetUserInfo(id: Int): Result<PersonCenterUserInfoResult> {
        // run makes the service reply the receiver, so isSuccess() and this below refer to that
        // reply, not to the repository.
        return this.apiService.getUserInfo(id).run {
            if (isSuccess())
                Result.Success(this)
            else
                Result.Failure(IOException("apiGetUserInfo error"))
        }
    }

    suspend fun followUser(id: Int) = safeApiCall({ apiPostFollowUser(id) }, "followUser error")

    /**
     * 关注用户
     */
    private suspend fun apiPostFollowUser(id: Int): Result<ApiFollowUserResult> {
        // Follow and unfollow share postFollowUser: status 1 here requests following, while
        // apiPostUnFollowUser sends -1 for the same uid.
        return this.apiService.postFollowUser(uid = id, status = 1).let {
            Result.Success(it)
        }
    }

    suspend fun unFollowUser(id: Int) = safeApiCall({ apiPostUnFollowUser(id) }, "unFollowUser error")

    /**
     * 取消关注用户
     */
    private suspend fun apiPostUnFollowUser(id: Int): Result<ApiFollowUserResult> {
        return this.apiService.postFollowUser(uid = id, status = -1).let {
            Result.Success(it)
        }
    }

    suspend fun addBlackList(id: Int) = safeApiCall({ apiAddBlackList(id) }, "addBlackList error")

    private suspend fun apiAddBlackList(id: Int): Result<ApiPostResult> {
        return this.apiService.addBlackList(userId = id).run {
            if (isSuccess())
                Result.Success(this)
            else
                Result.Failure(IOException("apiAddBlackList error"))
        }
    }

    suspend fun removeBlackList(id: Int) = safeApiCall({ apiRemoveBlackList(id) }, "removeBlackList error")

    private suspend fun apiRemoveBlackList(id: Int): Result<ApiPostResult> {
        return this.apiService.removeBlackList(userId = id).run {
            if (isSuccess())
                Result.Success(this)
            else
                Result.Failure(IOException("apiRemoveBlackList error"))
        }
    }
}
