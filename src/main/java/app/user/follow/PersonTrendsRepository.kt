/*
 * Fetches one page of a user's feed and wraps it in an ApiResponse. fetchTrends turns a reply
 * whose isSuccess is false into a Failure that carries an IOException. getPersonTrends passes that
 * work to SafeCall.call together with an error label.
 */
package app.user.follow

import app.api.PersonApi
import app.result.ApiResponse
import app.result.SafeCall
import com.sysato.comic.apps.fragments.person.entity.PersonCenterTrends
import java.io.IOException

class PersonTrendsRepository(private val apiService: PersonApi) {
    suspend fun getPersonTrends(userId: Int, page: Int): ApiResponse<PersonCenterTrends> {
        return SafeCall.call({ fetchTrends(userId, page) }, "getPersonTrends error")
    }

    private suspend fun fetchTrends(userId: Int, page: Int): ApiResponse<PersonCenterTrends> {
        val result = apiService.getFeedsByUser(userId, page)
        return if (result.isSuccess) {
            // The whole reply is wrapped, not just its trends, so callers read result.data.data.
            ApiResponse.Success(result)
        } else {
            ApiResponse.Failure(IOException("apiGetPersonTrends error"))
        }
    }
}
