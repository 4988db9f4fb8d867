package util

/**
 * Counts the episodes started in the inline player since the app started.
 */
object PlayCounter {
    var count = 0
        private set

    fun onEpisodePlay() {
        count++
    }
}
