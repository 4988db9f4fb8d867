package com.sysato.comic.kotlin

import app.result.ApiResponse as Result
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Any Exception other than cancellation from call becomes a Failure wrapping an IOException.
 */
suspend fun <T : Any> safeApiCall(call: suspend () -> Result<T>, errorMessage: String): Result<T> =
    try {
				call()
    } catch (e: CancellationException) {
			throw e
    } catch (e: Exception) {
			Result.Failure(IOException("$errorMessage", e))
		}
