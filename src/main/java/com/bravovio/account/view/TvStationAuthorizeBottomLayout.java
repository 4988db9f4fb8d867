/*
 * A plain ViewGroup that builds its two children in code, a list on top and a small grey text
 * below it, and places both left-aligned at fixed margins. Sizes and gaps scale from a 1920x1080
 * reference, using the screen size read once in the constructor. onMeasure measures both children
 * and stores their sizes. onLayout turns those sizes into the two Rects and lays the children out.
 */
package com.bravovio.account.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravovio.account.R;

public class TvStationAuthorizeBottomLayout extends ViewGroup {
    
    public RecyclerView recyclerView;
    public TextView textView;
    
    public Rect recyclerRect;
    public Rect textRect;
    
    public int recyclerWidth;
    public int recyclerHeight;
    public int textWidth;
    public int textHeight;
    
    public int screenWidth;
    public int screenHeight;
    
    public int marginX;
    public int marginTop;
    public int gapY;
    
    public TvStationAuthorizeBottomLayout(Context context) {
        this(context, null);
    }
    
    public TvStationAuthorizeBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        setBackgroundResource(R.drawable.tvstation_authorize_bottom_shape);
        
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        
        recyclerView = new RecyclerView(context);
        addView(recyclerView);
        
        textView = new TextView(context);
        textView.setIncludeFontPadding(false);
        // The text size is in pixels and scales with screen height: 24 px on a 1080 px screen, 32
        // px on a 1440 px screen.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 24/1080);
        textView.setTextColor(Color.parseColor("#818181"));
        addView(textView);
    
        recyclerRect = new Rect();
        textRect = new Rect();
    }
    
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The view takes exactly the sizes its parent offers, whatever the spec mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
    
        marginX = screenWidth * 62/1920;
        marginTop = screenHeight * 28/1080;
        gapY = screenHeight * 19/1080;
    
        // The list is measured with no limits, so it reports the size its content wants.
        recyclerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        recyclerWidth = recyclerView.getMeasuredWidth();
        recyclerHeight = recyclerView.getMeasuredHeight();
        
        // The text height is forced to the same pixel value as its text size, while its width
        // stays free.
        textView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(screenHeight * 24/1080, MeasureSpec.EXACTLY));
        textWidth = textView.getMeasuredWidth();
        textHeight = textView.getMeasuredHeight();
    
        setMeasuredDimension(width, height);
    }
    
    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        // l, t, r and b are ignored, so positions are relative to this view. The text starts gapY
        // below the list's bottom.
        recyclerRect.left = marginX;
        recyclerRect.top = marginTop;
        recyclerRect.right = recyclerRect.left + recyclerWidth;
        recyclerRect.bottom = recyclerRect.top + recyclerHeight;
        
        textRect.left = marginX;
        textRect.top = recyclerRect.bottom + gapY;
        textRect.right = textRect.left + textWidth;
        textRect.bottom = textRect.top + textHeight;
        
        recyclerView.layout(recyclerRect.left, recyclerRect.top, recyclerRect.right, recyclerRect.bottom);
        textView.layout(textRect.left, textRect.top, textRect.right, textRect.bottom);
    }
    
}
