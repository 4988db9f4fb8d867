/*
 * Shows an episode's comments in a bottom sheet about 68% of the screen tall, with a list child
 * fragment and a tap area that opens a separate compose dialog. Both ids arrive as string
 * arguments and must parse to non-negative values in onCreate. Between onCreateView and
 * onDestroyView the sheet listens on EventBus and reloads the list on a player Refresh event.
 * After a successful post it reloads the list itself and posts a player Update event.
 */
package com.sysato.comic.comment

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.sysato.comic.apps.BaseDialogActivity
import com.sysato.comic.view.FixedHeightBottomSheetDialog
import app.util2.DensityUtil
import app.account2.UserSession
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import player.PlayerEvents
import databinding.VideoEpisodeCommentBinding

class VideoEpisodeCommentBottomSheetDialogFragment : BottomSheetDialogFragment() {

    private var _binding: VideoEpisodeCommentBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    private var commentListFragment: NewCommentListFragment? = null
    private lateinit var commentContent: TextView

    // 统一使用 arguments 传递参数
    private val cartoonId by lazy { arguments?.getString("cartoon_id")?.toIntOrNull() ?: -1 }
    /**
     * A missing or non-numeric argument becomes -1, which the require in onCreate rejects with an
     * IllegalArgumentException.
     */
    private val episodeId by lazy { arguments?.getString("episode_id")?.toIntOrNull() ?: -1 }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // BottomSheet 风格
        setStyle(STYLE_NORMAL, R.style.CommentBottomSheetDialog)

        // 合法性检查
        require(cartoonId >= 0 && episodeId >= 0) {
            "cartoonId or episodeId not set error ，please set cartoonId and episodeId: cartoonId:$cartoonId episodeId:$episodeId"
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // 约 68% 屏高
        val screenH = context?.resources?.displayMetrics?.heightPixels ?: 0
        // Example: a 2000 px screen gives a height of 1360 px. With no context the height is 0, so
        // the 450 dp fallback is used instead.
        val targetHeight = (screenH * 0.68f).toInt().let { if (it <= 0) DensityUtil.dpToPx(450) else it }
        return FixedHeightBottomSheetDialog(requireContext(), theme, targetHeight)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = VideoEpisodeCommentBinding.inflate(inflater, container, false)
        // Paired with the unregister in onDestroyView, so events only arrive while the binding and
        // the list reference are set.
        EventBus.getDefault().register(this)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        _binding = null
        commentListFragment = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlayerRefreshEvent(event: PlayerEvents.Refresh) {
        commentListFragment?.reloadComments()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        commentContent = binding.postContainer.findViewById(R.id.comment_content)

        commentContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            // Only the send icon changes: it is enabled for any non-empty text and disabled
            // otherwise. Taps are handled by postContainer.
            override fun afterTextChanged(s: Editable?) {
                if ((s?.length ?: 0) > 0) {
                    binding.sendIcon.setImageResource(R.drawable.ic_comment_send_enabled)
                } else {
                    binding.sendIcon.setImageResource(R.drawable.ic_comment_send_disabled)
                }
            }
        })

        binding.closeButton.setOnClickListener { onCloseClicked(it) }
        binding.postContainer.setOnClickListener { onPostClicked(it) }
    }

    private fun onCloseClicked(view: View?) = dismissAllowingStateLoss()

    /**
     * A logged-in user gets a CommentDialogFragment seeded with the current draft. Its callback
     * always writes the returned text back. Only on ok does it reload the list (if attached) and
     * post PlayerEvents.Update. Without a token, the host shows the login prompt, if the host is a
     * BaseDialogActivity.
     */
    private fun onPostClicked(v: View?) {
        if (UserSession.hasAccessToken()) {
            CommentDialogFragment.newInstance(
                episodeId = episodeId,
                defaultText = commentContent.text.toString()
            ) { ok, content ->
                commentContent.text = content
                if (ok) {
                    if (commentListFragment?.isAdded == true) {
                        commentListFragment?.reloadComments()
                    }
                    EventBus.getDefault().post(PlayerEvents.Update(1))
                }
            }.show(childFragmentManager, "video_make_episode_dialog")
        } else {
            (activity as? BaseDialogActivity)?.showLoginPromptWithCode(1016)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // 使用 episodeId，而不是 cartoonId
        commentListFragment = childFragmentManager.findFragmentById(R.id.comment_list_container) as? NewCommentListFragment
        // After recreation, the restored child is reused; returning here avoids adding a second
        // list to the container.
        if (commentListFragment != null) return
        // The list receives episodeId as an Int and refresh_enable as the string "false";
        // cartoonId is not passed.
        commentListFragment = NewCommentListFragment().apply {
            arguments = bundleOf(
                "episode_id" to episodeId,
                "refresh_enable" to "false"
            )
        }
        childFragmentManager.beginTransaction()
            .add(R.id.comment_list_container, commentListFragment!!)
            .commit()
    }

    companion object
}
