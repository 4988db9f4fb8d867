package media.ake.showfun.viewmodel

import app.core.data.api.AccountApi

import com.bravovio.request.safeApiCall

import media.ake.showfun.entity.AccountInfoResult

import net.request.api.ApiProvider

class AccountRepository {

    /**
     * The API proxy is created once, on first use.
     */
    private val apsServices: AccountApi by lazy {
        ApiProvider.getInstance().create(AccountApi::class.java)
    }

    suspend fun apiGetUserInfo(): net.request.api.Result<AccountInfoResult> {
        val response = apsServices.getUserInfo()
        return net.request.api.Result.Success(response)
    }

    suspend fun getUserInfo(): net.request.api.Result<AccountInfoResult> {
        // apiGetUserInfo only builds Success. Failures are handled by safeApiCall and tagged with
        // this message.
        return safeApiCall({ apiGetUserInfo() }, "getUserInfo error")
    }
}
