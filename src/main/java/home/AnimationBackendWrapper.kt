package home

import com.facebook.fresco.animation.backend.AnimationBackend

/**
 * Plays an animated image's frames the given number of times instead of its own loop count.
 */
class AnimationBackendWrapper(
    private val backend: AnimationBackend?,
    private val loopCount: Int
) : AnimationBackend {
    override fun getLoopCount(): Int = loopCount
}
