/*
 * On confirmation, takes the comment held by its BlockClickListener and calls
 * CommentApi.loadUserProfile with that comment's userId. The reply goes to BlockResultCallback,
 * which reaches the activity back through this chain.
 */
package com.sysato.comic.activity;

import android.view.View;

import app.api2.CommentApi;
import app.home.model.EpisodeCommentResult.EpisodeComment;

class BlockConfirmListener implements View.OnClickListener {

   final BlockClickListener clickListener;

    BlockConfirmListener(BlockClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void onClick(View view) {

        EpisodeComment episodeComment = clickListener.comment;

        CommentApi.loadUserProfile(episodeComment.userId, new BlockResultCallback(this));
    }
}
