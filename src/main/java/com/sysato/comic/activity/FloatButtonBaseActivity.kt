/*
 * Wraps a subclass's page layout in a shared layout that holds a floating image, an icon and a
 * hint text, and drives them for a music float button. A float service fetched lazily from
 * RouterFacade is told of onCreate, onStart, onStop and onDestroy. Through the IFloatBtnController
 * methods it shows, hides, spins or relabels the float image. Media session events reach the
 * notify methods and are passed on to open hooks that subclasses override. A click on the float
 * image hands the Bundle kept in its tag to the service.
 */
package com.sysato.comic.activity

import android.animation.ObjectAnimator
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import app.activity.FloatBtnListener
import app.activity.ReflectiveControllerFactory
import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.apps.BaseDialogActivity
import com.sysato.comic.base.ui.R
import app.router.RouterFacade

abstract class FloatButtonBaseActivity : BaseDialogActivity(), IFloatBtnController {

    /**
     * This may resolve to null, so every use goes through ?. and does nothing when no service
     * comes back.
     */
    private val floatService by lazy {
        RouterFacade.getService(
            FloatBtnListener::class.java,
            "SERVICE_MUSIC_FLOAT_BTN",
            ReflectiveControllerFactory(this)
        )
    }

    /**
     * Each lazy lookup runs once; if it is read before setContentView has installed
     * activity_float_btn_base, findViewById yields null and that null stays cached.
     */
    private val floatContainer by lazy { findViewById<FrameLayout>(R.id.float_container) }
    private val floatImageView by lazy { findViewById<SimpleDraweeView>(R.id.float_image) }
    private val floatIconView by lazy { findViewById<ImageView>(R.id.float_icon) }
    private val hintTextView by lazy { findViewById<TextView>(R.id.float_hint_text) }

    /**
     * The image turns once (0 to 359 degrees) every 10 seconds at constant speed and restarts
     * forever until it is paused.
     */
    private val rotateAnimator by lazy {
        ObjectAnimator.ofFloat(floatImageView, "rotation", 0f, 359f).apply {
            duration = 10 * 1000
            repeatMode = ObjectAnimator.RESTART
            interpolator = LinearInterpolator()
            repeatCount = ObjectAnimator.INFINITE
        }
    }

    companion object

    /**
     * The animator starts on first use and a paused one resumes, so repeated calls do not restart
     * the turn from 0 degrees.
     */
    private fun startRotation() {
        if (!rotateAnimator.isRunning) {
            rotateAnimator.start()
        }else if (rotateAnimator.isPaused) {
            rotateAnimator.resume()
        }
    }

    private fun pauseRotation() {
        if (rotateAnimator.isRunning)
            rotateAnimator.pause()
    }

    // The page layout is placed inside the container of the float-button layout
    override fun setContentView(layoutResID: Int) {
        // The wrapper layout must be set first so the lazy floatContainer lookup finds the
        // container instead of caching null.
        super.setContentView(R.layout.activity_float_btn_base)
        LayoutInflater.from(this).inflate(layoutResID, floatContainer, true)
        // Only this overload hides the float image at start; the View overloads leave the views as
        // the layout declares them.
        hideFloatImage()
    }

    override fun setContentView(view: View) {
        super.setContentView(R.layout.activity_float_btn_base)
        floatContainer?.addView(view)
    }

    override fun setContentView(view: View, params: ViewGroup.LayoutParams) {
        super.setContentView(R.layout.activity_float_btn_base)
        floatContainer?.addView(view, params)
    }

    protected fun setupToolbar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
    }

    /** The signed-in account changed: 1 after a sign-in, 0 after a logout. */
    protected open fun onUserChanged(value: Int) {}

    /**
     * The controller is kept on the activity through MediaControllerCompat, so the getter returns
     * whatever the setter stored.
     */
    override fun getSupportMediaController(): MediaControllerCompat? {
        return MediaControllerCompat.getMediaController(this)
    }

    override fun setSupportMediaController(mediaController: MediaControllerCompat?) {
        MediaControllerCompat.setMediaController(this, mediaController)
    }

    private val floatClickListener = View.OnClickListener {
        // The tag is set by bindFloatImageExtra; if it was never set or was set to null, the
        // service gets an empty Bundle.
        floatService?.floatBtnClick(if (it.tag is Bundle) it.tag as Bundle else bundleOf())
    }

    protected open fun onSessionConnected() {

    }

    protected open fun onPlaybackStateChanged(playbackState: PlaybackStateCompat?) {

    }

    protected open fun onMetadataChanged(metadata: MediaMetadataCompat?) {

    }

    protected open fun onExtrasChanged(extras: Bundle?) {

    }

    /**
     * Each notify method only forwards a session callback to its open hook, which does nothing
     * unless a subclass overrides it.
     */
    override fun notifyConnectToSession() {
        onSessionConnected()
    }

    override fun notifyPlaybackStateChanged(state: PlaybackStateCompat?) {
        onPlaybackStateChanged(state)
    }

    override fun notifyMetadataChanged(metadata: MediaMetadataCompat?) {
        onMetadataChanged(metadata)
    }

    override fun notifyExtrasChanged(extras: Bundle?) {
        onExtrasChanged(extras)
    }

    override fun isDisconnectToMusicServiceInOnStopOrOnDestroy(): Boolean {
        return true
    }

    protected fun stopFloatAudio() {
        floatService?.stopAudio()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        floatService?.onActivityCreated(this)
    }

    override fun onStart() {
        super.onStart()
        floatService?.onActivityStarted()
    }

    override fun onStop() {
        super.onStop()
        floatService?.onActivityStopped()
    }

    override fun onDestroy() {
        // The service hears of destruction before the base teardown runs, the reverse of onCreate,
        // where super runs first.
        floatService?.onActivityDestroyed()
        super.onDestroy()
    }

    override fun hideHintText() {
        hintTextView?.isVisible = false
    }

    /**
     * Pausing keeps the current angle, so a later showFloatImage(true) resumes from there rather
     * than from 0.
     */
    override fun hideFloatImage() {
        floatImageView?.isVisible = false
        floatIconView?.isVisible = false
        pauseRotation()
    }

    override fun showFloatImage(needRotate: Boolean) {
        floatImageView?.isVisible = true
        floatIconView?.isVisible = true
        if (needRotate) {
            startRotation()
        } else {
            pauseRotation()
        }
    }

    override fun updateFloatImage(imageRes: Int) {
        floatImageView?.setActualImageResource(imageRes)
    }

    override fun updateFloatImage(imageUri: String?) {
        floatImageView?.setImageURI(imageUri)
    }

    override fun showHintText(darkBg: Boolean, textRes: Int) {
        hintTextView?.run {
            isVisible = true
            setText(textRes)
            // When darkBg is true the hint gets float_hint_bg_dark; when it is false it gets
            // float_hint_bg_light.
            setBackgroundResource(if (darkBg) R.drawable.float_hint_bg_dark else R.drawable.float_hint_bg_light)
        }
    }

    /**
     * The extras are stored for floatClickListener to read on click; calling again replaces the
     * earlier extras.
     */
    override fun bindFloatImageExtra(extras: Bundle?) {
        floatImageView?.run {
            tag = extras
            setOnClickListener(floatClickListener)
        }
    }

    override fun exitApp() {
        super.exitApp()
        floatService?.stopAudio()
    }
}
