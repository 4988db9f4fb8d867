package listener

import android.view.MotionEvent
import android.view.animation.Animation
import com.sysato.comic.helper.DragViewToFolderHelper

/** The dragged view, let go outside the list, has played its exit: the drag ends cancelled. */
class FolderExitAnimationListener(
    private val helper: DragViewToFolderHelper,
    private val event: MotionEvent
) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {
        DragViewToFolderHelper.finishDrag(helper, event, true)
    }

    override fun onAnimationRepeat(animation: Animation) {}
}
