/*
 * Opens the report page for one episode comment through CommentRouter.openCommentReport, using the
 * context of the anchor view and the comment's id.
 */
package com.sysato.comic.activity;

import android.view.View;

import app.home.model.EpisodeCommentResult.EpisodeComment;
import app.navigation.CommentRouter;

class ShareClickListener implements View.OnClickListener {

    final ReadActivity activity;
    final View anchorView;
    final EpisodeComment comment;

    ShareClickListener(ReadActivity activity, View anchorView, EpisodeComment comment) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.comment = comment;
    }

    public void onClick(View view) {

        CommentRouter.openCommentReport(anchorView.getContext(), comment.id);
    }
}
