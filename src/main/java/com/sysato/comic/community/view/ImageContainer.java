/*
 * Shows up to three remote images as equal squares in a single row, sized from the layout's
 * measured width. measureContent derives the square side and row height from measuredWidth and the
 * shared item spacing, and layoutContent turns them into three cell rectangles. onMeasure and
 * onLayout then size and place the image views from that shared state, so measureContent must run
 * before onMeasure reads cellSize, and cellRects must be filled before onLayout. setImages decides
 * which of the three views are shown and what each one loads.
 */
package com.sysato.comic.community.view;

import app.model.CommentInfo;

import view.foreground.ForegroundLayout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ImageContainer extends ForegroundLayout
{
    /**
     * Slot i of imageViews is always laid out by cellRects[i], and the constructor adds the views
     * in slot order.
     */
    private SimpleDraweeView[] imageViews = new SimpleDraweeView[3];
    private Rect[] cellRects = new Rect[3];
    /**
     * Side of each square cell in pixels, set by measureContent and read both for the child
     * measure specs and for the rectangles.
     */
    private int cellSize;
    private int measuredHeight2;
    private int spacing;

    public ImageContainer(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        for (int i = 0; i < 3; i++)
        {
            imageViews[i] = new SimpleDraweeView(context);
            cellRects[i] = new Rect();
            addView(imageViews[i]);
        }

    }

    // Places the three square cells in a row, separated by one and a half spacings.
    @Override
    public void layoutContent(boolean changed, int left, int top, int right, int bottom)
    {
        if (imageViews != null)
        {
            for (int index = 0; index < imageViews.length; index++)
            {
                Rect rect;
                // Each cell starts from the right edge of the one before it, so these branches
                // depend on running in index order.
                if (index == 0)
                {
                    rect = cellRects[index];
                    rect.left = 0;
                    rect.right = cellSize;
                    rect.top = 0;
                    rect.bottom = cellSize;
                } else
                if (index == 1)
                {
                    rect = cellRects[1];
                    int previousRight = cellRects[0].right;
                    int gap = spacing;
                    // The gap is spacing plus half of it, rounded down, so spacing 10 gives 15 and
                    // spacing 5 gives 7.
                    rect.left = previousRight + (gap + gap / 2);
                    cellRects[index].right = cellRects[index].left + cellSize;
                    cellRects[index].top = 0;
                    cellRects[index].bottom = cellSize;
                } else
                if (index == 2)
                {
                    rect = cellRects[2];
                    int previousRight = cellRects[1].right;
                    int gap = spacing;
                    // With measuredWidth 300 and spacing 10, cellSize is 90 and the cells span 0
                    // to 90, 105 to 195 and 210 to 300.
                    rect.left = previousRight + (gap + gap / 2);
                    cellRects[index].right = cellRects[index].left + cellSize;
                    cellRects[index].top = 0;
                    cellRects[index].bottom = cellSize;
                }
            }

        }
    }

    @Override
    public void measureContent()
    {
        int i = ForegroundLayout.itemSpacing;
        spacing = i;
        // Three spacings are reserved to match the two gaps of one and a half spacings each, so
        // (300 - 30) / 3 = 90, and integer division drops any remainder.
        cellSize = (measuredWidth - i * 3) / 3;
        measuredHeight2 = cellSize;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // Children are placed from cellRects as they stand once the superclass layout returns.
        super.onLayout(changed, left, top, right, bottom);
        if (imageViews != null)
        {
            int index = 0;
            while (index < imageViews.length) 
            {
                imageViews[index].layout(cellRects[index].left, cellRects[index].top, cellRects[index].right, cellRects[index].bottom);
                index++;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (imageViews != null)
        {
            SimpleDraweeView views[] = imageViews;
            int count = views.length;
            int index = 0;
            while (index < count) 
            {
                // Each image is forced into a cellSize square whatever its source size.
                views[index].measure(MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY));
                index++;
            }
        }
        setMeasuredDimension(measuredWidth, measuredHeight2);
    }

    @Override
    public void onSetupViews()
    {
    }

    /**
     * Elements must be CommentInfo.ImageUrl and there may be at most three, because element k goes
     * straight to imageViews[k].
     */
    public void setImages(List list)
    {
        if (list == null || list.size() == 0)
        {
            SimpleDraweeView views[] = imageViews;
            int count = views.length;
            for (int j = 0; j < count; j++)
            {
                views[j].setVisibility(View.GONE);
            }

            invalidateLayoutRecursive();
            return;
        }
        // Hiding every view first keeps slots past the list's length gone when a shorter list
        // follows a longer one.
        for (int k = 0; k < 3; k++)
        {
            imageViews[k].setVisibility(View.GONE);
        }

        int size = list.size();
        for (int index = 0; index < size; index++)
        {
            imageViews[index].setVisibility(View.VISIBLE);
            AbstractDraweeController draweecontroller = Fresco.newDraweeControllerBuilder().setUri(((CommentInfo.ImageUrl)list.get(index)).url).build();
            // A fresh hierarchy with the placeholder drawable is built for each image and shows
            // until its URL loads.
            GenericDraweeHierarchy genericdraweehierarchy = (new GenericDraweeHierarchyBuilder(getResources())).setPlaceholderImage(com.sysato.comic.base.ui.R.drawable.W).build();
            imageViews[index].setHierarchy(genericdraweehierarchy);
            imageViews[index].setController(draweecontroller);
        }

    }
}
