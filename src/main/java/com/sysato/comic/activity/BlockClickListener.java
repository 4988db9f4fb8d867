/*
 * Opens a confirmation dialog for blocking a comment's author, passing itself to
 * BlockConfirmListener, which later reads the comment and activity from this object's fields.
 */
package com.sysato.comic.activity;

import android.view.View;

import app.home.model.EpisodeCommentResult.EpisodeComment;
import app.dialog4.ConfirmDialog;

class BlockClickListener implements View.OnClickListener {

    final ReadActivity activity;
    final EpisodeComment comment;

    BlockClickListener(ReadActivity activity, EpisodeComment comment) {
        this.activity = activity;
        this.comment = comment;
    }

    public void onClick(View view) {

        ConfirmDialog.Companion.newInstance(new BlockConfirmListener(this)).show(activity.getSupportFragmentManager(), "block_confirm");
    }
}
