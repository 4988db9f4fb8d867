package com.sysato.comic.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The old pages' lists of rows with one footer row after them (its own view type): the rows shown
 * so far and the text its footer shows when there are none.
 */
public abstract class FooterListAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected final int emptyText;
    protected final List<T> items = new ArrayList<>();

    protected FooterListAdapter(Context context, int emptyText) {
        this.context = context;
        this.emptyText = emptyText;
    }

    @Override
    public Object getItem(int position) {
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? 0 : 1;
    }
}
