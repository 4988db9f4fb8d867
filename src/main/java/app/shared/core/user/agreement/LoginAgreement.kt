package app.shared.core.user.agreement

import com.common.storage.getCacheBoolean
import com.common.storage.putCacheBoolean

/**
 * Whether the user has agreed to the user agreement on the login pages; kept across starts.
 */
object LoginAgreement {
    private const val KEY = "login_agreement_agreed"

    fun isAgreed(): Boolean = getCacheBoolean(KEY, false)

    fun setAgreed(agreed: Boolean) = putCacheBoolean(KEY, agreed)
}
