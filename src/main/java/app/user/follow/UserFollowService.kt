/*
 * Wraps ForumUserApi calls for following, unfollowing, fans and follows into ApiResponse values,
 * and passes each one through safeCall with an error message. The private request functions build
 * the responses, and the public functions ending in Safely call them.
 */
package app.user.follow

import app.api.ForumUserApi
import app.result.ApiResponse
import app.result.safeCall
import java.io.IOException

class UserFollowService(
    private val apiService: ForumUserApi
) {
    private suspend fun requestFans(userId: Int, page: Int) =
        run {
            val fans  = apiService.getUserFans(
                userId = userId,
                page = page
            )
            // A response whose isSuccess is false becomes a Failure carrying an IOException.
            // Otherwise the whole response is wrapped in Success.
            if(fans.isSuccess) {
                ApiResponse.Success(fans)
            }else{
                ApiResponse.Failure(IOException("apiGetUserFans error"))
            }
        }

    private suspend fun requestFollows(userId: Int, page : Int, pageSize: Int) =
        run {
            // pageSize is sent to the API as its type argument.
            val follows = apiService.getFollowUsers(
                userId = userId,
                page = page,
                type = pageSize
            )
            if(follows.isSuccess){
                ApiResponse.Success(follows)
            }else{
                ApiResponse.Failure(IOException("apiGetUserFans error"))
            }
        }
    /**
     * Following sends 1 and unfollowing sends -1 to the same followUser call. Either result is
     * wrapped in Success without being checked.
     */
    private suspend fun requestFollow(userId: Int)  = ApiResponse.Success(apiService.followUser(userId,1))
    private suspend fun requestUnfollow(userId: Int) = ApiResponse.Success(apiService.followUser(userId,-1))
    suspend fun followUserSafely(userId: Int) = safeCall({ requestFollow(userId) }, "Error in followUser: $userId")
    suspend fun fetchFansSafely(userId: Int, page: Int) = safeCall({ requestFans(userId,page) }, "getUserFans error")
    suspend fun fetchFollowsSafely(userId: Int, page: Int, pageSize: Int) = safeCall({ requestFollows(userId,page,pageSize) }, "getUserFans error")
    suspend fun unfollowUserSafely(userId: Int) = safeCall({ requestUnfollow(userId) }, "Error in unFollowUser: $userId")
}
