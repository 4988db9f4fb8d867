/*
 * Shows an image from a URI and resizes itself to that image's width-to-height ratio. setImageURI
 * builds each controller with one shared listener, and the listener sets the view's aspect ratio
 * whenever an intermediate or final image arrives.
 */
package media.ake.base.player.widget

import android.content.Context
import android.graphics.drawable.Animatable
import android.net.Uri
import android.util.AttributeSet
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo

class WrapContentSimpleDraweeView : SimpleDraweeView {
    // Resizes the view to the loaded image's aspect ratio
    private val controllerListener = object : BaseControllerListener<Any>() {
        // A null imageInfo is skipped; a 1920x1080 image sets the ratio to about 1.78.
        override fun onFinalImageSet(id: String, imageInfo: Any?, animatable: Animatable?) {
            (imageInfo as ImageInfo?)?.run { this@WrapContentSimpleDraweeView.setAspectRatio(width.toFloat() / height) }
        }

        // Applies the ratio as soon as a preview image arrives, so the view is sized before the
        // final image.
        override fun onIntermediateImageSet(id: String, imageInfo: Any?) {
            (imageInfo as ImageInfo?)?.run { this@WrapContentSimpleDraweeView.setAspectRatio(width.toFloat() / height) }
        }
    }

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun setImageURI(uri: Uri?, callerContext: Any?) {
        // The listener is attached on every call, so each new controller reports image sizes.
        val builder = (controllerBuilder as PipelineDraweeControllerBuilder)
                .setControllerListener(controllerListener)
        if (callerContext != null) {
            builder.setCallerContext(callerContext)
        }
        val newController: DraweeController = builder
                .setUri(uri)
                .setOldController(controller)
                .build()
        setController(newController)
    }
}
