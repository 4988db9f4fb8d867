/*
 * Calls onLoadMore once when a RecyclerView is idle and its last visible position has reached the
 * adapter's last item. Both scroll callbacks run the same check: they find the kind of layout
 * manager once, read the last visible position from it, and compare that with the item count minus
 * one. The loading flag blocks repeat calls after the first one. It stays set until resetLoading
 * is called, so a subclass implements onLoadMore and calls resetLoading when its load ends.
 */
package com.sysato.community.view;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    private static String TAG = EndlessRecyclerOnScrollListener.class.getCanonicalName();
    public enum LayoutManagerType {
        LINEAR,
        GRID,
        STAGGERED_GRID
    }
    /**
     * Set just before onLoadMore runs and cleared only by resetLoading, so reaching the end again
     * while a load is pending triggers nothing.
     */
    private boolean loading = false;

    /**
     * Starts at 0, the value of SCROLL_STATE_IDLE, so onScrolled checks can run before any state
     * change has been reported.
     */
    private int scrollState = 0;

    /**
     * Filled in lazily by the first callback and then reused; it is protected, so a subclass may
     * set it in advance.
     */
    protected LayoutManagerType layoutManagerType;

    /**
     * Holds one slot per span; it is allocated on first use from the span count.
     */
    private int[] lastPositions;

    private int lastVisibleItem;

    /**
     * Call this after a load finishes or fails; until then the end of the list cannot trigger
     * onLoadMore again.
     */
    public void resetLoading() {
        this.loading = false;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // While dragging or settling, this does nothing, and the check runs instead when
        // onScrollStateChanged reports idle.
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

            if (layoutManagerType == null) {
                // GridLayoutManager is tested first because it extends LinearLayoutManager; tested
                // the other way round, a grid would be tagged LINEAR.
                if (layoutManager instanceof GridLayoutManager) {
                    layoutManagerType = LayoutManagerType.GRID;
                } else if (layoutManager instanceof LinearLayoutManager) {
                    layoutManagerType = LayoutManagerType.LINEAR;
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    layoutManagerType = LayoutManagerType.STAGGERED_GRID;
                } else {
                    // Any other layout manager, or none at all (instanceof is false for null),
                    // fails here.
                    throw new RuntimeException(
                            "Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
                }
            }

            switch (layoutManagerType) {
                case LINEAR:
                    lastVisibleItem = ((LinearLayoutManager) layoutManager)
                            .findLastVisibleItemPosition();
                    break;
                case GRID:
                    lastVisibleItem = ((GridLayoutManager) layoutManager)
                            .findLastVisibleItemPosition();
                    break;
                case STAGGERED_GRID:
                    StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                    if (lastPositions == null) {
                        lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                    }
                    staggeredGridLayoutManager
                            .findLastVisibleItemPositions(lastPositions);
                    // Spans end at different positions, so the furthest one counts, e.g. spans at
                    // [10, 12, 11] give 12.
                    lastVisibleItem = findMax(lastPositions);
                    break;
            }

            int visibleItemCount = layoutManager.getChildCount();
            // This is the index of the last item: with 20 items it is 19, so a last visible
            // position of 19 fires.
            int totalItemCount = layoutManager.getItemCount() - 1;

            // The child count guard stops an empty list from firing, since its total would be -1
            // and no visible position would also be -1.
            if (visibleItemCount > 0 && scrollState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem >= totalItemCount) {
                if (loading == false) {
                    loading = true;
                    onLoadMore();
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        scrollState = newState;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManagerType == null) {
            if (layoutManager instanceof GridLayoutManager) {
                layoutManagerType = LayoutManagerType.GRID;
            } else if (layoutManager instanceof LinearLayoutManager) {
                layoutManagerType = LayoutManagerType.LINEAR;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                layoutManagerType = LayoutManagerType.STAGGERED_GRID;
            } else {
                throw new RuntimeException(
                        "Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
            }
        }

        switch (layoutManagerType) {
            case LINEAR:
                lastVisibleItem = ((LinearLayoutManager) layoutManager)
                        .findLastVisibleItemPosition();
                break;
            case GRID:
                lastVisibleItem = ((GridLayoutManager) layoutManager)
                        .findLastVisibleItemPosition();
                break;
            case STAGGERED_GRID:
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                if (lastPositions == null) {
                    lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                }
                staggeredGridLayoutManager
                        .findLastVisibleItemPositions(lastPositions);
                lastVisibleItem = findMax(lastPositions);
                break;
        }

        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount() - 1;

        if (visibleItemCount > 0 && scrollState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem >= totalItemCount) {
            if (loading == false) {
                loading = true;
                onLoadMore();
            }
        }
    }

    /**
     * Reads index 0 first, so the array must have at least one element.
     */
    private int findMax(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    /**
     * Runs at most once between calls to resetLoading.
     */
    public abstract void onLoadMore();
}
