package com.sysato.comic.apps;

import android.view.View;

/**
 * A tap on one of the feedback types (the view's id is the type): it becomes the one selected.
 */
final class FeedBackSelectClickListener implements View.OnClickListener {
    private final FeedBackSubmitActivity activity;

    FeedBackSelectClickListener(FeedBackSubmitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int type = v.getId();
        if (type != activity.feedBackType) {
            activity.unselectType(activity.feedBackType);
            activity.feedBackType = type;
            activity.selectType(type);
        }
    }
}
