/*
 * Binds each history work's cover, title and author onto a HistoryItemView row within
 * BaseSwipeAdapter's list.
 */
package com.sysato.comic.adapter;

import android.content.Context;
import android.view.View;

import com.sysato.comic.layouts.items.HistoryItemView;
import com.sysato.comic.models.ComicDetailResult;

/** A reading history's row (HistoryItemView): cover, title, author and the episode last read. */
public class HistoryAdapter extends BaseSwipeAdapter {

    public HistoryAdapter(Context context) {
        super(context);
    }

    @Override
    protected View createRow() {
        return new HistoryItemView(context);
    }

    @Override
    protected void bindRow(View row, ComicDetailResult.ComicDetail comic) {
        HistoryItemView view = (HistoryItemView) row;
        view.setCover(comic.imgUrl);
        view.setTitle(comic.title);
        view.setActor(comic.author);
        // The row gets lastNaturalEpisode as it stands, with no check or conversion.
        view.setVideoHistory(comic.lastNaturalEpisode);
    }
}
