/*
 * Drives the episode fragment's UI from player callbacks: it toggles the loading view, error
 * layout, control overlay and play button, and saves the episode's progress. Playing time is
 * tracked across callbacks in the fragment's playStartTime and playEndTime: a span starts when
 * playback begins and is added to playEndTime when it stops, which is then reported and cleared.
 * isPrepared carries the buffering-or-ready state from onPlayStatusChanged to onIsPlayingChanged.
 */
package com.sysato.comic.episode

import android.view.View
import androidx.appcompat.widget.i_2
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.sysato.comic.video.R
import com.bravovio.report.SpmReportManager
import com.bravovio.report.model.SpmReportTypeEnum
import f7.RetryClickListener
import hd.AnalyticsTracker
import ki.fragmentManagerOf
import media.ake.base.player.PlayerFragment
import oj.Logger

class InlinePlayOperation(private val fragment: VideoEpisodeFragment) : PlayerFragment.PlayerCallback {
    /**
     * True after STATE_BUFFERING and false after STATE_READY; read only when playback stops, to
     * choose between the loading view and the play button.
     */
    var isPrepared = false

    /**
     * Cancels any pending episode callback, replaces the loading view with the error layout and
     * reports its exposure; onRetry may be null and is handed to the retry listener as is.
     */
    override fun showError(errorCode: Int, onRetry: (() -> Unit)?) {
        fragment.episodeCallback?.cancel()
        fragment.binding.loadingView.visibility = View.GONE
        fragment.binding.errorLayout.container.visibility = View.VISIBLE
        SpmReportManager.report(
            SpmReportTypeEnum.EXPOSE,
            AnalyticsTracker.getSpmId("player_video_v2.video_error_view.0"), fragment.buildTrackingBundle()
        )
        fragment.binding.errorLayout.retryButton.setOnClickListener(RetryClickListener(fragment, onRetry))
    }

    override fun hideLoading() {
        fragment.binding.errorLayout.container.visibility = View.GONE
        fragment.overlay.playerControlView.visibility = View.VISIBLE
        fragment.overlay.playerControlView.isEnabled = true
        fragment.overlay.playerControlView.findViewById<DefaultTimeBar>(R.id.exo_progress).isEnabled = true
        fragment.overlay.fakeSeekBar?.visibility = View.GONE
        // Starts the clock only when no span is running, so this does not reset a span that
        // onIsPlayingChanged already started.
        if (fragment.playStartTime == 0L) {
            fragment.playStartTime = System.currentTimeMillis()
        }
    }

    override fun onPlayStatusChanged(playWhenReady: Boolean, playbackState: Int, position: Long) {
        Logger.instance.log("onPlayStatusChanged = $playbackState")
        fragment.saveProgress(fragment.selectedEpisode, position)
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                isPrepared = true
                fragment.binding.loadingView.visibility = View.VISIBLE
            }
            Player.STATE_READY -> {
                isPrepared = false
                fragment.binding.loadingView.visibility = View.GONE
            }
            Player.STATE_ENDED -> {
                // While the detail menu dialog is added, reaching the end does not load the next
                // episode.
                if (fragment.fragmentManagerOf?.findFragmentByTag("detail_menu_dialog_tag")?.isAdded == true) {
                    return
                }
                if (playWhenReady) {
                    fragment.viewModel.getNextEpisode(PlayStatusNextEpisodeLoader(fragment))
                }
            }
        }
    }

    override fun onSeekStarted2() {
        fragment.pausePlayer()
    }

    override fun onPlayPauseRequested() {
        fragment.clickRetryButton()
    }

    override fun onPositionRestored(position: Long) {
        fragment.binding.loadingView.visibility = View.GONE
        fragment.overlay.reset()
        fragment.saveProgress(fragment.selectedEpisode, position)
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        Logger.instance.log("onIsPlayingChanged = $isPlaying")
        if (isPlaying) {
            fragment.binding.loadingView.visibility = View.GONE
            fragment.overlay.playBtn?.visibility = View.GONE
            fragment.episodeCallback?.cancel()
            fragment.binding.errorLayout.container.visibility = View.GONE
            // Starts the timer; the playing time is added when playback stops.
            fragment.playStartTime = System.currentTimeMillis()
        } else {
            // Zero means no span is running; e.g. a start at 10000 ms and a stop at 25000 ms adds
            // 15000 to playEndTime.
            if (fragment.playStartTime != 0L) {
                val elapsed = System.currentTimeMillis() - fragment.playStartTime
                fragment.playStartTime = 0L
                fragment.playEndTime += elapsed
            }
            if (isPrepared) {
                fragment.binding.loadingView.visibility = View.VISIBLE
            } else {
                fragment.overlay.playBtn?.visibility = View.VISIBLE
                fragment.episodeCallback?.cancel()
            }
            val videoInfo = fragment.videoInfo
            if (videoInfo != null) {
                // Sends the accumulated time in whole seconds, so 15000 ms becomes 15; with no
                // selected episode the id sent is 0.
                i_2.e(
                    videoInfo.getVideoTrackingKey(),
                    fragment.selectedEpisode?.id ?: 0,
                    2,
                    fragment.playEndTime / 1000
                )
            }
            // Cleared after every stop, even when videoInfo is null and nothing was reported.
            fragment.playEndTime = 0
        }
    }
}
