/*
 * Keeps a media-style notification in step with the music service's media session and turns taps
 * on its buttons back into transport commands. Construction connects a controller to the service's
 * session token, resolves the accent color and prepares one broadcast PendingIntent per button.
 * startNotification registers the receiver and the controller callback. From then on, each
 * playback-state or extras change rebuilds the notification under id 412, while a stopped, empty
 * or NO_NEXT state tears it down through stopNotification. Button taps arrive in onReceive and go
 * to the controller's transport controls, and the started flag, the latest state and the extras
 * are shared by all these paths.
 */
package com.sysato.comic.audio.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.TextUtils
import android.util.Log

import androidx.core.app.NotificationCompat

import audiobook.AudioBookBundles

import app.comic.util2.Logger
import app.comic.util2.SpmReporter
import com.sysato.comic.audio.MusicService
import com.sysato.comic.audio.playback.PlaybackErrorEnum
import com.sysato.comic.base.audio.helper.R
import com.bravovio.context.AppContext

import com.bravovio.image.ImageLoader

import pay.AudioPayHelper


import router.AudioRouter

import cover.CoverBitmapCallback

import androidx.media.app.NotificationCompat.MediaStyle


class MediaNotificationManager @Throws(RemoteException::class) constructor(private val musicService: MusicService) : BroadcastReceiver() {

    companion object {
        private val TAG = Logger.buildTag("MediaNotificationManager")
        private val CHANNEL_ID = AppContext.getApplication().packageName + ".MUSIC_CHANNEL_ID"
        /**
         * Each action string is prefixed with the app's package name, so these broadcasts stay
         * apart from other apps' actions with the same suffix.
         */
        private val ACTION_PAUSE = AppContext.getApplication().packageName + ".pause"
        private val ACTION_PLAY = AppContext.getApplication().packageName + ".play"
        private val ACTION_PREV = AppContext.getApplication().packageName + ".prev"
        private val ACTION_NEXT = AppContext.getApplication().packageName + ".next"
        private val ACTION_STOP = AppContext.getApplication().packageName + ".stop"
        private val ACTION_STOP_CAST = AppContext.getApplication().packageName + ".stop_cast"
    }

    /**
     * Attached to the application in init and used only when a play tap meets a NEED_PAY error.
     */
    private val payHelper: AudioPayHelper

    /**
     * Token, controller and transport controls are replaced together by updateSessionToken.
     */
    private var sessionToken: MediaSessionCompat.Token? = null
    private var mediaController: MediaControllerCompat? = null
    private var transportControls: MediaControllerCompat.TransportControls? = null
    /**
     * Latest state and extras from the session; buildNotification returns null until both are set.
     */
    private var playbackState: PlaybackStateCompat? = null
    private var extras: Bundle? = null

    /**
     * True between startNotification and stopNotification. It gates callback registration, makes
     * start and stop repeatable, and decides in buildNotification whether the service leaves the
     * foreground.
     */
    private var started = false

    private val notificationManager: NotificationManager
    private val playPendingIntent: PendingIntent
    private val pausePendingIntent: PendingIntent
    private val prevPendingIntent: PendingIntent
    private val nextPendingIntent: PendingIntent
    private val stopPendingIntent: PendingIntent
    private val accentColor: Int

    /**
     * Receives session changes only while registered, which happens in startNotification or in
     * updateSessionToken once started.
     */
    private val callback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(e: PlaybackStateCompat) {
            playbackState = e

            // A stopped or empty session, or the NO_NEXT error code, removes the notification and
            // the foreground state instead of redrawing it.
            if (e.state == PlaybackStateCompat.STATE_STOPPED || e.state == PlaybackStateCompat.STATE_NONE || e.errorCode == PlaybackErrorEnum.NO_NEXT.errorCode) {
                stopNotification()
            } else {
                val notification = buildNotification()
                if (notification != null) {
                    // Reusing id 412, the same id given to startForeground and cancel, replaces
                    // the shown notification rather than adding another.
                    notificationManager.notify(412, notification)
                }
            }
        }

