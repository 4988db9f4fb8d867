package listener

import android.view.MotionEvent
import android.view.animation.Animation
import com.sysato.comic.helper.DragViewToFolderHelper

/** The dragged view has faded into the folder it was dropped on: the drag ends there. */
class FolderEnterAnimationListener(
    private val helper: DragViewToFolderHelper,
    private val event: MotionEvent
) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {
        DragViewToFolderHelper.finishDrag(helper, event)
    }

    override fun onAnimationRepeat(animation: Animation) {}
}
