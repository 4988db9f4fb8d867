/*
 * Fresco drawee view that sets its own aspectRatio from the size of the image it loads.
 * setImageURI builds a pipeline controller wired to one shared listener, and both intermediate and
 * final images feed their ImageInfo into updateAspectRatio.
 */
package media.ake.showfun.video.widget

import android.content.Context
import android.graphics.drawable.Animatable
import android.net.Uri
import android.util.AttributeSet

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo

/**
 * 根据设置的网络图片的大小，自动调整图片的显示大小。
 */
class WrapContentSimpleDraweeView : SimpleDraweeView {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    /**
     * One listener is reused by every controller that setImageURI builds.
     */
    private val controllerListener: ControllerListener<ImageInfo> = ImageSetListener()
    /**
     * Null info leaves the ratio unchanged; an 800x600 image gives 800/600, about 1.33.
     */
    fun updateAspectRatio(imageInfo: ImageInfo?) {
        imageInfo?.run {
            aspectRatio = width.toFloat() / height
        }
    }

    override fun setImageURI(uri: Uri?, callerContext: Any?) {
        // Casts the builder to PipelineDraweeControllerBuilder and passes the current controller
        // as the old one, so the new request replaces it in place.
        controller = (controllerBuilder as PipelineDraweeControllerBuilder)
            .setControllerListener(controllerListener)
            .apply { callerContext?.let { setCallerContext(it) } }
            .setUri(uri)
            .setOldController(controller)
            .build()
    }

    private inner class ImageSetListener : BaseControllerListener<ImageInfo>() {
        override fun onFinalImageSet(id: String, info: ImageInfo?, animatable: Animatable?) {
            updateAspectRatio(info)
        }

        /**
         * Progressive loads can set the ratio several times before the final image arrives.
         */
        override fun onIntermediateImageSet(id: String, info: ImageInfo?) {
            updateAspectRatio(info)
        }
    }
}
