package app.result

import java.io.IOException

/**
 * Runs an API request so that any exception it throws comes back as a Failure tagged with what
 * was being done.
 */
object SafeCall {
    suspend fun <T : Any> call(request: suspend () -> ApiResponse<T>, tag: String): ApiResponse<T> =
        try {
            request()
        } catch (e: Exception) {
            ApiResponse.Failure(IOException(tag, e))
        }
}

/** SafeCall.call under the name and parameter names the repositories call it by. */
suspend fun <T : Any> safeCall(call: suspend () -> ApiResponse<T>, errorMessage: String): ApiResponse<T> =
    SafeCall.call(call, errorMessage)
