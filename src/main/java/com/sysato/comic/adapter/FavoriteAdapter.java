package com.sysato.comic.adapter;

import android.content.Context;

import com.sysato.comic.R;
import com.sysato.comic.models.ComicDetailResult;

/** A favorite's row: its title and its episode count, flagged when new episodes came. */
public class FavoriteAdapter extends BaseSwipeAdapter {

    public FavoriteAdapter(Context context) {
        super(context);
    }

    @Override
    protected String buildInfo(ComicDetailResult.ComicDetail comic) {
        String info = context.getString(R.string.p10_row_episodes, comic.episodesCount);
        return comic.favoriteNew > 0 ? info + " · " + context.getString(R.string.p10_row_new) : info;
    }
}
