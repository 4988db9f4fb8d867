/*
 * Arranges a single-account screen on top of MeasuredLayout as a centred column: a round avatar,
 * then a content block, a login text inside the lower part of that block, and a more-accounts text
 * below it. measureChildren fills the width and height fields. layoutRects derives the Rects in a
 * fixed order, because each one leans on an earlier one. onMeasure and onLayout then apply those
 * values to the children.
 */
package com.bravovio.account.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.alibaba.fastjson.serializer.b_2;
import com.bravovio.account.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class AccountSingleLayout extends MeasuredLayout {
    
    public CircleImageView avatarView;
    public AccountSingleContentLayout contentView;
    public TextView loginView;
    public TextView moreView;
    
    public Rect avatarRect;
    public Rect contentRect;
    public Rect loginRect;
    public Rect moreRect;
    
    public int avatarWidth;
    public int avatarHeight;
    public int contentWidth;
    public int contentHeight;
    public int loginWidth;
    public int loginHeight;
    public int moreWidth;
    public int moreHeight;
    
    public AccountSingleLayout(Context context) {
        this(context, null);
    }
    
    /**
     * Inflates the single-account layout, looks up its four children by id and paints the
     * background from a colour resource.
     */
    public AccountSingleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    
        LayoutInflater.from(context).inflate(R.layout.single_account_layout, this);
        
        this.avatarView = findViewById(R.id.iv_avatar);
        this.contentView = findViewById(R.id.single_content_layout);
        this.moreView = findViewById(R.id.tv_more_accout);
        this.loginView = findViewById(R.id.tv_login);
        
        setBackgroundColor(context.getResources().getColor(R.color.text_item_bg));
    }
    
    @Override
    public final void initRects() {
        this.avatarRect = new Rect();
        this.contentRect = new Rect();
        this.moreRect = new Rect();
        this.loginRect = new Rect();
    }
    
    @Override
    public final void measureChildren() {
        // The avatar is square and sized from a dimension resource rather than from the screen.
        avatarWidth = avatarHeight = getResources().getDimensionPixelSize(R.dimen.single_avatar_width);
        wrapContent(contentView);
        contentWidth = contentView.getMeasuredWidth();
        contentHeight = contentView.getMeasuredHeight();
        wrapContent(moreView);
        moreWidth = moreView.getMeasuredWidth();
        moreHeight = moreView.getMeasuredHeight();
    
        // The view claims the full screen height, whatever its content needs.
        measuredHeight = screenHeight;
    
        wrapContent(loginView);
        // The login text is made topGap wider than the content block (for example 600 + 20 = 620),
        // while its height stays as measured.
        loginWidth = contentWidth + topGap;
        loginHeight = loginView.getMeasuredHeight();
    }
    
    @Override
    public final void layoutRects() {
        // The avatar sits margin*3 from the top and is centred across the width: a width of 1080
        // with a 200 px avatar gives a left edge of (1080-200)/2 = 440.
        avatarRect.top = margin * 3;
        avatarRect.bottom = avatarRect.top + avatarHeight;
        avatarRect.left = (measuredWidth - avatarWidth) / 2;
        avatarRect.right = avatarRect.left + avatarWidth;

        // The content's top is derived from the avatar's height and top, so avatarRect must be set
        // before this line.
        contentRect.top = b_2.a(avatarHeight, 3, 4, avatarRect.top);
        contentRect.bottom = contentRect.top + contentHeight;
        contentRect.left = (measuredWidth - contentWidth) / 2;
        contentRect.right = contentRect.left + contentWidth;
    
        loginRect.left = (measuredWidth - loginWidth) / 2;
        loginRect.right = loginRect.left + loginWidth;
        // The login text is anchored upward from the content's bottom, bottomGap*2 above it, so it
        // lies inside the content area rather than below it.
        loginRect.bottom = contentRect.bottom - bottomGap * 2;
        loginRect.top = loginRect.bottom - loginHeight;
        
        moreRect.left = (measuredWidth - moreWidth) / 2;
        moreRect.right = moreRect.left + moreWidth;
        // The more text starts margin*2 under the content and is centred on its own width.
        moreRect.top = contentRect.bottom + margin * 2;
        moreRect.bottom = moreRect.top + moreHeight;
    }
    
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        measureChild(avatarView, avatarWidth, avatarHeight);
        measureChild(contentView, contentWidth, contentHeight);
        measureChild(moreView, moreWidth, moreHeight);
        measureChild(loginView, loginWidth, loginHeight);
    
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
    
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        
        layoutChild(avatarView, avatarRect);
        layoutChild(contentView, contentRect);
        layoutChild(moreView, moreRect);
        layoutChild(loginView, loginRect);
    }
    
}
