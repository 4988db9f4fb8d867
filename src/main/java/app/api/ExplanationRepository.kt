/*
 * Fetches the level explanations from ForumUserApi and turns the reply into an ApiResponse. A
 * reply whose isSuccess() is false becomes a Failure carrying an IOException, and the whole call
 * runs through SafeCall.safeApiCall with an error message.
 */
package app.api

import app.result.ApiResponse
import app.result.SafeCall
import com.sysato.comic.person.model.PersonLevelResult
import java.io.IOException

class ExplanationRepository(private val apiService: ForumUserApi) {
    private suspend fun fetchExplanations(): ApiResponse<PersonLevelResult> {
        val explanations = apiService.getExplanations()
        return if (explanations.isSuccess()) {
            ApiResponse.Success(explanations)
        } else {
            ApiResponse.Failure(IOException("Error apiGetExplanations"))
        }
    }

    /**
     * API : 获取等级说明
     */
    suspend fun getExplanations(): ApiResponse<PersonLevelResult> = SafeCall.safeApiCall({
        fetchExplanations()
    }, "getExplanations error")
}
