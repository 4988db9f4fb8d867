package com.sysato.comic.layouts.holders;

import android.view.View;

import app.comic.viewholder.BaseViewHolder;

/** The holder of a work's row in the older lists. */
public class ComicItemHolder extends BaseViewHolder {
    public ComicItemHolder(View itemView) {
        super(itemView);
    }
}
