package network

/**
 * The outcome of a request: its data, or the exception that ended it.
 */
sealed class UploadResult<out T> {
    data class Success<out T>(val data: T) : UploadResult<T>()
    data class Error(val exception: Exception) : UploadResult<Nothing>()
}
