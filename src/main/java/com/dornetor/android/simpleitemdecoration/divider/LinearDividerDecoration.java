/*
 * Draws one Drawable as a divider between adjacent items of a RecyclerView that uses a
 * LinearLayoutManager. getItemOffsets reserves the divider's intrinsic height or width before each
 * non-first item and records the layout orientation in a field. onDraw reads that field to choose
 * a drawing loop, so correct drawing depends on offsets having been computed first.
 */
package com.dornetor.android.simpleitemdecoration.divider;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class LinearDividerDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    /**
     * Starts at 0, the same value as LinearLayoutManager.HORIZONTAL, and is updated only when
     * getItemOffsets sees an item past position 0.
     */
    private int orientation;

    public LinearDividerDecoration(Drawable divider) {
        this.divider = divider;
    }

    // Draws the dividers between the visible children
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A horizontal list needs vertical bars between columns, hence the swapped method names.
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            drawVertical(c, parent); 
        }
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawHorizontal(c, parent);
        }
    }

    // Leaves room for a divider before every item except the first
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if (parent.getChildAdapterPosition(view) != 0) {
            // The cast requires a LinearLayoutManager; any other layout manager throws
            // ClassCastException here.
            orientation = ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();

            if (orientation == LinearLayoutManager.VERTICAL) {
                outRect.top = divider.getIntrinsicHeight();
            }
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                outRect.left = divider.getIntrinsicWidth();
            }
        }
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();

        // Stops before the last visible child, so three visible children get two dividers.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount - 1; i++){
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts the divider at the child's outer bottom-margin edge, filling the gap reserved
            // as the next item's top offset; a bottom of 100 and a 2px divider give bounds 100 to
            // 102.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }
}
