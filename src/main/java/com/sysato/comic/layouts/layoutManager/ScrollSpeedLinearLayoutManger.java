/*
 * Replaces the default smooth scroll with a LinearSmoothScroller that aligns the target item with
 * the top of the list rather than the nearest edge.
 */
package com.sysato.comic.layouts.layoutManager;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollSpeedLinearLayoutManger extends LinearLayoutManager {

    public ScrollSpeedLinearLayoutManger(Context context) {
        super(context);
    }


    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller speedyScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                // SNAP_TO_START puts the item's top at the list's padded top, whether it starts
                // above or below the viewport.
                return LinearSmoothScroller.SNAP_TO_START;
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegates direction to the layout manager so the scroller knows which way to
                // move while the target is not yet laid out.
                return ScrollSpeedLinearLayoutManger.this.computeScrollVectorForPosition(targetPosition);
            }
        };

        speedyScroller.setTargetPosition(position);
        startSmoothScroll(speedyScroller);
    }
}
