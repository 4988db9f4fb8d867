package app.shared.core.config

/**
 * The player's settings: its HTTP timeouts, whether its requests' events are traced (1) and its
 * plays reported, and whether the mobile-data notice is off.
 */
object AppConfig {
    fun readTimeoutMillis(): Long = 15_000

    fun writeTimeoutMillis(): Long = 15_000

    fun eventTrackingMode(): Int = 0

    fun isTraceEnabled(): Boolean = false

    fun isNetworkNotifyOff(): Boolean = false
}
