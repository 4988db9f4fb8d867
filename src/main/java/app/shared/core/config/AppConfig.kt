package app.shared.core.config

/**
 * The player's settings: its HTTP timeouts, whether its requests' events are traced (1; off) and its
 * plays reported (on), and whether the mobile-data notice is off.
 */
object AppConfig {
    fun readTimeoutMillis(): Long = 15_000

    fun writeTimeoutMillis(): Long = 15_000

    fun eventTrackingMode(): Int = 0

    fun isTraceEnabled(): Boolean = true

    fun isNetworkNotifyOff(): Boolean = false
}
