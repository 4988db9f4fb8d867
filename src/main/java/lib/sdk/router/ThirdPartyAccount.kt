package lib.sdk.router

/**
 * An account signed in through Google or Facebook, as the login page sends it to the server.
 */
data class ThirdPartyAccount(
    val account: String? = null,
    val id: String? = null,
    val token: String? = null,
    val name: String? = null,
    val avatar: String? = null,
    val expires: Long? = null
)
