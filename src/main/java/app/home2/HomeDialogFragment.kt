/*
 * Shows a dialog holding one image described by a HomeDialogData, opening the data's url when the
 * image is tapped. It closes either directly or, when a small image url is present, through a
 * shrink-and-move animation. onViewCreated binds the views before onActivityCreated reads the
 * data, loads the bitmap and installs the tap and back-key handlers. The data comes from the
 * arguments set by newInstance on first creation, and from the saved state after recreation. The
 * callback lives only in its field and is never written to the saved state.
 */
package app.home2

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import app.comic.util2.SpmReporter
import app.home.MangaNavigator
import com.sysato.comic.apps.fragments.home.HomeDialogData
import com.sysato.comic.home.R
import image.loader.ImageTaskManager
import androidx.fragment.app.DialogFragment

class HomeDialogFragment : DialogFragment() {

    private lateinit var data: HomeDialogData
    private lateinit var imageView: ImageView
    private lateinit var cancel: ImageView
    private lateinit var root: View
    private var callback: ((HomeDialogData, Boolean) -> Unit)? = null
    /**
     * Set once the closing animation starts, so a second back press or cancel tap cannot start
     * another animation set.
     */
    private var closing = false

    private fun closeDialog(showAnimation: Boolean) {
        // With no small image (null or empty) the dialog dismisses at once and the callback is
        // never invoked.
        if (data.smallImageUrl.isNullOrEmpty()) {
            dismiss()
            return
        }
        if (showAnimation) {
            if (closing) return
            closing = true
            // Colour 0 is fully transparent, so only the shrinking image stays visible over the
            // screen.
            root.setBackgroundColor(0)
            //放小动画
            val viewWidth = imageView.width.toFloat()
            val viewHeight = imageView.height.toFloat()

            val scaleAnimX1 = ObjectAnimator.ofFloat(imageView, "scaleX", 1F, 0.7F)
            scaleAnimX1.duration = 300
            scaleAnimX1.interpolator = LinearInterpolator()
            val scaleAnimY1 = ObjectAnimator.ofFloat(imageView, "scaleY", 1F, 0.7F)
            scaleAnimY1.duration = 300
            scaleAnimY1.interpolator = LinearInterpolator()
            val scaleAnimX2 = ObjectAnimator.ofFloat(imageView, "scaleX", 0.7F, 0F)
            scaleAnimX2.duration = 400
            scaleAnimX2.interpolator = DecelerateInterpolator()
            val scaleAnimY2 = ObjectAnimator.ofFloat(imageView, "scaleY", 0.7F, 0F)
            scaleAnimY2.duration = 400
            scaleAnimY2.interpolator = DecelerateInterpolator()

            // Moves the image's centre (the default pivot) to the centre of a smallImageWidth-wide
            // target inset smallImageMarginRight from the right edge; e.g. width 1000, margin 20,
            // small width 100 gives 1000-20-50-500 = 430.
            val translateX = viewWidth - data.smallImageMarginRight - data.smallImageWidth / 2 - viewWidth / 2
            val translateY = viewHeight - data.smallImageMarginBottom - data.smallImageHeight / 2 - viewHeight / 2

            val translateAnimX = ObjectAnimator.ofFloat(imageView, "translationX", translateX)
            translateAnimX.duration = 400
            translateAnimX.interpolator = DecelerateInterpolator()
            val translateAnimY = ObjectAnimator.ofFloat(imageView, "translationY", translateY)
            translateAnimY.duration = 400
            translateAnimY.interpolator = DecelerateInterpolator()

            val animSet = AnimatorSet()
            // Phase one scales both axes to 0.7 over 300 ms, and phase two scales to 0 while
            // translating over 400 ms. The before() link runs phase two after phase one, for 700
            // ms in total.
            animSet.play(scaleAnimX1).with(scaleAnimY1)
            animSet.play(scaleAnimX2).with(scaleAnimY2).with(translateAnimX).with(translateAnimY)
            animSet.play(scaleAnimX1).before(scaleAnimX2)
            animSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    // True tells the callback the dialog closed through the animation; the false
                    // path below reports a direct close.
                    callback?.invoke(data, true)
                    // The state-loss variant still dismisses if the animation ends after the host
                    // has saved its state.
                    dismissAllowingStateLoss()
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }
            })
            animSet.start()
        } else {
            callback?.invoke(data, false)
            dismissAllowingStateLoss()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A missing parcel in either source throws, so the fragment must be created through
        // newInstance.
        data = if (savedInstanceState == null) {
            arguments?.getParcelable<HomeDialogData>(DIALOG_RESULT_KEY) ?: throw IllegalArgumentException("need call newInstance")
        } else {
            savedInstanceState.getParcelable<HomeDialogData>(DIALOG_RESULT_KEY) ?: throw IllegalArgumentException("need onSaveInstanceState")
        }
        // Uses an already available bitmap synchronously and otherwise falls back to an async load
        // that sets the image when it arrives.
        val imageBitmap = ImageTaskManager.loadBitmap(data.imageUrl)
        if (imageBitmap != null) {
            imageView.setImageBitmap(imageBitmap)
        } else {
            ImageTaskManager.loadBitmapAsync(data.imageUrl) { _, bitmap ->
                imageView.setImageBitmap(bitmap)
            }
        }
        if (!TextUtils.isEmpty(data.url)) {
            imageView.setOnClickListener {
                // The click label depends on whether smallImageUrl is non-empty; a null value
                // compares unequal to false and selects the plain label.
                context?.let { context ->
                    val spm = if (data.smallImageUrl?.isEmpty() == false) {
                        "home.dialog_keep.image"
                    } else {
                        "home.dialog.image"
                    }
                    MangaNavigator.openUrlWithSpmid(context, data.url, SpmReporter.buildMainSpm(spm))
                    SpmReporter.reportClick(spm, Bundle().also {
                        it.putInt("id", data.id)
                        it.putString("url", data.url)
                    })
                }
                // Runs even when context is null, closing without animation after the navigation
                // attempt.
                closeDialog(false)
            }
        }
        dialog?.setOnKeyListener { dialog, keyCode, event ->
            when (keyCode) {
                // Only the key-down event closes and is consumed; the matching key-up and all
                // other keys fall through as unhandled.
                KeyEvent.KEYCODE_BACK -> if (event.action == KeyEvent.ACTION_DOWN) {
                    closeDialog(true)
                    true
                } else {
                    false
                }
                else -> false
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Style must be set here, before the dialog is built in later lifecycle steps.
        setStyle(STYLE_NO_TITLE, R.style.a)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.e, container, false)

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(DIALOG_RESULT_KEY, data)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        root = view
        imageView = view.findViewById(R.id.h)
        cancel = view.findViewById(R.id.g)
        cancel.setOnClickListener {
            // Hidden immediately so the button is not shown while the image animates away.
            cancel.visibility = View.GONE
            closeDialog(true)
        }
    }

    companion object Factory {
        private const val DIALOG_RESULT_KEY = "DIALOG_RESULT_KEY"

        fun newInstance(data: HomeDialogData, callback: ((HomeDialogData, Boolean) -> Unit)? = null): HomeDialogFragment {
            val fragment = HomeDialogFragment()
            Bundle().also {
                it.putParcelable(DIALOG_RESULT_KEY, data)
                fragment.arguments = it
            }
            // The callback is held only in this field; after a system recreation the fragment is
            // rebuilt without it.
            fragment.callback = callback
            return fragment
        }
    }
}
