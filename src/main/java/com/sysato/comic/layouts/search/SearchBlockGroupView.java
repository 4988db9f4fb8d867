/*
 * Places one child per square item on a grid. Column width is the group's width divided by
 * columnCount, and row height is 5/12 of a column width. setAppResult rebuilds the children and
 * tags each one with its item. onMeasure and onLayout read the row, column and spans from that
 * tag, and onMeasure must run first because it sets the column width and row height that onLayout
 * uses.
 */
package com.sysato.comic.layouts.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.sysato.comic.R;
import com.sysato.comic.models.ApiSquareResult;
import com.sysato.comic.models.ApiSquareResult.ApiSquareItem;
import com.bravovio.b.f;
import com.bravovio.b.j;

public class SearchBlockGroupView extends ViewGroup {

    /**
     * Divisor for columnWidth, so it must be non-zero before the first measure pass.
     */
    public int columnCount = 2;
    /**
     * Static, so the last measured width is shared by every instance of this class.
     */
    public static int viewWidth = 0;
    private int columnWidth = 0;
    private int rowHeight = 0;
    AdGroupListener adGroupListener;
    
    private j imageLoadCallback = new BlockImageListener(this);
    
    private View.OnClickListener itemClickListener = new BlockClickListener(this);

    public SearchBlockGroupView(Context context) {
        this(context,null);
    }

    public SearchBlockGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        
        int count = this.getChildCount();
        for (int i = 0 ; i < count; i++) {
            
            // Each child must be a SearchSquareItemView tagged with its ApiSquareItem, as
            // setAppResult builds them.
            SearchSquareItemView view = (SearchSquareItemView) getChildAt(i); 
            ApiSquareItem info = (ApiSquareItem) view.getTag();
           
            int h = view.getMeasuredHeight();
            int w = view.getMeasuredWidth();
            // Position comes only from the item's cell: column 1, row 2 with columnWidth 360 and
            // rowHeight 150 gives left 360, top 300.
            int left = info.column * columnWidth;
            int top = rowHeight * info.row; 
            
            view.layout(left, top, left + w, top + h);
            
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        columnWidth = viewWidth / columnCount;
        // Divides before multiplying, so the remainder is dropped first: 360 gives 30 * 5 = 150,
        // and 365 also gives 150.
        rowHeight = columnWidth / 12 * 5;
        
        int h = 0;
        int count = this.getChildCount();
        for (int i = 0 ; i < count; i++) {
            
            SearchSquareItemView view = (SearchSquareItemView) getChildAt(i); 
            ApiSquareItem info = (ApiSquareItem) view.getTag();
            
            // Spans count cells: columnSpan 2 and rowSpan 2 at 360 by 150 give an exact 720 by
            // 300.
            int w = info.columnSpan * columnWidth;
            int itemHeight = info.rowSpan * rowHeight; 
            
            int wSpecMode = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            int hSpecMode = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
            view.measure(wSpecMode, hSpecMode);
            
            // the group is as tall as its lowest item
            h = Math.max(info.row * rowHeight + itemHeight, h);
        }
        
        setMeasuredDimension(viewWidth, h);
    }

    
    public void setAdGroupListener(AdGroupListener adGroupListener){
        this.adGroupListener = adGroupListener;
    }
    public void setAppResult(ApiSquareResult t){

        // Clearing first makes a repeated call replace the grid rather than append to it.
        this.removeAllViews();
        
        for(ApiSquareItem info:t.items){
            
            SearchSquareItemView view = new SearchSquareItemView(getContext(), info);
            view.setTag(info);
            view.clickView.setOnClickListener(itemClickListener);
            f.a(info.imageUrl, imageLoadCallback, view.imageView, 
                    R.drawable.search_square_item_bg);
            this.addView(view);
        }
        
    }
    
}
