/*
 * Fetches a user's info by id: getUserInfoById passes apiGetUserInfoById to safeApiCall, and
 * apiGetUserInfoById only ever returns Result.Success, so any Result.Error comes from safeApiCall.
 */
package media.ake.showfun.main.person.viewmodel

import app.core.data.remote.api.ApiService
import com.bravovio.request.safeApiCall
import core.network.request.ApiProvider
import network.UploadResult as Result
import media.ake.showfun.main.person.model.GetUserInfoResult

class PersonInfoRepository {
    private val api: ApiService = ApiProvider.getInstance().create(ApiService::class.java)

    suspend fun getUserInfoById(id: Int): Result<GetUserInfoResult> {
        return safeApiCall(
            { apiGetUserInfoById(id) },
            "modifyHeadImage error"
        )
    }

    /**
     * The id is forwarded unchanged, so zero or negative values are sent as they are.
     */
    suspend fun apiGetUserInfoById(id: Int): Result<GetUserInfoResult> {
        val getUserInfoResult = api.getUserInfoById(id)
        return Result.Success(getUserInfoResult)
    }
}
