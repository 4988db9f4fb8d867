/*
 * Shows a video's episode list in a bottom sheet by hosting a child VideoEpisodesListFragment, and
 * passes episode taps to the player or to a listener. newInstance puts the video id, its hashCode
 * and the current episode id into arguments and sets the callbacks, controller and view model
 * directly as fields. onCreate finds the video again through VideoInfoRepository and picks the
 * current episode by id, and onActivityCreated then builds the child list with those values.
 * updatePlayState and setCurrentEpisode pass on to that child and need the view to exist. Once the
 * view is posted, the sheet is made non-cancelable and touches outside it go to the activity.
 */
package media.ake.showfun.video.videoinfo.dialog

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Matrix
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentContainerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import media.ake.showfun.model.VideoEpisode
import media.ake.showfun.video.R
import media.ake.showfun.video.videoinfo.VideoInfoViewModel

import media.ake.showfun.model.VideoInfo
import app.shared.base.store.VideoInfoRepository
import app.shared.core.video.player.PlaybackController
import app.shared.core.video.episode.list.EpisodeListContract

class EpisodesListDialogFragment : BottomSheetDialogFragment(), EpisodeListContract {

    private var currentEpisode: VideoEpisode? = null
    private var videoDetail: VideoInfo? = null

    private var dismissCallback: (() -> Unit)? = null
    private var episodeSelectedListener: ((VideoEpisode) -> Unit)? = null
    /**
     * Starts as an empty lambda rather than null, until newInstance assigns whatever it is given.
     */
    private var pageRequestCallback: ((Int) -> Unit)? = {}

    /**
     * Set only by newInstance or setPlayOperation and not kept in arguments, like viewModel and
     * the callbacks.
     */
    private var playOperation: PlaybackController? = null
    private var viewModel: VideoInfoViewModel? = null

    override fun setPlayOperation(playOperation: PlaybackController?) {
        this.playOperation = playOperation
    }

    override fun updatePlayState(videoEpisode: VideoEpisode?, isPlaying: Boolean) {
        // Looks up the child by the container's id. The safe cast yields null while no list
        // fragment is attached, so the call is skipped.
        val fragment = childFragmentManager.findFragmentById(
            requireView().findViewById<FragmentContainerView>(R.id.episode_list_container).id
        ) as? VideoEpisodesListFragment
        fragment?.updatePlayState(videoEpisode, isPlaying)
    }

    override fun getTheme(): Int = R.style.TransBottomSheetDialogStyle

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // After super, the sheet view's parent gets a transparent background.
        super.onActivityCreated(savedInstanceState)

        (view?.parent as? View)?.setBackgroundColor(
            ResourcesCompat.getColor(
                resources,
                android.R.color.transparent,
                null
            )
        )

        val subTitle = requireView().findViewById<TextView>(R.id.subtitle)
        subTitle.text = videoDetail?.title

