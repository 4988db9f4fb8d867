package app.result

/**
 * The outcome of one API request: its data, or the exception that stopped it.
 */
sealed class ApiResponse<out T : Any> {
    data class Success<out T : Any>(val data: T) : ApiResponse<T>()

    data class Failure(val exception: Exception) : ApiResponse<Nothing>()
}
