package com.sysato.comic.apps;

import android.view.View;

/**
 * A tap on the footer of a failed page asks for that page again.
 */
final class TagResultFooterClickListener implements View.OnClickListener {
    private final SearchTagResultActivity activity;

    TagResultFooterClickListener(SearchTagResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.loadTagResults(activity.tagId);
    }
}
