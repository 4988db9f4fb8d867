/*
 * Registers comment-related routes. EpisodeCommentActivity and EpisodeCommentDetailActivity each
 * get a fixed manga comment entry plus a truecolor.manga entry with one placeholder. The list
 * fragment, bottom-sheet dialog and webview dialog get fixed paths only.
 */
package com.bravovio.router.generated

import routerinit.UriInitializer
import app.router.Router

class UriAnnotationInit_3243e4ac80b7d8ff1b400414d7b5c019 : UriInitializer<Router> {
    override fun init(store: Router) {
        store.register("manga","comment","/episodeComment","com.sysato.comic.comment.EpisodeCommentActivity", false)
        // The placeholder here is {related_id}. The detail activity's pattern below uses
        // {commentId}.
        store.register("truecolor.manga","generalComment","/{related_id}","com.sysato.comic.comment.EpisodeCommentActivity", false)
        store.register("manga","comment","/newCommentList","com.sysato.comic.comment.NewCommentListFragment", false)
        store.register("manga","comment","/dialog/video/list/episode","com.sysato.comic.comment.VideoEpisodeCommentBottomSheetDialogFragment", false)
        store.register("manga","comment","/episodeCommentDetail","com.sysato.comic.activity.EpisodeCommentDetailActivity", false)
        store.register("truecolor.manga","likeComment","/{commentId}","com.sysato.comic.activity.EpisodeCommentDetailActivity", false)
        // This entry uses the app key rather than comment, so its full key is manga, app,
        // /comment/webview.
        store.register("manga","app","/comment/webview","com.sysato.comic.layouts.forum.WebViewCommentDialog", false)   }
}
