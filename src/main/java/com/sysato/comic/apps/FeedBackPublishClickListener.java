package com.sysato.comic.apps;

import android.content.Intent;
import android.view.View;

/**
 * A tap on the feedback list's write button opens the feedback form; a sent message (result 1003)
 * brings the list back reloaded.
 */
final class FeedBackPublishClickListener implements View.OnClickListener {
    private final FeedBackMessageActivity activity;

    FeedBackPublishClickListener(FeedBackMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivityForResult(new Intent(activity, FeedBackSubmitActivity.class), 1000);
    }
}
