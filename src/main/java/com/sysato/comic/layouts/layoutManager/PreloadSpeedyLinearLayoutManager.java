/*
 * Extends LinearLayoutManager's adjacent prefetch so that, when scrolling toward higher positions,
 * RecyclerView's prefetcher lays out a configurable number of items beyond the one the base class
 * already registers. Callers set the total count through setAdjacentPrefetchItemCount.
 * collectAdjacentPrefetchPositions then finds the last attached child and registers the positions
 * after it. An OrientationHelper, built at construction for the orientation current then, supplies
 * the distance estimate.
 */
package com.sysato.comic.layouts.layoutManager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

public class PreloadSpeedyLinearLayoutManager extends LinearLayoutManager {
    /**
     * Items to prefetch beyond the base class's own one; it starts at zero, so until it is set the
     * manager prefetches like a plain LinearLayoutManager.
     */
    private int extraPrefetchCount =0;
    private OrientationHelper prefetchHelper;

    public PreloadSpeedyLinearLayoutManager(Context context) {
        super(context);
        initPrefetchHelper();
    }

    public PreloadSpeedyLinearLayoutManager(Context context, AttributeSet attrs,
                                            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPrefetchHelper();
    }

    private View getEdgeChild(int direction) {
        // Returns the first attached child for direction -1 and the last one otherwise; the only
        // caller checks that children exist first.
        View edgeChild = getChildAt(direction == -1 ? 0 : (getChildCount() - 1));
        return edgeChild;
    }

    private void initPrefetchHelper() {
        prefetchHelper = OrientationHelper.createOrientationHelper(this, getOrientation());
    }

    /**
     * 不包括基本的LinearLayoutManager中默认需要预拉取的item
     *
     * @param adjacentPrefetchItemCount 触发预加载的view的数量
     */
    public void setAdjacentPrefetchItemCount(int adjacentPrefetchItemCount) {
        // Counts below one are rejected; e.g. passing 3 stores 2, because the base class already
        // prefetches the first adjacent item.
        if (adjacentPrefetchItemCount < 1) {
            throw new IllegalArgumentException("adjacentPrefetchItemCount must not smaller than 1!");
        }
        //默认情况只有一个item需要预加载,其余需要再预加载的个数都需要减去默认值1
        extraPrefetchCount = adjacentPrefetchItemCount - 1;
    }

    @Override
    public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state,
                                                 RecyclerView.LayoutManager.LayoutPrefetchRegistry layoutPrefetchRegistry) {
        super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
        final int delta = (getOrientation() == HORIZONTAL) ? dx : dy;
        if (getChildCount() == 0 || delta == 0) {
            return;
        }
        final int direction = delta > 0 ? 1 : -1;
        View view = getEdgeChild(direction);
        int currentAdapterPosition = getPosition(view);
        //得到第一个不会显示到item的位置，以便后续累加以后，得到后面需要预加载item的position
        int startPrefetchPosition = currentAdapterPosition + direction;
        //仅在向下滚动时预加载startPrefetchPosition之后的几个位置
        if (direction == 1) {
            // Distance by which the last child still extends past the padded end edge; it is
            // clamped to zero below when the child is already fully inside.
            final int viewSize = prefetchHelper.getDecoratedEnd(view) - prefetchHelper.getEndAfterPadding();
            // Covers startPrefetchPosition+1 through startPrefetchPosition+extraPrefetchCount;
            // e.g. last child at 10 with a count of 3 gives extra 2, so 12 and 13 are added while
            // super covers 11.
            for (int position = startPrefetchPosition + 1;
                 position < extraPrefetchCount + startPrefetchPosition + 1; position++) {
                // Skips positions past the adapter's last item, so lists near their end register
                // fewer items.
                if (position < 0 || position >= state.getItemCount()) {
                    continue;
                }
                layoutPrefetchRegistry.addPosition(position, Math.max(0, viewSize));
            }
        }
    }

}
