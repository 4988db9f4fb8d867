package com.sysato.comic.apps;

import android.view.ViewTreeObserver;

/**
 * When a laid-out page of a tag's results doesn't fill the list, the next page is asked for.
 */
final class TagResultLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final SearchTagResultActivity activity;

    TagResultLayoutListener(SearchTagResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        TagResultScrollListener.loadMoreAtEnd(activity,
                activity.tagList.getLastVisiblePosition() == activity.adapter.getCount() - 1);
    }
}
