/*
 * Loads user info through an AccountApi built lazily by ApiProvider. getUserInfo passes the raw
 * call to safeApiCall with an error label; apiGetUserInfo wraps the response in
 * UploadResult.Success.
 */
package media.ake.showfun.viewmodel

import app.core.data.api.AccountApi

import com.bravovio.request.safeApiCall

import media.ake.showfun.entity.AccountInfoResult

import core.network.request.ApiProvider
import network.UploadResult

class AccountRepository {

    private val apsServices: AccountApi by lazy {
        ApiProvider.getInstance().create(AccountApi::class.java)
    }

    suspend fun apiGetUserInfo(): UploadResult<AccountInfoResult> {
        // No catch here, so a failure from the API escapes this method unless the caller wraps it.
        val response = apsServices.getUserInfo()
        return UploadResult.Success(response)
    }

    suspend fun getUserInfo(): UploadResult<AccountInfoResult> {
        return safeApiCall({ apiGetUserInfo() }, "getUserInfo error")
    }
}
