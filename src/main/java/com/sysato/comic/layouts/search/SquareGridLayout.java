/*
 * Places square items from an ApiSquareResult on a grid whose width is split into equal columns;
 * each item supplies its cell coordinates and its width and height in cells. setAppResult rebuilds
 * the children, tags each with its item, starts an image load whose callback styles the image, and
 * routes clicks on each item's overlay to the listener. onMeasure sizes each child exactly from
 * its cell spans and makes the grid as tall as its lowest child's bottom. onLayout positions each
 * child at its coordinates times the cell size, using the cell sizes stored during the measure
 * pass.
 */
package com.sysato.comic.layouts.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.sysato.comic.R;
import com.sysato.comic.models.ApiSquareResult;
import com.sysato.comic.models.ApiSquareResult.ApiSquareItem;
import com.bravovio.image.ImageLoader;

/**
 * Grid of square items, each placed by its cell coordinates and spans.
 */
public class SquareGridLayout extends ViewGroup {
    /**
     * Static, so every instance shares it; each measure pass overwrites it with that grid's width.
     */
    public static int gridWidth = 0;//ad grid view width
    /**
     * Must be positive, because onMeasure divides the width by it; a new value takes effect on the
     * next measure pass.
     */
    public int columnCount = 2; //default is two columns
    
    private int cellWidth = 0;
    private int cellHeight = 0;
    private OnAdGroupClickListener listener;
    private ImageLoader.ImageCallback imageCallback = new ImageLoader.ImageCallback() {
        @Override
        public void onBitmapLoaded(final Object container, final Bitmap bmp) {
            if (bmp == null || container == null || !(container instanceof ImageView))
                return;
            final ImageView imgView = (ImageView) container;
            // A loaded bitmap fills the whole view: padding is removed and FIT_XY stretches it,
            // replacing the centered, padded placeholder look.
            imgView.setPadding(0, 0, 0, 0);
            imgView.setScaleType(ScaleType.FIT_XY);
            imgView.setImageBitmap(bmp);
        }

        @Override
        public void onResourceLoaded(final Object container, final int resId) {
            if (resId <= 0 || container == null || !(container instanceof ImageView))
                return;

            final ImageView imgView = (ImageView) container;
            // Resource images, such as the placeholder, are shown unscaled and centered inside a
            // 10 px padding.
            imgView.setImageResource(resId);
            imgView.setScaleType(ScaleType.CENTER);
            imgView.setPadding(10, 10, 10, 10);
        }
    };
    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag read here is the one set on the overlay in SquareItemView, because that
            // overlay is the view that owns this listener. setAdGroupListener must have been
            // called before any item is clicked.
            listener.onAdGroupClick(v, (ApiSquareItem) v.getTag());
        }
    };

    public SquareGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareGridLayout(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        gridWidth = MeasureSpec.getSize(widthMeasureSpec);
        cellWidth = gridWidth / columnCount;
        //TODO to optimize the cell proportion
        cellHeight = cellWidth / 12 * 5;

        final int childCount = getChildCount();
        int height = 0;
        for (int i = 0; i < childCount; i++) {
            SquareItemView child = (SquareItemView) getChildAt(i);
            final ApiSquareItem item = (ApiSquareItem) child.getTag();
            // item.width and item.height count cells, so a 2-by-1 item with cellWidth 540 and
            // cellHeight 225 is measured at 1080 by 225.
            final int width = item.width * cellWidth;
            final int childHeight = item.height * cellHeight;
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            		MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
            final int bottomTemp = item.yCoordinate * cellHeight + childHeight;
            // The grid's height is the greatest child bottom, and with no children it stays 0.
            height = Math.max(bottomTemp, height);
        }
        setMeasuredDimension(gridWidth, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        int left = 0;
        int top = 0;
        for (int i = 0; i < count; i++) {
            SquareItemView child = (SquareItemView) getChildAt(i);
            final ApiSquareItem item = (ApiSquareItem) child.getTag();
            final int childHeight = child.getMeasuredHeight();
            final int childWidth = child.getMeasuredWidth();
            // Positions come only from each item's cell coordinates, not from child order, so
            // overlapping coordinates produce overlapping children.
            left = item.xCoordinate * cellWidth;
            top = item.yCoordinate * cellHeight;
            final int right = left + childWidth;
            final int bottom = top + childHeight;
            child.layout(left, top, right, bottom);
        }
    }

    public void setAppResult(final ApiSquareResult apiAppResult) {
        // Earlier items are discarded, so each call replaces the whole grid.
        removeAllViews();
        for (final ApiSquareItem item : apiAppResult.items) {
            SquareItemView child = new SquareItemView(getContext(), item);
            // onMeasure and onLayout read this tag, and they cast it to ApiSquareItem for every
            // child.
            child.setTag(item);
            child.layer.setOnClickListener(itemClickListener);
            // Starts loading with search_square_item_bg as the fallback resource; imageCallback
            // then applies the bitmap or resource to this child's image view.
            ImageLoader.load(item.imageUrl, imageCallback, child.imageView, R.drawable.search_square_item_bg);
            addView(child);
        }
    }

    public void setAdGroupListener(OnAdGroupClickListener listener) {
        this.listener = listener;
    }

    /**
     * Item cell that inflates the image and an overlay layout; the overlay carries the item as its
     * tag for click handling.
     */
    private static class SquareItemView extends FrameLayout {
        public ImageView imageView;
        public LinearLayout layer;

        public SquareItemView(Context context, ApiSquareItem item) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.activity_search_block_item_view, this);
            imageView = (ImageView) this.findViewById(R.id.search_block_item_img);
            layer = (LinearLayout) this.findViewById(R.id.search_block_item_layer);
            layer.setTag(item);
        }
    }

    public interface OnAdGroupClickListener {
        void onAdGroupClick(final View v, final ApiSquareItem adGroupItem);
    }
}
