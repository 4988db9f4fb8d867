package app.result

import com.sysato.comic.kotlin.safeApiCall

/**
 * Runs an API request so that any exception it throws comes back as a Failure tagged with what
 * was being done (the first commit's safeApiCall).
 */
object SafeCall {
    suspend fun <T : Any> call(request: suspend () -> ApiResponse<T>, tag: String): ApiResponse<T> =
        safeApiCall(request, tag)
}

/** SafeCall.call under the name and parameter names the repositories call it by. */
suspend fun <T : Any> safeCall(call: suspend () -> ApiResponse<T>, errorMessage: String): ApiResponse<T> =
    SafeCall.call(call, errorMessage)
