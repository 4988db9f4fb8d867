package com.bravovio.request

import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import network.UploadResult

/**
 * Any exception other than cancellation from apiCall becomes an Error carrying errorMessage, with the exception as cause.
 */
suspend fun <T> safeApiCall(
    apiCall: suspend () -> UploadResult<T>,
    errorMessage: String
): UploadResult<T> {
    return try {
        apiCall.invoke()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        UploadResult.Error(IOException(errorMessage, e))
    }
}
