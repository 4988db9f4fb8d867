/*
 * Fetches level explanations from the forum user API and turns them into a result. The public
 * getExplanations runs apiGetExplanations inside safeApiCall with its own error message.
 */
package com.sysato.comic.person

import app.api.ForumUserApi as ApiService
import app.result.ApiResponse as ApiResult2
import com.sysato.comic.kotlin.safeApiCall
import com.sysato.comic.person.model.PersonLevelResult
import java.io.IOException

class PersonLevelRepository(@JvmField val apiService: ApiService) {

    suspend fun apiGetExplanations(): ApiResult2<PersonLevelResult> {
        val result = apiService.getExplanations()
        // A reply whose isSuccess is false becomes a Failure carrying an IOException, not a
        // Success with the raw body.
        return if (result.isSuccess) {
            ApiResult2.Success(result)
        } else {
            ApiResult2.Failure(IOException("Error apiGetExplanations"))
        }
    }

    suspend fun getExplanations(): ApiResult2<PersonLevelResult> =
        safeApiCall({
            apiGetExplanations()
        }, "getExplanations error")

}
