/*
 * Fetches cartoon labels for a word and maps the service reply to an ApiResponse: a successful
 * reply becomes Success wrapping the whole reply, and any other reply becomes Failure with an
 * IOException carrying its message.
 */
package com.sysato.comic.community.sendpost

import app.result.ApiResponse as ApiResult2
import app.comic.base.network.ApiService
import com.sysato.comic.community.sendpost.model.CartoonLabelResult
import com.sysato.comic.kotlin.safeCall
import java.io.IOException

class CartoonLabelRepository(private val apiService: ApiService) {
    /**
     * safeCall wraps the request with this error message.
     */
    suspend fun getCartoonLabel(word: String): ApiResult2<CartoonLabelResult> = safeCall({
        requestGetCartoonLabel(word)
    }, "getCartoonLabel error")

    suspend fun requestGetCartoonLabel(word: String): ApiResult2<CartoonLabelResult> {
        val result = apiService.getCartoonLabel(word)
        return if (result.isSuccess) {
            ApiResult2.Success(result)
        } else {
            ApiResult2.Failure(IOException("Error requestGetCartoonLabel " + result.message))
        }
    }
}
