/*
 * Lays out one account row on top of MeasuredLayout: a round avatar on the left, an id text and a
 * tag flow to its right, and a thin divider along the bottom edge. measureChildren works out each
 * child's size into the width and height fields, and layoutRects turns those sizes into the four
 * Rects. The onMeasure and onLayout overrides then apply the sizes and Rects to the children, so
 * both must be filled before those overrides read them.
 */
package com.bravovio.account.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bravovio.account.R;
import com.zhy.view.flowlayout.TagFlowLayout;

import de.hdodenhof.circleimageview.CircleImageView;

public class AccountItemLayout extends MeasuredLayout {
    
    public CircleImageView avatarView;
    public TextView        idView;
    public View            lineView;
    public TagFlowLayout   tagLayout;
    
    public Rect avatarRect;
    public Rect idRect;
    public Rect lineRect;
    public Rect tagRect;
    
    public int avatarWidth;
    public int avatarHeight;
    public int idWidth;
    public int idHeight;
    public int tagWidth;
    public int tagHeight;
    public int lineWidth;
    public int lineHeight;
    
    public AccountItemLayout(Context context) {
        this(context, null);
    }
    
    /**
     * Inflates the row layout into this view and keeps references to its four children. Each id
     * has to exist in that layout, or findViewById leaves the field null.
     */
    public AccountItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    
        LayoutInflater.from(context).inflate(R.layout.item_account_layout, this);
    
        avatarView = findViewById(R.id.iv_avatar);
        idView = findViewById(R.id.tv_id);
        lineView = findViewById(R.id.line);
        tagLayout = findViewById(R.id.id_flowlayout);
    }
    
    @Override
    public final void initRects() {
        avatarRect = new Rect();
        idRect = new Rect();
        Rect nicknameRect = new Rect();
        lineRect = new Rect();
        tagRect = new Rect();
    }
    
    @Override
    public final void measureChildren() {
        // The avatar is square and scales with screen width: 1080 px gives 1080*85/641 = 143 px.
        // The multiply comes before the integer divide, so little precision is lost.
        avatarWidth = avatarHeight = screenWidth * 85/641;
        
        idView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                       MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        idWidth = idView.getMeasuredWidth();
        idHeight = idView.getMeasuredHeight();
        
        wrapContent(tagLayout);
        // The tags may use at most the width left after the avatar and the padding on both sides,
        // and take whatever height they need.
        tagLayout.measure(MeasureSpec.makeMeasureSpec(measuredWidth - avatarWidth - 2 * padding, MeasureSpec.AT_MOST),
                          MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        tagWidth = tagLayout.getMeasuredWidth();
        tagHeight = tagLayout.getMeasuredHeight();

        lineWidth = screenWidth;
        lineHeight = getResources().getDimensionPixelOffset(R.dimen.dp_1);
        
        // Row height follows screen height only: 1920 px gives 1920*130/1135 = 219 px.
        measuredHeight = screenHeight * 130/1135;
    }
    
    @Override
    public final void layoutRects() {
        avatarRect.left = margin;
        avatarRect.right = avatarRect.left + avatarWidth;
        // Centres the avatar vertically. With the 219 and 143 above, its top is (219-143)/2 = 38.
        avatarRect.top = (measuredHeight - avatarHeight) / 2;
        avatarRect.bottom = avatarRect.top + avatarHeight;
    
        idRect.left = avatarRect.right + margin;
        idRect.right = idRect.left + idWidth;
        idRect.top = avatarRect.top + topGap;
        idRect.bottom = idRect.top + idHeight;
    
        // The tags share the id's left edge and start bottomGap below the id's bottom, so idRect
        // must be set first.
        tagRect.left = idRect.left;
        tagRect.right = tagRect.left + tagWidth;
        tagRect.top = idRect.bottom + bottomGap;
        tagRect.bottom = tagRect.top + tagHeight;
    
        lineRect.left = 0;
        lineRect.right = lineRect.left + lineWidth;
        // The divider spans lineWidth from x=0 and ends exactly at the row's bottom edge.
        lineRect.bottom = measuredHeight;
        lineRect.top = measuredHeight - lineHeight;
    }
    
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    
        // measureChild reads these size fields, so they must already hold the results of
        // measureChildren.
        measureChild(avatarView, avatarWidth, avatarHeight);
        measureChild(idView, idWidth, idHeight);
        measureChild(lineView, lineWidth, lineHeight);
        measureChild(tagLayout, tagWidth, tagHeight);
        
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
    
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        
        layoutChild(avatarView, avatarRect);
        layoutChild(idView, idRect);
        layoutChild(lineView, lineRect);
        layoutChild(tagLayout, tagRect);
    }
}
