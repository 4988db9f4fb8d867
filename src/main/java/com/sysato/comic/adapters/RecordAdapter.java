package com.sysato.comic.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysato.comic.R;
import com.sysato.comic.models.PurchaseRecordResult;

import java.util.List;

/**
 * The reader's purchase records: each row the work and episode, the date and the coins spent. After
 * the records, one status row tells that a page is loading, that loading failed (tap to retry) or
 * that there are none.
 */
public class RecordAdapter extends FooterListAdapter<PurchaseRecordResult.PurchaseRecord> {
    /** Load states: idle, loading a page, loading failed. */
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_FAILED = 3;

    private boolean hasMore;
    private int loadState = STATE_IDLE;
    private View.OnClickListener retryListener;
    private int screenWidth;
    private int screenHeight;
    private float density = 1f;

    public RecordAdapter(Context context, int emptyText) {
        super(context, emptyText);
    }

    public void setRetryListener(View.OnClickListener listener) {
        retryListener = listener;
    }

    public void setScreenWidth(int width) {
        screenWidth = width;
    }

    public void setScreenHeight(int height) {
        screenHeight = height;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    /** The records gathered so far (every page loaded), and whether the server holds more. */
    public void setData(List list, boolean hasMore) {
        items.clear();
        for (Object item : list) {
            items.add((PurchaseRecordResult.PurchaseRecord) item);
        }
        this.hasMore = hasMore;
        loadState = STATE_IDLE;
        notifyDataSetChanged();
    }

    public void setLoadState(int state) {
        loadState = state;
        notifyDataSetChanged();
    }

    public int getLoadState() {
        return loadState;
    }

    public boolean hasMore() {
        return hasMore;
    }

    private boolean showsStatus() {
        return loadState != STATE_IDLE || items.isEmpty();
    }

    @Override
    public int getCount() {
        return items.size() + (showsStatus() ? 1 : 0);
    }

    /** Shows one record on a record_item row: the work and episode, the date, the coins spent. */
    public static void bindRecord(View view, PurchaseRecordResult.PurchaseRecord record) {
        ((TextView) view.findViewById(R.id.record_item_title)).setText(record.title + " · " + record.episodeTitle);
        ((TextView) view.findViewById(R.id.record_item_time)).setText(DateFormat.format("yyyy-MM-dd", record.time * 1000L));
        ((TextView) view.findViewById(R.id.record_item_coins)).setText(view.getContext().getString(R.string.record_item_coins, record.coins));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < items.size()) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.record_item, parent, false);
            bindRecord(view, items.get(position));
            return view;
        }
        TextView status = convertView != null ? (TextView) convertView : new TextView(context);
        status.setGravity(Gravity.CENTER);
        status.setMinWidth(screenWidth);
        // An empty page's status fills half the screen; after records it is one row high.
        status.setMinHeight(items.isEmpty() ? screenHeight / 2 : (int) (48 * density));
        if (loadState == STATE_LOADING) {
            status.setText(R.string.record_loading);
            status.setOnClickListener(null);
        } else if (loadState == STATE_FAILED) {
            status.setText(R.string.record_retry);
            status.setOnClickListener(retryListener);
        } else {
            status.setText(emptyText);
            status.setOnClickListener(null);
        }
        return status;
    }
}
