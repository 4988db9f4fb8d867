/*
 * Maps a Gson-parsed account-info response onto the ApiResult contract. Each JSON key lands in a
 * private backing field that defaults to zero or null. The public getters expose these fields and
 * turn a missing message or status into an empty string. equals, hashCode and toString all work
 * from the five getter values, so a result with a null message compares equal to one with an empty
 * message.
 */
package media.ake.showfun.entity

import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult
import app.base.core.net.NetAccountInfo

/**
 * <p>
 * 用户个人信息返回值
 * </p>
 */
class AccountInfoResult: ApiResult() {
    @SerializedName("timestamp")
    private var _timestamp = 0

    @SerializedName("error_code")
    private var _errorCode: Int = 0

    @SerializedName("message")
    private var _message: String? = null

    @SerializedName("status")
    private var _status: String? = null

    @SerializedName("data")
    private var _personUserInfo: NetAccountInfo? = null

    override val status: String get() = _status ?: ""

    override val errorCode: Int get() = _errorCode

    override val message: String get() = _message ?: ""

    val personUserInfo: NetAccountInfo? get() = _personUserInfo

    override val timestamp: Int get() = _timestamp

    /**
     * Compares timestamp, errorCode, message, status and personUserInfo in that order and returns
     * false at the first mismatch; the same reference returns true at once.
     */
    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other !is AccountInfoResult) {
                return false
            }
            val accountInfoResult: AccountInfoResult = other
            if (timestamp == accountInfoResult.timestamp) {
                if (errorCode == accountInfoResult.errorCode) {
                    if (message == accountInfoResult.message) {
                        if (status != accountInfoResult.status) {
                            return false
                        }
                        if (personUserInfo == accountInfoResult.personUserInfo) {
                            return true
                        }
                        return false
                    }
                    return false
                }
                return false
            }
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Folds the same five values with the multiplier 31, so objects that are equal hash
        // equally; for timestamp 1 and errorCode 2 the fold starts at 31 * (1 * 31 + 2) = 1023.
        var result = 31 * ((timestamp * 31) + errorCode)
        var userInfoHash = 0
        val messageText = message
        val withMessage = ((result + (if (messageText == null) 0 else messageText.hashCode())) * 31)
        val statusText = status
        result = (withMessage + (if (statusText == null) 0 else statusText.hashCode())) * 31
        val userInfo = personUserInfo
        if (userInfo != null) {
            userInfoHash = userInfo.hashCode()
        }
        return result + userInfoHash
    }

    override fun toString(): String {
        // Prints the getter values, so a missing message or status shows as empty text.
        return "AccountInfoResult(timestamp=${timestamp}, errorCode=${errorCode}, message=${message}," +
                " status=${status}, personUserInfo=${personUserInfo})"
    }

}
