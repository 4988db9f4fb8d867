package config

/**
 * Settings of the home tab.
 */
object HomeConfig {
    /** Seconds between two checks for updates of the reader's favorites. */
    @JvmStatic
    fun favoriteCheckInterval(): Long = 600

    /** Whether category pages open as the feed page instead of the recommend page. */
    @JvmStatic
    fun isNewHomeFeedEnabled(): Boolean = false
}
