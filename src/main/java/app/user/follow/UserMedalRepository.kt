/*
 * Fetches and submits user medals through PersonApi. Each public method wraps its private request
 * in SafeCall.call with its own error message and returns an ApiResponse.
 */
package app.user.follow

import app.api.PersonApi
import app.result.ApiResponse
import app.result.SafeCall
import com.sysato.comic.apps.fragments.person.entity.PersonCenterMedal
import com.sysato.comic.kotlin.ApiPostResult
import java.io.IOException

class UserMedalRepository(private val apiService: PersonApi) {

    suspend fun getUserMedals(userId: Int): ApiResponse<PersonCenterMedal> {
        return SafeCall.call({ fetchUserMedals(userId) }, "getUserMedals error")
    }

    private suspend fun fetchUserMedals(userId: Int): ApiResponse<PersonCenterMedal> {
        val response: PersonCenterMedal = apiService.getMedals(userId)
        // A response whose isSuccess is false becomes a Failure holding an IOException, not a
        // Success.
        return if (response.isSuccess) {
            ApiResponse.Success(response)
        } else {
            ApiResponse.Failure(IOException("apiGetUserMedals error"))
        }
    }

    suspend fun setUserMedals(content: String): ApiResponse<ApiPostResult> {
        return SafeCall.call({ postUserMedals(content) }, "setUserMedals error")
    }

    private suspend fun postUserMedals(content: String): ApiResponse<ApiPostResult> {
        // The submit result is wrapped as Success without being checked, so any Failure from
        // setUserMedals can only come from SafeCall.call.
        val data: ApiPostResult = apiService.submitWareMedals(content)
        return ApiResponse.Success(data)
    }
}
