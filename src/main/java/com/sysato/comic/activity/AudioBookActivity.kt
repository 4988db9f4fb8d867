package com.sysato.comic.activity

import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.widget.Button
import android.widget.TextView
import api.RequestCodes
import app.api3.VideoApi
import audiobook.AudioBookBundles
import com.sysato.comic.base.ui.R
import com.sysato.comic.models.ComicDetailResult

/**
 * The audio book page (manga://app/audio, truecolor.manga://read/4/{cartoon_id},
 * readEpisode/4/{cartoon_id}/{episode_index}, soundFiction/{cartoon_id}/{episode_index}/{autoplay}).
 * MusicService plays the book: once the page is connected to it, it asks for the episode, with the
 * book's details, unless that episode is already playing, and shows the book and the playback
 * state. The float button and the media notification lead back here.
 */
class AudioBookActivity : FloatButtonBaseActivity() {
    private val titleView by lazy { findViewById<TextView>(R.id.audio_book_title) }
    private val stateView by lazy { findViewById<TextView>(R.id.audio_book_state) }
    private val playButton by lazy { findViewById<Button>(R.id.audio_book_play) }

    /** The launch's extras: the session's own when the float button or the notification opened the page. */
    private val launchExtras: Bundle by lazy { intent.getBundleExtra("cartoon_extras") ?: intent.extras ?: Bundle() }
    private val cartoonId by lazy { intent.getStringExtra("cartoon_id")?.toIntOrNull() ?: AudioBookBundles.getCartoonId(launchExtras) }
    private val episodeIndex by lazy {
        intent.getStringExtra("episode_index")?.toIntOrNull() ?: AudioBookBundles.getEpisodeIndex(launchExtras).takeIf { it > 0 } ?: 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_book)
        playButton.setOnClickListener {
            val controller = MediaControllerCompat.getMediaController(this) ?: return@setOnClickListener
            if (controller.playbackState?.state == PlaybackStateCompat.STATE_PLAYING) {
                controller.transportControls.pause()
            } else {
                controller.transportControls.play()
            }
        }
    }

    /** The page keeps the session until it is destroyed, so playback goes on behind it. */
    override fun isDisconnectToMusicServiceInOnStopOrOnDestroy(): Boolean = false

    override fun onSessionConnected() {
        val controller = MediaControllerCompat.getMediaController(this) ?: return
        val playing = controller.extras
        if (playing != null && AudioBookBundles.getCartoonId(playing) == cartoonId
            && AudioBookBundles.getEpisodeIndex(playing) == episodeIndex) {
            onExtrasChanged(playing)
            onPlaybackStateChanged(controller.playbackState)
        } else if (intent.getStringExtra("place_holder") != "false") {
            // The player pages the book's episodes by their count, and the float button and the
            // notification show its title and poster: the launch carries none of them, the details do.
            VideoApi.requestComicChapters(cartoonId, false, RequestCodes.DETAIL_REQUEST) { response ->
                val book = (response?.result as? ComicDetailResult)?.data ?: return@requestComicChapters
                MediaControllerCompat.getMediaController(this)?.transportControls?.playFromMediaId(
                    "$cartoonId/$episodeIndex", AudioBookBundles.buildBookBundle(book, episodeIndex, launchExtras))
            }
        }
    }

    override fun onExtrasChanged(extras: Bundle?) {
        titleView.text = extras?.let { AudioBookBundles.getTitle(it) ?: AudioBookBundles.getEpisode(it)?.title }
    }

    override fun onPlaybackStateChanged(playbackState: PlaybackStateCompat?) {
        val playing = playbackState?.state == PlaybackStateCompat.STATE_PLAYING
        stateView.text = getString(if (playing) R.string.audio_book_playing else R.string.audio_book_paused)
        playButton.setText(if (playing) R.string.base_audio_helper_label_pause else R.string.base_audio_helper_label_play)
    }
}
