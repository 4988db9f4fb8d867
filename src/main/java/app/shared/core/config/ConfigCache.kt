package app.shared.core.config

/**
 * The app config values read so far; reset() makes the next read fetch them anew (after a
 * language change, as their texts depend on it).
 */
object ConfigCache {
    private val values = HashMap<String, Any>()

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T : Any> get(key: String, read: () -> T): T = values.getOrPut(key, read) as T

    @Synchronized
    fun reset() {
        values.clear()
    }
}
