/*
 * Base for API responses; isSuccess is true only when status exactly equals "success", and false
 * when status is null.
 */
package com.bravovio.request

import androidx.annotation.Keep

@Keep
abstract class ApiResult {
    val isSuccess: Boolean
        get() = "success".equals(status)
    abstract val status: String?
    abstract val errorCode: Int
    abstract val message: String?
    abstract val timestamp: Int
}
