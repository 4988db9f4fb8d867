package home

import com.facebook.fresco.animation.backend.AnimationBackend
import com.facebook.fresco.animation.backend.AnimationBackendDelegate

/**
 * Plays an animated image's frames the given number of times instead of its own loop count.
 */
class AnimationBackendWrapper(
    backend: AnimationBackend?,
    private val loopCount: Int
) : AnimationBackendDelegate<AnimationBackend>(backend) {
    override fun getLoopCount(): Int = loopCount
}
