/*
 * Base activity that wraps each screen's content in a shared layout holding a rotating float
 * image, a background icon and a hint text. Content set by a subclass goes into that layout's
 * float container, and the floating views are looked up lazily from it. Lifecycle events, float
 * image clicks and an audio stop are forwarded to a FloatBtnListener service fetched through
 * RouterFacade. Media session callbacks arrive through final notify methods that call open hooks
 * for subclasses.
 */
package com.sysato.comic.activity

import android.animation.ObjectAnimator
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.apps.AppExitOperation
import com.sysato.comic.apps.BaseActivity
import com.sysato.comic.base.ui.R
import androidx.core.os.bundleOf
import app.activity.FloatBtnListener
import app.activity.ReflectiveControllerFactory
import app.router.RouterFacade

/**
 * 所有带有悬浮图片的界面，都继承于此
 */
open class FloatButtonActivity : BaseActivity(), IFloatBtnController {

    /**
     * Resolved once on first use; if the router returns null, every forwarded call is skipped.
     */
    private val mService: FloatBtnListener? by lazy {
        RouterFacade.getService(FloatBtnListener::class.java, "SERVICE_MUSIC_FLOAT_BTN", ReflectiveControllerFactory(this))
    }

    /**
     * These lookups are lazy and keep their first result, so they must not be read before
     * setContentView installs the base layout, or null stays cached.
     */
    private val mContentView: FrameLayout? by lazy {
        findViewById(R.id.float_container)
    }

    private val mFloatImage: SimpleDraweeView? by lazy {
        findViewById(R.id.float_image)
    }

    private val mFloatImageBg: ImageView? by lazy {
        findViewById(R.id.float_icon)
    }

    private val mHintTextView: TextView? by lazy {
        findViewById(R.id.float_hint_text)
    }

    /**
     * Turns the float image from 0 to 359 degrees every 10 seconds at constant speed, restarting
     * forever.
     */
    private val mPosterAnimator: ObjectAnimator by lazy {
        ObjectAnimator.ofFloat(mFloatImage, "rotation", DEFAULT_POSITION.toFloat(), (DEFAULT_POSITION + 359).toFloat()).apply {
            duration = 10000
            repeatMode = ObjectAnimator.RESTART
            interpolator = LinearInterpolator()
            repeatCount = ObjectAnimator.INFINITE
        }
    }

    /**
     * Sends the tag set by bindFloatImageExtra to the service, or an empty Bundle when the tag is
     * null or not a Bundle.
     */
    private val floatClickListener = View.OnClickListener {
        mService?.floatBtnClick(if (it.tag is Bundle) it.tag as Bundle else bundleOf())
    }

    final override fun bindFloatImageExtra(extra: Bundle?) {
        mFloatImage?.run {
            tag = extra
            setOnClickListener(floatClickListener)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered after the base onCreate and released in onDestroy before the base teardown.
        mService?.onActivityCreated(this)
    }

    override fun onDestroy() {
        mService?.onActivityDestroyed()
        super.onDestroy()
    }

    override fun isDisconnectToMusicServiceInOnStopOrOnDestroy(): Boolean {
        // Only AudioBookActivity keeps its music service connection when stopped or destroyed.
        return this !is AudioBookActivity
    }


    override fun onStart() {
        super.onStart()
        mService?.onActivityStarted()
    }

    override fun onStop() {
        super.onStop()
        mService?.onActivityStopped()
    }

    fun exitAndStopAudio() {
        // Runs the app exit operation first, then asks the float service to stop audio; either
        // step is skipped when its service is missing.
        val operation = RouterFacade.getService(AppExitOperation::class.java, "app_operation")
        operation?.exit(this)
        mService?.stopAudio()
    }

    override fun setContentView(@LayoutRes layoutResID: Int) {
        // Every overload installs the base layout first and then puts the given content inside its
        // float container.
        super.setContentView(R.layout.activity_float_btn_base)
        LayoutInflater.from(this)
            .inflate(layoutResID, mContentView, true)
        // Only the layout-resource overload hides the float image by default.
        hideFloatImage()
    }

    override fun setContentView(view: View) {
        super.setContentView(R.layout.activity_float_btn_base)
        mContentView?.addView(view)
    }

    override fun setContentView(view: View, layoutParams: ViewGroup.LayoutParams) {
        super.setContentView(R.layout.activity_float_btn_base)
        mContentView?.addView(view, layoutParams)
    }

    final override fun hideFloatImage() {
        mFloatImage?.visibility = View.GONE
        mFloatImageBg?.visibility = View.GONE
        // Paused rather than ended, so showFloatImage can resume the turn from the same angle.
        if (mPosterAnimator.isRunning) {
            mPosterAnimator.pause()
        }
    }

    final override fun hideHintText() {
        mHintTextView?.visibility = View.GONE
    }

    override fun showFloatImage(isPlaying: Boolean) {
        mFloatImage?.visibility = View.VISIBLE
        mFloatImageBg?.visibility = View.VISIBLE
        // When playing, a stopped animator starts from 0 degrees and a paused one resumes; when
        // not playing, a running one is paused.
        if (isPlaying) {
            if (!mPosterAnimator.isRunning) {
                mPosterAnimator.start()
            } else {
                if (mPosterAnimator.isPaused) {
                    mPosterAnimator.resume()
                }
            }
        } else {
            if (mPosterAnimator.isRunning) {
                mPosterAnimator.pause()
            }
        }
    }

    final override fun showHintText(isShowExitText: Boolean, @StringRes resId: Int) {
        mHintTextView?.run {
            visibility = View.VISIBLE
            setText(resId)
            // The dark background marks the exit hint; the light one marks any other hint.
            setBackgroundResource(if (isShowExitText) {
                R.drawable.float_hint_bg_dark
            } else {
                R.drawable.float_hint_bg_light
            })
        }
    }

    final override fun updateFloatImage(url: String?) {
        mFloatImage?.setImageURI(url)
    }

    final override fun updateFloatImage(@DrawableRes resId: Int) {
        mFloatImage?.setActualImageResource(resId)
    }

    /**
     * =========================
     *      MediaController
     * =========================
     */

    final override fun getSupportMediaController(): MediaControllerCompat? {
        // The controller is stored on and read from this activity through MediaControllerCompat.
        return MediaControllerCompat.getMediaController(this)
    }

    final override fun setSupportMediaController(mediaController: MediaControllerCompat?) {
        MediaControllerCompat.setMediaController(this, mediaController)
    }

    open fun onSessionConnected() {}
    /**
     * Each notify method is final and only forwards to its open hook, whose default body does
     * nothing.
     */
    final override fun notifyConnectToSession() {
        onSessionConnected()
    }

    open fun onMetadataChanged(metadata: MediaMetadataCompat?) {}
    final override fun notifyMetadataChanged(metadata: MediaMetadataCompat?) {
        onMetadataChanged(metadata)
    }

    open fun onPlaybackStateChanged(playbackState: PlaybackStateCompat?) {}
    final override fun notifyPlaybackStateChanged(playbackState: PlaybackStateCompat?) {
        onPlaybackStateChanged(playbackState)
    }

    open fun onExtrasChanged(extras: Bundle?) {}
    final override fun notifyExtrasChanged(extras: Bundle?) {
        onExtrasChanged(extras)
    }

    companion object {
        /**
         * Start angle of the poster rotation.
         */
        const val DEFAULT_POSITION = 0
    }

}
