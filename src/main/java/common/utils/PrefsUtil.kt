package common.utils

/**
 * The login token as the requests send it, and the suffix that tells this install apart in crash
 * reports.
 */
object PrefsUtil {
    @Volatile
    var token: String? = null
        private set

    val userIdSuffix: String = java.util.UUID.randomUUID().toString().substring(0, 8)

    fun saveToken(token: String?) {
        this.token = token
    }
}
