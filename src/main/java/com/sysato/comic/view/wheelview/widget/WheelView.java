/*
 * Runs a ListView as a picker. setSelection turns a data index into the list row to put at the
 * top. A scroll listener calls snap when scrolling stops, and snap aligns the nearest row, works
 * the data index back out and reports it. In loop mode the top row is placed near LOOP_BASE, and
 * both directions reduce row numbers by the data size. zoomMiddle scales the middle row after each
 * positioning.
 */
package com.sysato.comic.view.wheelview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.List;

import app.widget.adapter.LoopingListAdapter;

/**
 * A scrolling picker: a list showing wheelSize rows whose middle row is the chosen item. It snaps
 * to a row when the scrolling stops and then tells its listener which item is chosen.
 */
public class WheelView extends ListView {

    public enum Skin { None, Common, Holo }

    /** How the wheel looks: a background colour and the zoom of the chosen row's text. */
    public static class WheelViewStyle {
        public int backgroundColor = -1;
        /**
         * Scale of the middle row; zoomMiddle sets every other row back to 1.
         */
        public float textZoom = 1f;
        /** The Holo skin's border lines (wheel/HoloWheelDrawable); -1 = its defaults. */
        public int holoBorderColor = -1;
        public int holoBorderWidth = -1;
    }

    public interface OnWheelItemSelectedListener {
        void onItemSelected(int position, Object data);
    }

    private static final int LOOP_BASE = 25000;
    private int wheelSize = 3;
    private boolean loop;
    private Skin skin = Skin.None;
    private WheelViewStyle style = new WheelViewStyle();
    private LoopingListAdapter wheelAdapter;
    private List wheelData;
    private int currentPosition;
    private OnWheelItemSelectedListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setDivider(null);
        setVerticalFadingEdgeEnabled(false);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    snap();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setWheelSize(int wheelSize) {
        this.wheelSize = wheelSize;
        if (wheelAdapter != null) {
            wheelAdapter.setVisibleCount(wheelSize);
        }
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        if (wheelAdapter != null) {
            wheelAdapter.setLooping(loop);
        }
    }

    public void setSkin(Skin skin) {
        this.skin = skin;
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style;
        if (style.backgroundColor != -1) {
            setBackgroundColor(style.backgroundColor);
        }
    }

    public void setWheelAdapter(LoopingListAdapter adapter) {
        wheelAdapter = adapter;
        // Pushes the size, loop mode and any data set earlier, so those setters may be called
        // before or after the adapter is attached.
        adapter.setVisibleCount(wheelSize).setLooping(loop);
        if (wheelData != null) {
            adapter.setItems(wheelData);
        }
        setAdapter(adapter);
    }

    public void setWheelData(List data) {
        wheelData = data;
        if (wheelAdapter != null) {
            wheelAdapter.setItems(data);
        }
        setSelection(0);
    }

    /** New items for the wheel; the caller chooses the row again. */
    public void resetData(List data) {
        wheelData = data;
        if (wheelAdapter != null) {
            wheelAdapter.setItems(data);
        }
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        this.listener = listener;
    }

    /** The index of the chosen item in the wheel's data. */
    public int getCurrentPosition() {
        return currentPosition;
    }

    /** Puts the item at this index of the data in the middle row. */
    @Override
    public void setSelection(int position) {
        if (wheelData == null || wheelData.isEmpty()) {
            return;
        }
        // Out-of-range positions are clamped: -2 becomes 0, and 12 with 10 items becomes 9. Empty
        // or missing data leaves everything as it was.
        currentPosition = Math.max(0, Math.min(position, wheelData.size() - 1));
        int top = currentPosition;
        if (loop) {
            // Puts the chosen item wheelSize / 2 rows below the top row, counting from the
            // multiple of the data size just below LOOP_BASE. With 7 items, wheelSize 3 and
            // position 2, 25000 % 7 is 3, so top is 24997 + 2 - 1 = 24998.
            top = LOOP_BASE - LOOP_BASE % wheelData.size() + currentPosition - wheelSize / 2;
        }
        super.setSelection(top);
        zoomMiddle(top);
    }

    public void setSelectionDelayed(final int position) {
        // Posting defers the selection to a later pass of the view's message queue, after work
        // already queued there.
        post(new Runnable() {
            @Override
            public void run() {
                setSelection(position);
            }
        });
    }

    private void snap() {
        View first = getChildAt(0);
        if (first == null || wheelData == null || wheelData.isEmpty()) {
            return;
        }
        int top = getFirstVisiblePosition();
        // Rounds to the nearer row: a first row 100 pixels tall whose top sits at -60 is more than
        // half hidden, so the next row becomes the top.
        if (-first.getTop() > first.getHeight() / 2) {
            top++;
        }
        setSelectionFromTop(top, 0);
        zoomMiddle(top);
        // Reverses setSelection. In loop mode the middle row 24998 + 1 = 24999 gives 24999 % 7 = 2
        // for 7 items. Without looping, the top row number is the index, capped at the last item.
        currentPosition = loop ? (top + wheelSize / 2) % wheelData.size() : Math.min(top, wheelData.size() - 1);
        if (listener != null) {
            listener.onItemSelected(currentPosition, wheelData.get(currentPosition));
        }
    }

    private void zoomMiddle(final int top) {
        // Posted, so the rows are scaled on a later pass rather than during the positioning call.
        // The middle row is found by its list position, top + wheelSize / 2.
        post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < getChildCount(); i++) {
                    float zoom = getFirstVisiblePosition() + i == top + wheelSize / 2 ? style.textZoom : 1f;
                    getChildAt(i).setScaleX(zoom);
                    getChildAt(i).setScaleY(zoom);
                }
            }
        });
    }
}
