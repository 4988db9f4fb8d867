/*
 * Fetches cartoon labels for a search word and turns the service response into an ApiResponse.
 * getCartoonLabel runs that request through SafeCall.call with an error message.
 */
package sendpost.label

import app.result.ApiResponse
import app.result.ComicApiService
import app.result.SafeCall
import com.sysato.comic.community.sendpost.model.CartoonLabelResult
import java.io.IOException

class CartoonLabelRepository(private val apiService: ComicApiService) {

    suspend fun getCartoonLabel(word: String) = SafeCall.call({
        requestCartoonLabel(word)
    }, "getCartoonLabel error")

    /**
     * A response not flagged as success becomes a Failure holding an IOException that names the
     * response status.
     */
    private suspend fun requestCartoonLabel(word: String): ApiResponse<CartoonLabelResult> {
        val response = apiService.fetchCartoonLabel(word)
        return if (response.isSuccess) {
            ApiResponse.Success(response)
        } else {
            ApiResponse.Failure(IOException("Error requestGetCartoonLabel ${response.status}"))
        }
    }
}
