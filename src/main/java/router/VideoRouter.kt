package router

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.navigation.CommentRouter

/**
 * The video page's comments.
 */
object VideoRouter {
    /**
     * Opens the comments of a video episode. The app shows them on the episode comment page, so no
     * sheet is returned for the caller to show.
     */
    fun createCommentDialog(context: Context, manager: FragmentManager, cartoonId: String, episodeId: String): Fragment? {
        CommentRouter.openEpisodeComment(context, cartoonId.toInt(), 2, episodeId.toInt())
        return null
    }
}
