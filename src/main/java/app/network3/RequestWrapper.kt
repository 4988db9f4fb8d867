package app.network3

import app.result.ApiResponse as ApiResult2
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException

abstract class RequestWrapper {
    companion object {
        @JvmStatic
        suspend fun <T : Any> execute(
            requestAction: suspend () -> ApiResult2<T>,
            errorMessage: String
        ): ApiResult2<T> {
            // Any Exception other than cancellation from requestAction becomes UploadFailure, with errorMessage and the
            // original cause kept in an IOException.
            return try {
                requestAction(
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ApiResult2.Failure(IOException(errorMessage, e))
            }
        }
    }
}
