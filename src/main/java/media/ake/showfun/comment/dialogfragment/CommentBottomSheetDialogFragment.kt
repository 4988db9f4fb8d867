/*
 * Shows the comment list in a bottom sheet sized to about 68% of the screen height. The sheet
 * reads video and episode ids from string arguments, and onCreate rejects the dialog when neither
 * parses to a non-negative number. Once the activity is created, a child CommentListFragment is
 * placed in the container. Its callback writes the video title, plus the comment count when
 * positive, into the sheet's header.
 */
package media.ake.showfun.comment.dialogfragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import common.lib.core.dialog.CustomBottomSheetDialog
import common.lib.core.util.DisplayUtil
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.bravovio.router.annotation.Router
import com.bravovio.router.annotation.Routers
import media.ake.showfun.comment.R
import media.ake.showfun.comment.fragment.CommentListFragment

@Routers(
    desc = "评论列表DialogFragment",
    routers = [Router(host = "app", scheme = "showfun", path = "/comment/dialog/list")]
)
class CommentBottomSheetDialogFragment : BottomSheetDialogFragment() {
    /**
     * Parsed once from the "video_id" string argument; a missing or non-numeric value leaves -1.
     */
    private val videoId by lazy {
        var id = -1
        try {
            arguments?.getString("video_id")?.toInt()?.let {
                id = it
            }
        } catch (_: NumberFormatException) {
        }
        id
    }

    /**
     * Same parsing as videoId, from "episode_id", with -1 meaning unset.
     */
    private val episodeId by lazy {
        var id = -1
        try {
            arguments?.getString("episode_id")?.toInt()?.let {
                id = it
            }
        } catch (_: NumberFormatException) {
        }
        id
    }

    private fun checkIds() {
        // Only one id needs to be valid; for example, videoId 12 with episodeId -1 passes.
        if (videoId < 0 && episodeId < 0) {
            throw IllegalArgumentException("videoId and episodeId not set error \uff0cplease set videoId or episodeId: videoId:$videoId,episodeId:$episodeId")
        }
    }

    private fun initView() {
        requireView().findViewById<AppCompatImageView>(R.id.close).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The child fragment is replaced in comment_container, so the list lives inside this
        // sheet's layout.
        childFragmentManager.beginTransaction().replace(
            R.id.comment_container,
            CommentListFragment.newInstance(videoId, episodeId) { videoTitle, commentCount ->
                if (!videoTitle.isNullOrEmpty()) {
                    val title = StringBuilder().apply {
                        append(videoTitle)
                        // For example, the title "Foo" with a count of 12 becomes "Foo 12", while
                        // a null or zero count leaves just "Foo".
                        if (commentCount != null && commentCount > 0) {
                            append(" ")
                            append(commentCount)
                        }
                    }
                    requireView().findViewById<TextView>(R.id.comment_title).let {
                        it.text = title.toString()

                    }
                }
            }).commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CommentTheme_CustomBottomSheetDialogTheme)
        // Checked in onCreate so that bad arguments fail before any view or dialog is built.
        checkIds()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var height = context?.resources?.displayMetrics?.heightPixels ?: 0
        // With no context the height stays 0, and the fallback below supplies 450dp.
        height = (height * 0.68f).toInt()
        if (height <= 0) {
            height = DisplayUtil.dpToPx(450)
        }

        // The theme set in onCreate and the computed height are passed to the custom dialog.
        return CustomBottomSheetDialog(context!!, theme, height)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.layout_comment_dialog, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

}
