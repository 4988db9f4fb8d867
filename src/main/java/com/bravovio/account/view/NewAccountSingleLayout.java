/*
 * Builds a full-screen single-account page on MeasuredLayout as a vertical stack: a header at the
 * top-left, then a list, an auth text, a login text and a more-accounts footer, each centred
 * across the width. measureChildren sets the page to the screen size and works out each child's
 * size. layoutRects stacks the Rects downward, taking each top from the Rect above it. The
 * onMeasure and onLayout overrides then hand those sizes and Rects to the children.
 */
package com.bravovio.account.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravovio.account.R;

public class NewAccountSingleLayout extends MeasuredLayout {
    
    public NewAccountSingleHeaderLayout headerView;
    public RecyclerView recyclerView;
    public TextView authView;
    public TextView loginView;
    public TextView moreView;
    
    public Rect headerRect;
    public Rect recyclerRect;
    public Rect authRect;
    public Rect loginRect;
    public Rect moreRect;
    
    public int headerWidth;
    public int headerHeight;
    public int recyclerWidth;
    public int recyclerHeight;
    public int authWidth;
    public int authHeight;
    public int loginWidth;
    public int loginHeight;
    public int footerWidth;
    public int footerHeight;
    
    public NewAccountSingleLayout(Context context) {
        this(context, null);
    }
    
    /**
     * Inflates the page layout, fetches the five children by id and sets the page background
     * colour.
     */
    public NewAccountSingleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        LayoutInflater.from(context).inflate(R.layout.new_single_account_layout, this);
        
        this.headerView = findViewById(R.id.single_header_layout);
        this.recyclerView = findViewById(R.id.recycler);
        this.authView = findViewById(R.id.tv_auth);
        this.loginView = findViewById(R.id.tv_login);
        this.moreView = findViewById(R.id.tv_more_accout);
        
        setBackgroundColor(context.getResources().getColor(R.color.new_single_account_layout_bg));
    }
    
    @Override
    public final void initRects() {
        this.headerRect = new Rect();
        this.recyclerRect = new Rect();
        this.authRect = new Rect();
        this.loginRect = new Rect();
        this.moreRect = new Rect();
    }
    
    @Override
    public final void measureChildren() {
        // The page size is set here, before layoutRects uses measuredWidth for centring.
        measuredWidth = screenWidth;
        measuredHeight = screenHeight;
    
        wrapContent(headerView);
        headerWidth = headerView.getMeasuredWidth();
        headerHeight = headerView.getMeasuredHeight();
        
        // The list size comes from the screen: on a 1080x1920 screen it is 1080*584/640 = 985 wide
        // and 1920*140/1134 = 237 tall.
        recyclerWidth = screenWidth * 584/640;
        recyclerHeight = screenHeight * 140/1134;
    
        // The auth text may be no wider than the list, so long text wraps within that width.
        authView.measure(MeasureSpec.makeMeasureSpec(recyclerWidth, MeasureSpec.AT_MOST),
                         MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        authWidth = authView.getMeasuredWidth();
        authHeight = authView.getMeasuredHeight();
        
        wrapContent(loginView);
        // The login text is stretched to the list's width, and only its height comes from
        // measuring.
        loginWidth = recyclerWidth;
        loginHeight = loginView.getMeasuredHeight();
        
        wrapContent(moreView);
        footerWidth = moreView.getMeasuredWidth();
        footerHeight = moreView.getMeasuredHeight();
        
    }
    
    @Override
    public final void layoutRects() {
        // The header is pinned to the top-left corner and keeps its own wrapped size.
        headerRect.left = 0;
        headerRect.right = headerRect.left + headerWidth;
        headerRect.top = 0;
        headerRect.bottom = headerRect.top + headerHeight;
        
        // Centres the list: on a 1080 px page its left edge is (1080-985)/2 = 47.
        recyclerRect.left = (measuredWidth - recyclerWidth) / 2;
        recyclerRect.right = recyclerRect.left + recyclerWidth;
        recyclerRect.top = headerRect.bottom + padding * 2;
        recyclerRect.bottom = recyclerRect.top + recyclerHeight;
        
        authRect.left = (measuredWidth - authWidth) / 2;
        authRect.right = authRect.left + authWidth;
        // Each row after the list starts padding below the bottom of the Rect above it.
        authRect.top = recyclerRect.bottom + padding;
        authRect.bottom = authRect.top + authHeight;
    
        loginRect.left = (measuredWidth - loginWidth) / 2;
        loginRect.right = loginRect.left + loginWidth;
        loginRect.top = authRect.bottom + padding;
        loginRect.bottom = loginRect.top + loginHeight;
        
        moreRect.left = (measuredWidth - footerWidth) / 2;
        moreRect.right = moreRect.left + footerWidth;
        // The footer uses a wider gap of margin*2 below the login text.
        moreRect.top = loginRect.bottom + margin * 2;
        moreRect.bottom = moreRect.top + footerHeight;
    }
    
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        measureChild(headerView, headerWidth, headerHeight);
        measureChild(recyclerView, recyclerWidth, recyclerHeight);
        measureChild(authView, authWidth, authHeight);
        measureChild(loginView, loginWidth, loginHeight);
        measureChild(moreView, footerWidth, footerHeight);
        
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
    
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    
        layoutChild(headerView, headerRect);
        layoutChild(recyclerView, recyclerRect);
        layoutChild(authView, authRect);
        layoutChild(loginView, loginRect);
        layoutChild(moreView, moreRect);
    }
}
