/*
 * Binds each favorite work's cover, title and author onto a FavoriteItemView row within
 * BaseSwipeAdapter's list.
 */
package com.sysato.comic.adapter;

import android.content.Context;
import android.view.View;

import com.sysato.comic.layouts.items.FavoriteItemView;
import com.sysato.comic.models.ComicDetailResult;

/** A favorite's row (FavoriteItemView): cover, title, author, flagged when new episodes came. */
public class FavoriteAdapter extends BaseSwipeAdapter {

    public FavoriteAdapter(Context context) {
        super(context);
    }

    @Override
    protected View createRow() {
        return new FavoriteItemView(context, null);
    }

    @Override
    protected void bindRow(View row, ComicDetailResult.ComicDetail comic) {
        FavoriteItemView view = (FavoriteItemView) row;
        view.setCover(comic.imgUrl);
        view.setTitle(comic.title);
        view.setActor(comic.author);
        // Any positive favoriteNew becomes flag 1, so 3 new episodes and 1 new episode look the
        // same; zero or less gives 0.
        view.setUpdateFlag(comic.favoriteNew > 0 ? 1 : 0);
    }
}
