/*
 * Turns the host's video list into pager pages without keeping a copy: the count and each video
 * come from the host's lambdas whenever the pager asks, so the host must call the notify methods
 * after its list changes. Each page is a VideoInfoFragment. The adapter remembers which video its
 * pages last reported as on screen, so each switch reports the old video hidden before the new one
 * visible.
 */
package media.ake.showfun.video.list

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import media.ake.showfun.model.VideoInfo
import media.ake.showfun.video.videoinfo.VideoInfoFragment

/**
 * The player's list: a page a video (its episodes' pager), the first from the episode the link
 * names. A page that starts loading stops the list's swiping until it is done.
 */
open class VideoPagerAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val setDisablePageListScrollCallback: (Boolean) -> Unit,
    private val getVideoInfo: (Int) -> VideoInfo?,
    private val getRealCurrentPosition: () -> Int,
    private val getListSize: () -> Int,
    onVideoReleased: (VideoInfo?) -> Unit,
    private val onVideoVisible: (VideoInfo?) -> Unit,
    private val onVideoHidden: (VideoInfo?) -> Unit
) : FragmentStateAdapter(fragmentManager, lifecycle) {
    /**
     * Shared by every page this adapter creates; null until a page first reports a video.
     */
    private var shown: VideoInfo? = null

    override fun getItemCount(): Int = getListSize()

    override fun createFragment(position: Int): Fragment {
        // A position the host cannot fill still gets a page, built on an empty VideoInfo.
        val video = getVideoInfo(position) ?: VideoInfo()
        return VideoInfoFragment.createInstance(
            video,
            if (position == 0) getRealCurrentPosition() else -1,
            setDisablePageListScrollCallback,
            { visible ->
                if (visible !== shown) {
                    // Compared by identity: reporting A then B calls hidden(A) and then
                    // visible(B), while reporting B again calls neither.
                    shown?.let(onVideoHidden)
                    shown = visible
                    onVideoVisible(visible)
                }
            },
            { },
            null
        )
    }

    fun notifyItemsRangeChanged(positionStart: Int, itemCount: Int) {
        notifyItemRangeChanged(positionStart, itemCount)
    }

    fun refreshItems() {
        notifyDataSetChanged()
    }
}

/** The list of one video: its page starts at the provider's episode. */
class SingleVideoPagerAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    setDisablePageListScrollCallback: (Boolean) -> Unit,
    getVideoInfo: () -> VideoInfo?,
    getRealCurrentPosition: () -> Int,
    getListSize: () -> Int,
    onVideoReleased: (VideoInfo?) -> Unit,
    onVideoVisible: (VideoInfo?) -> Unit,
    onVideoHidden: (VideoInfo?) -> Unit
) : VideoPagerAdapter(fragmentManager, lifecycle, setDisablePageListScrollCallback, { getVideoInfo() },
    getRealCurrentPosition, getListSize, onVideoReleased, onVideoVisible, onVideoHidden)
