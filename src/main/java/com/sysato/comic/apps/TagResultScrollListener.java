package com.sysato.comic.apps;

import android.widget.AbsListView;

/**
 * A tag's result list asks for its next page once its last row shows while more are left.
 */
final class TagResultScrollListener implements AbsListView.OnScrollListener {
    private final SearchTagResultActivity activity;

    TagResultScrollListener(SearchTagResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        loadMoreAtEnd(activity, firstVisibleItem + visibleItemCount >= totalItemCount);
    }

    static void loadMoreAtEnd(SearchTagResultActivity activity, boolean lastRowShown) {
        if (lastRowShown && activity.canLoadMore && activity.adapter.hasMore()) {
            activity.canLoadMore = false;
            activity.loadTagResults(activity.tagId);
        }
    }
}
