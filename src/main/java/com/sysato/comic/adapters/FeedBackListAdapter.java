package com.sysato.comic.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sysato.comic.R;
import com.sysato.comic.models.FeedBackResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's sent feedback, newest as the server orders it: each row its date and message. While
 * loading, or when there is none, a single row tells so.
 */
public class FeedBackListAdapter extends BaseAdapter {
    /** Load states: loading from the first page, more pages to come, all loaded. */
    public static final int STATE_LOADING = 1;
    public static final int STATE_MORE = 2;
    public static final int STATE_DONE = 3;

    private final Context context;
    private final int emptyText;
    private final List<FeedBackResult.FeedBackItem> items = new ArrayList<>();
    private int loadState = STATE_DONE;

    public FeedBackListAdapter(Context context, int emptyText) {
        this.context = context;
        this.emptyText = emptyText;
    }

    /** Loading from the first page drops what the list shows. */
    public void setLoadState(int loadState) {
        this.loadState = loadState;
        if (loadState == STATE_LOADING) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    /** Adds the items not yet shown (the answer holds every page gathered so far). */
    public void appendData(List list, boolean hasMore) {
        for (int i = items.size(); i < list.size(); i++) {
            items.add((FeedBackResult.FeedBackItem) list.get(i));
        }
        loadState = hasMore ? STATE_MORE : STATE_DONE;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.isEmpty() ? 1 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.isEmpty() ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.feed_back_list_item, parent, false);
        TextView date = view.findViewById(R.id.feed_back_item_date);
        TextView message = view.findViewById(R.id.feed_back_item_message);
        if (items.isEmpty()) {
            date.setText("");
            message.setText(loadState == STATE_LOADING ? context.getString(R.string.feed_back_loading) : context.getString(emptyText));
        } else {
            FeedBackResult.FeedBackItem item = items.get(position);
            date.setText(DateFormat.format("yyyy-MM-dd", item.createdAt * 1000L));
            message.setText(item.message);
        }
        return view;
    }
}
