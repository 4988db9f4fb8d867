package com.sysato.comic.adapter;

import android.content.Context;

import com.sysato.comic.R;
import com.sysato.comic.models.ComicDetailResult;

/** A reading history's row: its title and the episode last read. */
public class HistoryAdapter extends BaseSwipeAdapter {

    public HistoryAdapter(Context context) {
        super(context);
    }

    @Override
    protected String buildInfo(ComicDetailResult.ComicDetail comic) {
        return context.getString(R.string.p10_row_last_read, comic.lastNaturalEpisode);
    }
}