        val container = requireView().findViewById<FragmentContainerView?>(R.id.episode_list_container)
        container?.let {
            childFragmentManager.beginTransaction().apply {
                // replace, not add, so only one list fragment sits in the container. The second
                // lambda reports playing only for the identical episode object while the
                // controller plays, and false when there is no controller.
                replace(
                    it.id,
                    VideoEpisodesListFragment.newInstance(
                        videoDetail,
                        currentEpisode,
                        viewModel,
                        {
                            // Identity check against the controller's episode. Tapping the episode
                            // that is playing pauses it through togglePlay. Tapping it while it is
                            // paused does nothing. Any other non-null episode goes to
                            // episodeSelectedListener.
                            if (it === playOperation?.currentEpisode()) {
                                playOperation?.takeIf { p -> p.isPlaying() }?.togglePlay()
                            } else {
                                it?.let { item -> episodeSelectedListener?.invoke(item) }
                            }
                        },
                        { it === playOperation?.currentEpisode() && playOperation?.isPlaying() ?: false },
                        pageRequestCallback
                    )
                )
            }.commit()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val videoId = arguments?.getString("video_id")
        val videoHash = arguments?.getInt("video_hash")
        // The video is found by hash and kept only when its id also matches the stored id.
        // currentEpisode stays null when the video is missing or no episode id matches.
        videoDetail = VideoInfoRepository.findByHash(videoHash)
        if (videoDetail != null && videoId == videoDetail?.id) {
            val episodeId = arguments?.getString("episode_id")
            videoDetail?.episodes?.let {
                currentEpisode = it.firstOrNull {
                    it.id == episodeId
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_fragment_choose_episode, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallback?.invoke()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Posted so that touch_outside in the dialog's decor view is looked up after the current
        // layout pass, not during onViewCreated.
        this.view?.post {
            setCancelable(false)
        }
        requireView().findViewById<AppCompatImageView>(R.id.close).setOnClickListener {
            // Dismissing ends in onDismiss, which runs dismissCallback.
            dismissAllowingStateLoss()
        }
    }

    // When not cancelable, touches outside the sheet are forwarded to the activity.
    @SuppressLint("ClickableViewAccessibility")
    override fun setCancelable(cancelable: Boolean) {
        // Cancelable: this listener returns false, so it never consumes a touch on the outside
        // area.
        if (cancelable) {
            dialog?.window?.decorView?.findViewById<View?>(R.id.touch_outside)
                ?.setOnTouchListener(PassThroughTouchListener)
        } else {
            dialog?.window?.decorView?.findViewById<View?>(R.id.touch_outside)
                ?.setOnTouchListener { v, event ->
                    val xy = intArrayOf(0, 0)
                    v.getLocationOnScreen(xy)
                    val offsetY = TypedValue.complexToDimensionPixelSize(
                        TypedValue().data,
                        resources.displayMetrics
                    )

                    // Shift the event by the view's position on screen before dispatching it
                    val offset = Matrix()
                    // Shifts the event from touch_outside's local coordinates into screen space.
                    // For example, with the view at screen y 80, a touch at local y 200 is sent to
                    // the activity at 280 plus offsetY. Returning true keeps the dialog from
                    // handling it too.
                    offset.setTranslate(0f, (offsetY + xy[1]).toFloat())
                    event.transform(offset)
                    activity?.dispatchTouchEvent(event)
                    true
                }
        }
    }

    /**
     * One shared stateless listener. Returning false leaves each touch unconsumed.
     */
    object PassThroughTouchListener : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            return false
        }
    }

    /**
     * Same lookup as updatePlayState. Nothing happens if the child list is not attached.
     */
    override fun setCurrentEpisode(videoEpisode: VideoEpisode?) {
        val fragment = childFragmentManager.findFragmentById(
            requireView().findViewById<FragmentContainerView>(R.id.episode_list_container).id
        ) as? VideoEpisodesListFragment
        fragment?.setCurrentEpisode(videoEpisode)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        fun newInstance(
            videoDetail: VideoInfo?,
            currentEpisode: VideoEpisode?,
            viewModel: VideoInfoViewModel?,
            playOperation: PlaybackController?,
            dismissCallback: (() -> Unit)?,
            episodeSelectedListener: ((VideoEpisode) -> Unit)?,
            pageRequestCallback: ((Int) -> Unit)?,
        ) = EpisodesListDialogFragment().apply {
            // Only the identifiers go into arguments. onCreate turns them back into objects.
            arguments = bundleOf(
                "video_id" to videoDetail?.id,
                "video_hash" to videoDetail?.hashCode(),
                "episode_id" to currentEpisode?.id,
            )
            // These dependencies stay as plain fields and are not put in the Bundle.
            this.viewModel = viewModel
            this.playOperation = playOperation
            this.dismissCallback = dismissCallback
            this.episodeSelectedListener = episodeSelectedListener
            this.pageRequestCallback = pageRequestCallback
        }
    }
}