        override fun onExtrasChanged(extras: Bundle?) {
            this@MediaNotificationManager.extras = extras
            val notification = buildNotification()
            if (notification != null) {
                notificationManager.notify(412, notification)
            }
        }

        // A destroyed session is answered by reading the service's current token, which reconnects
        // a controller if the token changed.
        override fun onSessionDestroyed() {
            try {
                updateSessionToken()
            } catch (e: RemoteException) {
                Logger.error(TAG, e, "could not connect media controller")
            }

        }
    }

    init {
        // Runs first so mediaController exists before startNotification, which returns early
        // without one.
        updateSessionToken()
        val colorPrimary = R.attr.colorPrimary
        val colorUnselected = Color.DKGRAY
        val packageName: String = musicService.packageName
        var accentColor: Int = 0
        // Reads colorPrimary from the app's own theme through a package context, since the
        // service's context need not carry that theme.
        try {
            val packageContext: Context = musicService.createPackageContext(packageName, 0)
            packageContext.setTheme(musicService.packageManager.getApplicationInfo(packageName, 0).theme)
            val arr = packageContext.theme.obtainStyledAttributes(intArrayOf(colorPrimary))
            // Falls back to dark gray when the theme lacks the attribute; if the package lookup
            // fails, the color stays 0.
            accentColor = arr.getColor(0, colorUnselected)
            arr.recycle()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        this.accentColor = accentColor

        notificationManager = musicService.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val packageName1 = musicService.packageName
        // All five broadcasts share request code 100 but differ in action, so each gets its own
        // PendingIntent. FLAG_CANCEL_CURRENT replaces any matching one still held, and setPackage
        // keeps delivery inside this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pausePendingIntent = PendingIntent.getBroadcast(musicService, 100, Intent(ACTION_PAUSE).setPackage(packageName1), PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            playPendingIntent = PendingIntent.getBroadcast(musicService, 100, Intent(ACTION_PLAY).setPackage(packageName1), PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            prevPendingIntent = PendingIntent.getBroadcast(musicService, 100, Intent(ACTION_PREV).setPackage(packageName1), PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            nextPendingIntent = PendingIntent.getBroadcast(musicService, 100, Intent(ACTION_NEXT).setPackage(packageName1), PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            stopPendingIntent = PendingIntent.getBroadcast(musicService, 100, Intent(ACTION_STOP).setPackage(packageName1), PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }else{
            pausePendingIntent = PendingIntent.getBroadcast(musicService, 100, Intent(ACTION_PAUSE).setPackage(packageName1), PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            playPendingIntent = PendingIntent.getBroadcast(musicService, 100, Intent(ACTION_PLAY).setPackage(packageName1), PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            prevPendingIntent = PendingIntent.getBroadcast(musicService, 100, Intent(ACTION_PREV).setPackage(packageName1), PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            nextPendingIntent = PendingIntent.getBroadcast(musicService, 100, Intent(ACTION_NEXT).setPackage(packageName1), PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            stopPendingIntent = PendingIntent.getBroadcast(musicService, 100, Intent(ACTION_STOP).setPackage(packageName1), PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }


        if (notificationManager != null) {
            try {
                // Clears any notifications this app still shows before this manager posts its own.
                notificationManager.cancelAll()
            } catch (e: Exception) {
            }
        }

        payHelper = AudioPayHelper()
        payHelper.attach(AppContext.getApplication())
    }

    /**
     * Builds the notification from the stored state and extras, or returns null when either is
     * missing; callers post it themselves. As a side effect, it takes the service out of the
     * foreground when not started.
     */
    fun buildNotification(): Notification? {
        extras.toString()

        val state = playbackState
        val extras = extras

        if (state == null || extras == null) return null


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created once, on the first build that finds it absent; later builds
            // reuse it.
            if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                val notificationChannel = NotificationChannel(
                    CHANNEL_ID,
                    musicService.getString(R.string.base_audio_helper_audio_book_notification_channel),
                    NotificationManager.IMPORTANCE_LOW
                )
                notificationChannel.description = musicService.getString(R.string.base_audio_helper_audio_book_notification_channel_description)
                notificationManager.createNotificationChannel(notificationChannel)

            }
        }

        // Index of the play/pause action in the compact view
        var notificationIndex = 0

        val builder = NotificationCompat.Builder(musicService, CHANNEL_ID)

        // Worked example: with skip-previous allowed, the actions are prev, play/pause, next and
        // the index becomes 1. Without it, play/pause comes first and the index stays 0, so the
        // compact view always shows the play/pause button.
        if (state.actions and PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS != 0L) {
            builder.addAction(R.drawable.base_audio_helper_ic_skip_previous_white_24dp, musicService.getString(R.string.base_audio_helper_label_previous), prevPendingIntent)
            notificationIndex++
        }

        val playPauseButtonTitle: String?
        val playPauseButtonIcon: Int
        val playPauseInent: PendingIntent
        // Any state other than playing, including paused, buffering or error, shows Play.
        if (state.state == PlaybackStateCompat.STATE_PLAYING) {
            playPauseButtonTitle = musicService.getString(R.string.base_audio_helper_label_pause)
            playPauseButtonIcon = R.drawable.base_audio_helper_uamp_ic_pause_white_24dp
            playPauseInent = pausePendingIntent
        } else {
            playPauseButtonTitle = musicService.getString(R.string.base_audio_helper_label_play)
            playPauseButtonIcon = R.drawable.base_audio_helper_uamp_ic_play_arrow_white_24dp
            playPauseInent = playPendingIntent
        }

        builder.addAction(NotificationCompat.Action(playPauseButtonIcon, playPauseButtonTitle, playPauseInent))

        if (state.actions and PlaybackStateCompat.ACTION_SKIP_TO_NEXT != 0L) {
            builder.addAction(R.drawable.base_audio_helper_ic_skip_next_white_24dp, musicService.getString(R.string.base_audio_helper_label_next), nextPendingIntent)
        }
        val comicEpisode = AudioBookBundles.getEpisode(extras)
        comicEpisode.toString()
        val mediaStyle = MediaStyle()
        mediaStyle.setShowActionsInCompactView(notificationIndex)
        mediaStyle.setMediaSession(sessionToken)
        builder.setStyle(mediaStyle)

        // Swiping the notification away sends the stop broadcast, which onReceive turns into
        // transportControls.stop().
        builder.setDeleteIntent(stopPendingIntent)


        builder.color = accentColor

        builder.setSmallIcon(R.drawable.base_push_ic_firebase_notification)
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        // Rebuilds on every state or extras change, so this keeps updates from sounding or
        // vibrating again.
        builder.setOnlyAlertOnce(true)

        val activityCls = AudioRouter.getAudioActivityClass()
        // Tapping the notification opens the audio activity with a deep link whose query carries
        // two ints from extras; Bundle.getInt gives 0 for an absent key. The full extras also ride
        // along on the intent.
        val intent = Intent(musicService, activityCls)
        val param = StringBuilder()
        param.append("?cartoon_id=")
        param.append(extras.getInt("COMIC_DETAIL_INFO_ID_KEY"))
        param.append("&episode_index=")
        param.append(extras.getInt("CURRENT_INDEX_KEY"))
        val spmId = SpmReporter.buildMainSpm("player_audio.media_notification.0")
        param.append("&from_spmid=$spmId")

        intent.data = Uri.parse("manga://app/audio$param")
        intent.putExtras(extras)

        val contentPendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            PendingIntent.getActivity(musicService, 100, intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        else
            PendingIntent.getActivity(musicService, 100, intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        builder.setContentIntent(contentPendingIntent)

        builder.setContentTitle(AudioBookBundles.getTitle(extras))
        builder.setContentText(comicEpisode.title)

        playbackState.toString()
        val currentState = playbackState
        // Ongoing only while started and playing, so a paused notification can be dismissed.
        // Before startNotification sets started, building one takes the service out of the
        // foreground.
        if (currentState != null && started) {
            builder.setOngoing(currentState.state == PlaybackStateCompat.STATE_PLAYING)
        } else {
            musicService.stopForeground(true)
        }

        val artUrl = AudioBookBundles.getPosterUrl(extras)
        // With a poster URL present, the cover load is handed this manager, the URL and the
        // builder; without one, no image is requested.
        if (!TextUtils.isEmpty(artUrl)) {
            ImageLoader.load(artUrl, CoverBitmapCallback(this, artUrl, builder))
        }
        return builder.build()
    }


    /**
     * Follows the session and takes the notification's button broadcasts, then shows the
     * notification with the service in the foreground. Repeated calls are no-ops.
     */
    fun startNotification() {
        if (!started) {
            // Without a controller nothing is registered and started stays false, so a later call
            // can try again.
            val controller = mediaController ?: return
            // Seeding state and extras from the controller lets the first build succeed without
            // waiting for a callback.
            playbackState = controller.playbackState
            extras = controller.extras
            val filter = IntentFilter()
            listOf(ACTION_PAUSE, ACTION_PLAY, ACTION_PREV, ACTION_NEXT, ACTION_STOP).forEach { filter.addAction(it) }
            // From Android 13 a receiver must declare its export state; not exported limits it to
            // this app's broadcasts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                musicService.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                musicService.registerReceiver(this, filter)
            }
            controller.registerCallback(callback)
            // Must be set before building; otherwise buildNotification would call
            // stopForeground(true) just before startForeground.
            started = true
            buildNotification()?.let { musicService.startForeground(412, it) }
        }
    }

    fun stopNotification() {
        if (started) {

            // Cleared first so repeated calls, including the callback's own, do nothing.
            started = false
            mediaController!!.unregisterCallback(callback)
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; the catch lets teardown continue to stopForeground.
            try {
                notificationManager.cancel(412)
                musicService.unregisterReceiver(this)
            } catch (ex: IllegalArgumentException) {
                // ignore if the receiver is not registered.
            }

            musicService.stopForeground(true)
        }
    }

    /** Lets go of the session's controller when the service goes away. */
    fun release() {
        mediaController?.unregisterCallback(callback)
        mediaController = null
        transportControls = null
    }

    /**
     * Replaces the controller only when the token changed: from null to non-null, or from non-null
     * to any different value. The old controller's callback is dropped first, so session events
     * never reach this manager twice.
     */
    @Throws(RemoteException::class)
    fun updateSessionToken() {
        val freshToken = musicService.sessionToken
        if (sessionToken == null && freshToken != null || sessionToken != null && sessionToken != freshToken) {
            val ctr = mediaController
            ctr?.unregisterCallback(callback)
            sessionToken = freshToken
            if (sessionToken != null) {
                val controller = MediaControllerCompat(musicService, sessionToken!!)
                mediaController = controller

                transportControls = controller.transportControls
                // Registers only when already started; before that, startNotification does the
                // registration.
                if (started) {
                    controller.registerCallback(callback)
                }
            }
        }
    }

    /**
     * Maps each button broadcast to a transport command on the current controller; a null action
     * is ignored.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        val tag = TAG

        if (action == null) return

        val state = mediaController!!.playbackState

        if (action == MediaNotificationManager.ACTION_PAUSE) {
            transportControls!!.pause()
        } else if (action == MediaNotificationManager.ACTION_PLAY) {
            // A play tap in an error state never calls play(): NEED_PAY starts the pay flow
            // through payHelper, and other errors are ignored.
            if (state?.state == PlaybackStateCompat.STATE_ERROR) {
                if (state.errorCode == PlaybackErrorEnum.NEED_PAY.errorCode) {
                    payHelper.onNeedPay()
                }
            } else {
                transportControls!!.play()
            }
        } else if (action == MediaNotificationManager.ACTION_NEXT) {
            transportControls!!.skipToNext()
        } else if (action == MediaNotificationManager.ACTION_PREV) {
            transportControls!!.skipToPrevious()
        } else if (action == MediaNotificationManager.ACTION_STOP) {
            transportControls!!.stop()
        } else {
            // Broadcasts that match none of the handled actions are only logged.
            Logger.debug(tag, "Unknown intent ignored. Action=", action)
        }
    }

}
