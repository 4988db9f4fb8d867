/*
 * Playback clock that adds elapsed time in nanoseconds, scaled by a speed factor, on each advance
 * call. It starts paused. restart unpauses it and resets the base time and the tick reference.
 */
package app.danmaku.engine

class PlaybackClock {
    var isPaused: Boolean = true
        private set
    var isFinished: Boolean = false
        private set

    var deltaSeconds = 0f
        private set
    private var elapsedNanos = 0L
    private var speed = 1f
    private var lastTickNanos = 0L

    val elapsedMillis: Long
        get() = elapsedNanos / 1_000_000

    fun setElapsedMillis(value: Long) {
        elapsedNanos = value * 1_000_000
        // The tick reference is reset so the next advance does not add the time since the previous
        // tick on top of the new position.
        lastTickNanos = currentNanos()
        isFinished = false
    }

    fun setPaused(paused: Boolean) {
        isPaused = paused
    }

    fun setFinished(finished: Boolean) {
        isFinished = finished
    }

    fun restart(
        baseMillis: Long = elapsedMillis,
        speed: Float = this.speed,
    ) {
        isPaused = false
        elapsedNanos = baseMillis * 1_000_000
        this.speed = speed
        lastTickNanos = currentNanos()
    }

    /**
     * Each call adds to elapsedNanos and sets deltaSeconds. The raw delta is zero while paused,
     * the given seconds when non-null, and otherwise the wall time since the last tick. For
     * example, elapsedSeconds 0.5 at speed 2 adds 1,000,000,000 ns and sets deltaSeconds to 1.0.
     */
    fun advance(elapsedSeconds: Float?) {
        val now = currentNanos()
        val rawDeltaNanos = when {
            isPaused -> 0L
            elapsedSeconds != null -> (elapsedSeconds * 1_000_000_000L).toLong()
            else -> now - lastTickNanos
        }
        val scaledDeltaNanos = (rawDeltaNanos * speed).toLong()
        elapsedNanos += scaledDeltaNanos
        deltaSeconds = scaledDeltaNanos / 1_000_000_000f
        // lastTickNanos moves even while paused, so resuming does not count the paused span as one
        // large delta.
        lastTickNanos = now
    }

    companion object {
        private fun currentNanos(): Long = System.nanoTime()
    }
}
