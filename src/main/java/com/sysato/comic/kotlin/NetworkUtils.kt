package com.sysato.comic.kotlin

import app.result.ApiResponse as Result
import java.io.IOException

/**
 * Any Exception from call becomes a Failure wrapping an IOException.
 */
suspend fun <T : Any> safeApiCall(call: suspend () -> Result<T>, errorMessage: String): Result<T> =
    try {
				call()
    } catch (e: Exception) {
			Result.Failure(IOException("$errorMessage", e))
		}
