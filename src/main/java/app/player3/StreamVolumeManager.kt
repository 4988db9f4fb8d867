/*
 * Watches one audio stream's volume and mute state. A broadcast receiver registered in init
 * re-reads both on each volume-change broadcast, and the listener hears only real changes. volume
 * and muted hold the last values read; release unregisters the receiver.
 */
package app.player3

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build

/**
 * Follows the volume of one audio stream of the device and tells its listener when it changes.
 */
class StreamVolumeManager(private val context: Context, val listener: Listener) {
    interface Listener {
        fun onStreamTypeChanged()
        fun onVolumeChanged(volume: Int, muted: Boolean)
    }

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * Setting streamType does not re-read or notify by itself; updateVolume has to be called after
     * it.
     */
    var streamType = AudioManager.STREAM_MUSIC

    var volume = 0
        private set

    var muted = false
        private set

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            updateVolume()
        }
    }

    init {
        val filter = IntentFilter("android.media.VOLUME_CHANGED_ACTION")
        // From Android 13 on, registering needs a flag saying whether broadcasts from outside the
        // app may reach the receiver; the system's volume broadcast needs it exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
        // Reads the starting values, which can call the listener during construction: starting
        // from 0 and unmuted, a stream at volume 7 gives onVolumeChanged(7, false) here.
        updateVolume()
    }

    fun updateVolume() {
        val newVolume = audioManager.getStreamVolume(streamType)
        val newMuted = audioManager.isStreamMute(streamType)
        if (newVolume != volume || newMuted != muted) {
            volume = newVolume
            muted = newMuted
            listener.onVolumeChanged(volume, muted)
        }
    }

    fun release() {
        context.unregisterReceiver(receiver)
    }
}
