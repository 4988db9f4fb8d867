/*
 * Opens the page of a tapped search result through a deep link built from its id and type.
 */
package com.sysato.comic.apps;

import android.view.View;

import com.sysato.comic.models.SearchResult;

/**
 * A tapped work of a tag's results opens its page.
 */
final class TagResultItemClickListener implements View.OnClickListener {
    private final SearchTagResultActivity activity;

    TagResultItemClickListener(SearchTagResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The view's tag must be a SearchItemResult; any other tag throws here.
        SearchResult.SearchItemResult item = (SearchResult.SearchItemResult) view.getTag();
        activity.openUri(activity.buildDeepLink(item.id, item.type, false));
    }
}
