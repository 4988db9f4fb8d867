package com.sysato.comic.apps;

import android.view.View;

/**
 * A tap on the feedback page's send button sends the message.
 */
final class FeedBackSubmitClickListener implements View.OnClickListener {
    private final FeedBackSubmitActivity activity;

    FeedBackSubmitClickListener(FeedBackSubmitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitFeedBack();
    }
}
