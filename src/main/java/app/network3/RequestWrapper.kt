package app.network3

import java.io.IOException

abstract class RequestWrapper {
    companion object {
        @JvmStatic
        suspend fun execute(
            requestAction: suspend () -> ApiResult2,
            errorMessage: String
        ): ApiResult2 {
            // Any Exception from requestAction becomes UploadFailure, with errorMessage and the
            // original cause kept in an IOException.
            return try {
                requestAction(
                )
            } catch (e: Exception) {
                ApiResult2.UploadFailure(IOException(errorMessage, e))
            }
        }
    }
}
