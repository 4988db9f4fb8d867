/*
 * Sends blacklist, follow and profile requests for a user to ForumUserApi and wraps each reply as
 * an ApiResponse. Every public method passes its private api helper to safeCall with its own error
 * message and returns whatever safeCall gives back. The blacklist and profile helpers turn a reply
 * whose isSuccess is false into a Failure holding an IOException. The follow helpers wrap any
 * reply as Success.
 */
package app.user.follow

import app.api.ForumUserApi
import app.result.ApiResponse
import app.result.safeCall
import java.io.IOException

class UserRelationRepository(private val apiService: ForumUserApi) {
    
    private suspend fun apiAddBlackList(userId: Int): ApiResponse<*> {
        val apiResult = apiService.addToBlacklist(userId)
        return if (apiResult.isSuccess) {
            // The whole reply object becomes the Success payload, not a field taken from it.
            ApiResponse.Success(apiResult)
        } else {
            ApiResponse.Failure(IOException("apiAddBlackList error"))
        }
    }
    
    suspend fun addBlackList(userId: Int): Any? {
        return safeCall(
            call = { apiAddBlackList(userId) },
            errorMessage = "addBlackList error"
        )
    }
    
    private suspend fun apiFollowUser(userId: Int): ApiResponse<*> {
        // The second argument here is 1, while apiUnFollowUser sends -1 to this same service call.
        val apiResult = apiService.followUser(userId, 1)
        // There is no isSuccess check, so every reply from the service reaches safeCall as
        // Success.
        return ApiResponse.Success(apiResult)
    }
    
    suspend fun followUser(userId: Int): Any? {
        // Unlike the blacklist and profile messages, this one includes the user id.
        return safeCall(
            call = { apiFollowUser(userId) },
            errorMessage = "Error in followUser: $userId"
        )
    }
    
    private suspend fun apiGetUserInfo(userId: Int): ApiResponse<*> {
        val apiResult = apiService.getUserProfile(userId)
        return if (apiResult.isSuccess) {
            ApiResponse.Success(apiResult)
        } else {
            ApiResponse.Failure(IOException("apiGetUserInfo error"))
        }
    }
    
    suspend fun getUserInfo(userId: Int): Any? {
        return safeCall(
            call = { apiGetUserInfo(userId) },
            errorMessage = "getUserInfo error"
        )
    }
    
    private suspend fun apiRemoveBlackList(userId: Int): ApiResponse<*> {
        val apiResult = apiService.removeFromBlacklist(userId)
        return if (apiResult.isSuccess) {
            ApiResponse.Success(apiResult)
        } else {
            ApiResponse.Failure(IOException("apiRemoveBlackList error"))
        }
    }
    
    suspend fun removeBlackList(userId: Int): Any? {
        return safeCall(
            call = { apiRemoveBlackList(userId) },
            errorMessage = "removeBlackList error"
        )
    }
    
    private suspend fun apiUnFollowUser(userId: Int): ApiResponse<*> {
        // The only difference from apiFollowUser is the -1 flag, and the reply is likewise wrapped
        // without any check.
        val apiResult = apiService.followUser(userId, -1)
        return ApiResponse.Success(apiResult)
    }
    
    suspend fun unFollowUser(userId: Int): Any? {
        return safeCall(
            call = { apiUnFollowUser(userId) },
            errorMessage = "Error in unFollowUser: $userId"
        )
    }
}
