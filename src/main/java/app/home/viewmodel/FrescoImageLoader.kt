/*
 * Loads an image into a SimpleDraweeView, decoded near a requested size, and for GIF URLs installs
 * a listener that reports through OnAnimationFinishedListener when the animation stops or loading
 * fails. Before playback the animation backend is replaced by an AnimationBackendWrapper around
 * the original one. Playback starts only when autoPlay is true; otherwise the caller must start
 * it. The position is passed back unchanged so a list can tell which item finished, and stays -1
 * if not given.
 */
package app.home.viewmodel

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.net.Uri
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.animation.drawable.AnimatedDrawable2
import com.facebook.fresco.animation.drawable.BaseAnimationListener
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder
import home.AnimationBackendWrapper

object FrescoImageLoader {

    fun loadImage(
        simpleDraweeView: SimpleDraweeView,
        width: Int,
        height: Int,
        url: String,
        autoPlay: Boolean = false,
        position: Int = -1,
        listener: OnAnimationFinishedListener? = null,
    ) {

        // ResizeOptions lets the pipeline decode a downscaled bitmap of about width by height
        // instead of the full image.
        val imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
            .setResizeOptions(ResizeOptions(width, height))
            .build()

        // Handing over the old controller lets Fresco reuse it when the same view is loaded again.
        val controller = Fresco.newDraweeControllerBuilder()
            .setOldController(simpleDraweeView.controller)
            .setImageRequest(imageRequest)
            .also { builder ->
                if (url.contains(".gif")) {
                    builder.setControllerListener(
                        GifControllerListener(
                            autoPlay,
                            listener,
                            position
                        )
                    )
                }
            }
            .build()

        simpleDraweeView.controller = controller

    }

    interface OnAnimationFinishedListener {
        fun onFinished(position: Int)
    }

    class GifControllerListener(
        private val autoPlay: Boolean,
        private val listener: OnAnimationFinishedListener?,
        val position: Int,
    ) : BaseControllerListener<Any>() {

        /**
         * A failed load is reported as finished too, so a caller waiting for the end hears of it.
         */
        override fun onFailure(id: String?, throwable: Throwable?) {
            super.onFailure(id, throwable)
            listener?.onFinished(position)
        }

        override fun onFinalImageSet(id: String?, imageInfo: Any?, animatable: Animatable?) {
            // Only AnimatedDrawable2 is handled; another animatable gets no wrapper and no finish
            // callback. If wrapping or listener setup throws, the listener is told it finished so
            // the caller is not left waiting.
            if (animatable is AnimatedDrawable2) {
                try {
                    val originalBackend = animatable.animationBackend
                    val wrapperBackend = AnimationBackendWrapper(originalBackend, 1)
                    animatable.animationBackend = wrapperBackend
                    animatable.setAnimationListener(AnimationStopListener(listener, position))
                    if (autoPlay) {
                        animatable.start()
                    }
                } catch (e: Throwable) {
                    listener?.onFinished(position)
                }
            }
        }

        class AnimationStopListener(
            private val listener: OnAnimationFinishedListener?,
            private val position: Int,
        ) : BaseAnimationListener() {
            override fun onAnimationStop(drawable: AnimatedDrawable2) {
                listener?.onFinished(position)
            }
        }
    }

}
